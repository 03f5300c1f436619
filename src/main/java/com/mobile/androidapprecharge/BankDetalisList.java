/*
 * Shows the signed-in user's saved bank accounts in a list. onCreate binds a BankAccountAdapter to
 * the accounts list and then calls refreshList, which queries getbankdetails.aspx with the
 * credentials stored in MyPrefs, turns each Recharge element into a BankAccount and asks the
 * adapter to redraw. The reason argument of refreshList is not read.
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

public class BankDetalisList extends AppCompatActivity {
    /**
     * Final and handed to the adapter as this same object, so each refresh clears and refills it
     * in place.
     */
    private final ArrayList<BankAccount> accounts = new ArrayList<>();
    private BankAccountAdapter adapter;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Login.signIn stores the credentials here under Username and Password.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        adapter = new BankAccountAdapter(this, R.layout.bank_details_row, accounts, this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        refreshList("null");
    }

    // (Re)loads the user's bank details from the server into the list
    public void refreshList(String reason) {
        // Uri.encode keeps characters such as & or spaces in the credentials from splitting the
        // query string.
        String url = ApiConfig.baseUrl + "getbankdetails.aspx?UserName=" + Uri.encode(prefs.getString("Username", null))
                + "&Password=" + Uri.encode(prefs.getString("Password", null));
        new HttpTask(this, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                XmlParser parser = new XmlParser();
                // Clearing first makes a reload replace the rows instead of appending duplicates;
                // an unparseable body leaves the list empty because getElements then returns
                // nothing.
                accounts.clear();
                // Each Recharge element becomes one row; a missing child such as IFSC is stored as
                // an empty string, not null.
                for (Element element : parser.getElements(response, "Recharge")) {
                    BankAccount account = new BankAccount();
                    account.setId(parser.getChildValue(element, "Id"));
                    account.setBank(parser.getChildValue(element, "Bank"));
                    account.setAccountType(parser.getChildValue(element, "AccountType"));
                    account.setAccountName(parser.getChildValue(element, "AccountName"));
                    account.setAccountNo(parser.getChildValue(element, "AccountNo"));
                    account.setIfsc(parser.getChildValue(element, "IFSC"));
                    account.setBranch(parser.getChildValue(element, "Branch"));
                    accounts.add(account);
                }
                // Safe to touch the adapter here because HttpTask delivers onResponse through a
                // main-looper Handler.
                adapter.notifyDataSetChanged();
                // Also shown when the body failed to parse, since that yields no elements.
                if (accounts.isEmpty()) {
                    Toast.makeText(BankDetalisList.this, "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {
                // On a network failure or a non-200 status the earlier rows stay, because the list
                // is only cleared in onResponse.
                Toast.makeText(BankDetalisList.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
}
