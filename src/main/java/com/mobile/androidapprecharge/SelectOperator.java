/*
 * Shows the operators for one recharge type in a grid and opens the matching recharge screen when
 * one is tapped. onCreate builds the request URL from the "rechargetype" extra, binds an adapter
 * to an empty list, and starts an HttpTask. Its callback parses the XML reply into AreaModel
 * entries, appends them to that same list and then asks the adapter to refresh. The same extra
 * later picks which activity a tap launches, and the tapped operator's name, logo and code go to
 * it as extras.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectOperator extends AppCompatActivity {
    /**
     * Holds only the base endpoint until onCreate appends the URL-encoded recharge type as a query
     * string; the request is built from the value after that step.
     */
    private String url = ApiConfig.baseUrl+"getoperator.aspx";
    /**
     * Shared with the adapter: created empty in onCreate and filled in place by parseOperators
     * when the reply arrives.
     */
    private ArrayList<AreaModel> operators;
    private OperatorAdapter adapter;
    private GridView gridView;
    /**
     * Returns the value of the first child node of the first descendant named tagName, or an empty
     * string when that element has no children (e.g. <Logo/>). If no such descendant exists,
     * item(0) is null and the call throws, which ends the caller's parse at that point.
     */
    private static String getElementText(String tagName, Element parentElement) {
        NodeList nodeList = parentElement.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * Launching intent, kept so the click listener can read the "rechargetype" extra again.
     */
    Intent intent;
    /**
     * Expects repeated Recharge elements, each with Logo, Name and OperatorCode children, and
     * appends one AreaModel per element. Entries added before an exception stay in the list,
     * because the catch only prints the stack trace.
     */
    private void parseOperators(String response) {
        try {
            System.out.println(response);
            InputSource source = new InputSource(new ByteArrayInputStream(response.getBytes()));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(source);
            // Merges adjacent text nodes so that getElementText's single first child holds the
            // whole value.
            document.getDocumentElement().normalize();

            // Collects Recharge elements at any depth, in document order, which is the order they
            // appear in the grid.
            NodeList nList = document.getElementsByTagName("Recharge");
            if (nList.getLength() > 0) {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node node = nList.item(temp);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;

                        AreaModel areaModel = new AreaModel();
                        String logo = getElementText("Logo", element);
                        String name = getElementText("Name", element);
                        String opcode = getElementText("OperatorCode", element);
                        areaModel.setName(name);
                        areaModel.setLogo(logo);
                        areaModel.setOperatorCode(opcode);
                        operators.add(areaModel);
                    }
                }
            }else {
                // Zero Recharge elements: a toast is shown and the grid stays empty.
                Toast.makeText(getApplicationContext(),"No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        intent = getIntent();
        // The title uses the raw extra, e.g. "DTH" gives "Select DTH Operator".
        setTitle("Select "+intent.getStringExtra("rechargetype")+" Operator");
        try {
            // Example: "Data Card" becomes "?rechargetype=Data+Card", since URLEncoder turns
            // spaces into plus signs. If encoding throws, the catch leaves url as the bare
            // endpoint.
            url= url+"?rechargetype="
                    +URLEncoder.encode(intent.getStringExtra("rechargetype"), "UTF-8");
            System.out.println("OUTput:..........."+url);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        gridView =findViewById(R.id.gridView);
        ProgressBar progressBar=findViewById(R.id.progressBar);
        // Must exist before the adapter is built, because the adapter is handed this same list.
        operators = new ArrayList<>();
        // Instantiate the adapter and bind it to the GridView
        adapter = new OperatorAdapter(this, R.layout.grid_item_layout, operators);
        gridView.setAdapter(adapter);
        // The reply arrives later through the callback, so the grid is first shown empty.
        HttpTask httpTask = new HttpTask(SelectOperator.this, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                parseOperators(response);
                // Runs after parsing, so the grid refreshes once with every parsed operator; the
                // list passed is the one the adapter already holds.
                adapter.updateItems(operators);
            }
            @Override
            public void onError() {
                Toast.makeText(SelectOperator.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }

        });
        httpTask.execute();
        // Set item click listener for the GridView
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, so it is the operator shown at the tapped cell.
                AreaModel currentItem = (AreaModel) parent.getItemAtPosition(position);
                Intent intent2;
                // An exact, case-sensitive match on the extra picks the screen. For example, "DTH"
                // opens DTH while "DTH Connection" opens DTHConnection. Any other value returns
                // without navigating.
                if(intent.getStringExtra("rechargetype").equals("Mobile")){
                intent2 = new Intent(SelectOperator.this, Prepaid.class);}
                else if(intent.getStringExtra("rechargetype").equals("DTH")){
                    intent2 = new Intent(SelectOperator.this, DTH.class);}
                else if(intent.getStringExtra("rechargetype").equals("Data Card")){
                    intent2 = new Intent(SelectOperator.this, Datacard.class);}
                else if(intent.getStringExtra("rechargetype").equals("Postpaid")){
                    intent2 = new Intent(SelectOperator.this, Postpaid.class);}
                else if(intent.getStringExtra("rechargetype").equals("Electricity")){
                    intent2 = new Intent(SelectOperator.this, Electricity.class);}
                else if(intent.getStringExtra("rechargetype").equals("Gas")){
                    intent2 = new Intent(SelectOperator.this, Gas.class);}
                else  if(intent.getStringExtra("rechargetype").equals("Insurance")){
                    intent2 = new Intent(SelectOperator.this, Insurance.class);}
                else if(intent.getStringExtra("rechargetype").equals("Landline")){
                    intent2 = new Intent(SelectOperator.this, LandLine.class);}
                else if(intent.getStringExtra("rechargetype").equals("DTH Connection")){
                    intent2 = new Intent(SelectOperator.this, DTHConnection.class);}
                else {
                    return;
                }

                // The extras title, image and opcode carry the operator's name, logo and code to
                // the next screen.
                intent2.putExtra("title", currentItem.getName());
                intent2.putExtra("image",currentItem.getLogo());
                intent2.putExtra("opcode",currentItem.getOperatorCode());
                startActivity(intent2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear; the Up arrow is still
        // handled by onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
