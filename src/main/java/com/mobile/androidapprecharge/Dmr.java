/*
 * Builds the beneficiary list entirely from XML already held in MyPrefs, with no network call.
 * Each Recharge element becomes a map keyed by FIELDS, shown as name over account, and a tap
 * copies the same keys into intent extras for the next screen.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

// Lists the beneficiaries of the sender that SendMoney stored (prefs "data"); one opens TransferMoney.
public class Dmr extends AppCompatActivity {
    /**
     * Used both as child element names read from each row and as extra names passed on tap, so
     * adding a name here carries it both ways.
     */
    static final String[] FIELDS = {"id", "name", "bank", "account", "ifsc"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // A missing sender name leaves the title as just " - Beneficiaries".
        setTitle(prefs.getString("sendername", "") + " - Beneficiaries");
        final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        XmlParser parser = new XmlParser();
        // Missing or malformed stored data gives no elements, so the list is simply empty.
        for (Element element : parser.getElements(prefs.getString("data", ""), "Recharge")) {
            HashMap<String, String> row = new HashMap<>();
            for (String field : FIELDS) {
                // Absent children are stored as empty strings by getChildValue.
                row.put(field, parser.getChildValue(element, field));
            }
            rows.add(row);
        }
        ListView listView = findViewById(R.id.listView);
        // simple_list_item_2 shows name as the first line and account as the second.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "account"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Dmr.this, TransferMoney.class);
                for (String field : FIELDS) {
                    // position indexes rows directly because the adapter was built on that same
                    // list in the same order.
                    intent.putExtra(field, rows.get(position).get(field));
                }
                startActivity(intent);
            }
        });
    }
}
