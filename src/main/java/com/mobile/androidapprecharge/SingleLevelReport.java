/*
 * Lists the users returned for one level and user id in a grid, with three buttons that filter the
 * list. onCreate builds a parameter map from the stored credentials and the "Users" extra and
 * calls loadReports. loadReports sends the map to getlevelusers through HttpTask, and the reply is
 * parsed into ReportItem entries before an adapter is created and bound. The red, green and All
 * buttons highlight their own layout and pass "no", "yes" or an empty string to the adapter's
 * filter. Until the first reply the adapter is null, and the buttons do nothing.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SingleLevelReport extends AppCompatActivity {
    private GridView gridView;
    private UserListAdapter adapter;
    /**
     * Replaced by a new list on each loadReports call and filled by parseReports before the
     * adapter wraps it.
     */
    private ArrayList<ReportItem> items;
    private ProgressBar progressBar;
    /**
     * Returns the first child value of the first tagName descendant, or an empty string when it
     * has no children. It throws when the tag is absent; in parseReports that skips the remaining
     * records and the progress-bar hide, since both are inside the try.
     */
    private static String getElementText(String tagName, Element parentElement) {
        NodeList nodeList = parentElement.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    Button redButton,greenButton,allButton;LinearLayout redColorLayout,greenColorLayout;
    String userId;SharedPreferences prefs;
    /**
     * Prints the URL and the parameter names, starts with a fresh list, then sends params through
     * HttpTask. Results are handled only in the callback.
     */
    private void loadReports(String url, HashMap<String, String> params) {
        try {System.out.println(url);
            // Log parameter names only; the values include the password
            System.out.println(params.keySet());
            // Created before the request so that the callback's parse appends into an empty list.
            items = new ArrayList<>();

            HttpTask fetchTask = new HttpTask(this, url, params, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Parsing fills items first. A new adapter is then built over that list and
                    // bound, so the filter buttons act on the loaded records.
                    parseReports(response);
                    adapter = new UserListAdapter(SingleLevelReport.this, R.layout.grid_item_layout_single_level_report, items);
                    gridView.setAdapter(adapter);
                }

                @Override
                public void onError() {
                    // On error the spinner is hidden and adapter stays null, so the filter buttons
                    // keep returning early.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SingleLevelReport.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
            fetchTask.execute();
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Expects Recharge elements with Id, Name, Username, Adddate, Status, Mobile and Gender
     * children; Adddate is stored as the join date.
     */
    private void parseReports(String response) {
        try {
            System.out.println(response);
            InputSource source = new InputSource(new ByteArrayInputStream(response.getBytes()));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(source);
            document.getDocumentElement().normalize();

            NodeList nList = document.getElementsByTagName("Recharge");
            if (nList.getLength() > 0) {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node node = nList.item(temp);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String id = getElementText("Id", element);
                        String name = getElementText("Name", element);
                        String username = getElementText("Username", element);
                        String adddate = getElementText("Adddate", element);
                        String status = getElementText("Status", element);
                        String mobile = getElementText("Mobile", element);
                        String gender = getElementText("Gender", element);
                        ReportItem item = new ReportItem();
                        item.setId(id);
                        item.setName(name);
                        item.setUsername(username);
                        item.setJoinDate(adddate);
                        item.setStatus(status);
                        item.setMobile(mobile);
                        item.setGender(gender);
                        items.add(item);
                    }
                }
            }
            // Hidden after a full parse, including one that finds zero Recharge elements, which
            // leaves an empty grid.
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_level_report);
        this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        gridView = findViewById(R.id.gridView);
        progressBar=findViewById(R.id.progressBar);
        redButton=findViewById(R.id.buttonRed);
        greenButton=findViewById(R.id.buttonGreen);
        allButton=findViewById(R.id.buttonAll);
        redColorLayout=findViewById(R.id.buttonRedColor);
        greenColorLayout=findViewById(R.id.buttonGreenColor);
        // Declared final so the anonymous click listeners below can use this local.
        final LinearLayout allColorLayout=findViewById(R.id.buttonAllcolor);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Asks for CALL_PHONE with request code 1 when it is not already granted; the data load
        // below starts without waiting for the answer.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
        }
        Intent intent = getIntent();
        String level =intent.getStringExtra("level");
        // The "Users" extra is sent as userid; level is only used for the title, e.g. "2" gives
        // "Level 2".
        userId =intent.getStringExtra("Users");
        setTitle("Level "+level);
        String url = ApiConfig.baseUrl+"getlevelusers.aspx";
        HashMap<String, String> params = new HashMap<>();

        // Keys are the server's parameter names; the credential values come from MyPrefs.
        params.put("UserName", prefs.getString("Username", null));
        params.put("Password", prefs.getString("Password", null));
        params.put("userid", userId);
        loadReports(url,params);

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null until the first successful reply, so taps before then are ignored.
                if (adapter == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Each button gives its own layout the selected color and the other two white, so
                // one choice is highlighted at a time.
                redColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                // Passes "no" to the adapter's filter; green passes "yes" and All passes an empty
                // string.
                adapter.getFilter().filter("no");
            }
        });
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                redColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                adapter.getFilter().filter("yes");
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                redColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                adapter.getFilter().filter("");
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no items appear while the Up arrow keeps
        // working.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow enabled in onCreate finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Only calls the superclass; nothing is reloaded when the screen becomes visible again.
        super.onStart();
    }
}
