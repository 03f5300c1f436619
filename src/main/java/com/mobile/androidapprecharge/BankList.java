/*
 * Lists the banks the server offers. onCreate wires a BankListAdapter to the banks list and calls
 * loadBanks, which queries banklist.aspx with the credentials from MyPrefs and turns each Recharge
 * element into a BankAccount holding only an id and the bank name. The reason argument of
 * loadBanks is not read.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class BankList extends AppCompatActivity {
    /**
     * The same object the adapter was given, so reloads refill it in place.
     */
    private final ArrayList<BankAccount> banks = new ArrayList<>();
    private BankListAdapter adapter;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        adapter = new BankListAdapter(this, R.layout.bank_row, banks, this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        loadBanks("null");
    }

    // (Re)loads the bank names from the server into the list
    public void loadBanks(String reason) {
        String url = ApiConfig.baseUrl + "banklist.aspx?UserName=" + Uri.encode(prefs.getString("Username", null))
                + "&Password=" + Uri.encode(prefs.getString("Password", null));
        new HttpTask(this, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                XmlParser parser = new XmlParser();
                // Cleared first so a reload replaces the rows; an unparseable body leaves it
                // empty.
                banks.clear();
                for (Element element : parser.getElements(response, "Recharge")) {
                    BankAccount bank = new BankAccount();
                    bank.setId(parser.getChildValue(element, "Id"));
                    // The Bank element goes into name, not bank, so the bank name is read back
                    // with getName while getBank stays null.
                    bank.setName(parser.getChildValue(element, "Bank"));
                    banks.add(bank);
                }
                adapter.notifyDataSetChanged();
                // Shown also when the body failed to parse, since that yields no elements.
                if (banks.isEmpty()) {
                    Toast.makeText(BankList.this, "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {
                // A failure leaves any previously loaded rows untouched.
                Toast.makeText(BankList.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
}
