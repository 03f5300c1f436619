/*
 * Runs an electricity bill payment screen where the operator code from the launching intent
 * decides which extra inputs show, whether a bill must be fetched before paying, and which extra
 * parameters the recharge request carries. Click listeners validate input and start worker threads
 * that build GET URLs from stored credentials, then pass them to HTTP helpers. Each reply is
 * written into the shared responseText field, and a numbered message is posted to responseHandler,
 * which parses the XML on the main thread and updates the views. A fetched bill sets billAmount,
 * which a later recharge sends whenever the amount field is hidden. CodeListAdapter backs a
 * searchable picker of subdivision or city codes.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds form state in fields shared by click listeners, worker threads and the handler, so any new
 * request path must set responseText before posting its message code.
 */
public class Electricity extends AppCompatActivity {
    ImageView logoImage, subdivisionIcon;
    TextView operatorText, billNameText, billAmountText, billNoText, billDateText, billPeriodText, billDueDateText, payableAmountText, ifscText;
    EditText amountField, mobileField, billingUnitField, processingCycleField, subdivisionField;
    Button rechargeButton, fetchButton;
    SharedPreferences prefs;
    /**
     * responseText carries the raw reply of whichever request finished last into responseHandler.
     * operatorCode comes from the intent and drives every operator branch. billAmount starts at
     * "0.000", is replaced by a fetched bill's amount, and is reset to "0.000" after a successful
     * recharge.
     */
    String responseText = "", operatorCode="", billAmount="0.000";
    LinearLayout billDetailsLayout, subdivisionLayout;
    /**
     * Reassigned from ProgressDialogManager.getInstance() before each request, and dismissed by
     * the handler or by an error callback.
     */
    ProgressDialogManager progressHelper;
    /**
     * Kept as a field so a successful recharge in responseHandler can cancel the PIN prompt that
     * started it; it stays null until the first prompt is built.
     */
    AlertDialog pinDialog;
    /**
     * Rebuilt from scratch on every list reply, so tapping the picker icon again replaces the
     * entries rather than appending to them.
     */
    private ArrayList<RechargeItem> rechargeItems;
    private CodeListAdapter codeAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Electricity");
        // Username, Password and the pinsecurity flag are read from this store each time a request
        // URL is built.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);


        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        // Every operator-specific branch below, and the operatorcode parameter of each URL,
        // compares against this value.
        operatorCode = getIntent().getStringExtra("opcode");
        billDetailsLayout = findViewById(R.id.liBilldetails);
        operatorText = findViewById(R.id.tvOperator);
        billNameText = findViewById(R.id.tvBillname);
        billAmountText = findViewById(R.id.tvBillamount);
        billNoText = findViewById(R.id.tvBillno);
        billDateText = findViewById(R.id.tvBilldate);
        billPeriodText = findViewById(R.id.tvBillperiod);
        billDueDateText = findViewById(R.id.tvBillduedate);
        payableAmountText = findViewById(R.id.tvAmount);
        amountField = findViewById(R.id.etAmount);
        mobileField = findViewById(R.id.etMobile);
        fetchButton = findViewById(R.id.bttnFetch);
        billingUnitField = findViewById(R.id.etBillingUnit);
        processingCycleField = findViewById(R.id.etProcessingCycle);
        subdivisionField = findViewById(R.id.etSubdivisioncode);
        subdivisionIcon = findViewById(R.id.imgSubdivisioncode);
        subdivisionLayout = findViewById(R.id.llSubdivision);
        rechargeButton = findViewById(R.id.bttnRecharge);

        // Tailors the form per operator. MSEDC needs a billing unit and a processing cycle. JHAR
        // and TPL share one text field plus a picker row, with different hints. CES and WBSE2 skip
        // the bill fetch and send a typed amount straight to recharge. Any other code keeps the
        // layout's default visibility.
        if(operatorCode.equals("MSEDC")){
            billingUnitField.setVisibility(View.VISIBLE);
            processingCycleField.setVisibility(View.VISIBLE);
        }
        else if(operatorCode.equals("JHAR")){
            subdivisionField.setHint("SubDivision Code");
            subdivisionLayout.setVisibility(View.VISIBLE);
        }
        else if(operatorCode.equals("TPL")){
            subdivisionField.setHint("City");
            subdivisionLayout.setVisibility(View.VISIBLE);
        }
        else if(operatorCode.equals("CES")||operatorCode.equals("WBSE2")){
            amountField.setVisibility(View.VISIBLE);
            rechargeButton.setVisibility(View.VISIBLE);
            fetchButton.setVisibility(View.GONE);
        }
        // Fetch needs only the consumer number. The URL is built on a worker thread that calls
        // requestBillInfo, and the reply comes back as message 3.
        fetchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mobileField.getText().toString().equals("")) {
                    showMessage("Please enter number");
                    mobileField.requestFocus();
                } else {
                    try {
                        progressHelper = ProgressDialogManager.getInstance();
                        progressHelper.show(Electricity.this, getString(R.string.title_pleasewait), false);
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Username, Password and number are URL-encoded, while
                                    // operatorCode is inserted as given. For example, a number
                                    // typed as "12 34" is sent as number=12+34.
                                    String url = ApiConfig.baseUrl + "billinfo.aspx?"
                                            + "UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8")
                                            + "&operatorcode=" + operatorCode
                                            + "&number=" +URLEncoder.encode(mobileField.getText().toString(), "UTF-8");
                                    requestBillInfo(url);
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
        mobileField.setFocusable(true);
        logoImage = findViewById(R.id.imgLogo);
        // The title extra may contain HTML markup, so it goes through Html.fromHtml; Picasso loads
        // the image extra into the logo.
        operatorText.setText(Html.fromHtml(title));
        Picasso.get().load(image).into(logoImage);

        // Validation runs in a fixed order so that the first missing field gets focus:
        // operator-specific fields first, then the number, then the amount, which is checked only
        // while its field is visible.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (operatorCode.equals("MSEDC")&&billingUnitField.getText().toString().equals("")) {
                    showMessage("Please enter billing unit");
                    billingUnitField.requestFocus();
                } else if (operatorCode.equals("MSEDC")&&processingCycleField.getText().toString().equals("")) {
                    showMessage("Please enter procesing cycle");
                    processingCycleField.requestFocus();
                }else if (operatorCode.equals("JHAR")&&subdivisionField.getText().toString().equals("")) {
                    showMessage("Please select subdivision code");
                    subdivisionField.requestFocus();
                }else if (operatorCode.equals("TPL")&&subdivisionField.getText().toString().equals("")) {
                    showMessage("Please select city");
                    subdivisionField.requestFocus();
                } else if (mobileField.getText().toString().equals("")) {
                    showMessage("Please enter number");
                    mobileField.requestFocus();
                } else if (amountField.getVisibility() == View.VISIBLE && amountField.getText().toString().equals("")) {
                    showMessage("Please enter amount");
                    amountField.requestFocus();
                } else {
                    // The confirmation dialog shows the amount that will actually be sent: the
                    // typed amount while that field is visible, otherwise billAmount from the last
                    // fetch. For example, after a fetch returned billamount 842.00, the dialog
                    // shows the rupee sign followed by 842.00.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView logo = dialogView.findViewById(R.id.imgLogo);
                    TextView operatorView = dialogView.findViewById(R.id.tvOperator);
                    TextView amount = dialogView.findViewById(R.id.tvAmount);
                    TextView number = dialogView.findViewById(R.id.tvMobile);
                    operatorView.setText(Html.fromHtml(title));
                    amount.setText("\u20B9 " + (amountField.getVisibility() == View.VISIBLE ? amountField.getText().toString() : billAmount));
                    number.setText(mobileField.getText().toString());
                    Picasso.get().load(image).into(logo);
                    // The second requestFocus call wins, so focus ends on the processing cycle
                    // field behind the dialog.
                    billingUnitField.requestFocus();
                    processingCycleField.requestFocus();

                    // The dialog cannot be cancelled by the system, so it closes only through its
                    // own Cancel or Submit views.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView btnCancel = dialogView.findViewById(R.id.bttnCancel);
                    TextView btnSubmit = dialogView.findViewById(R.id.bttnSubmit);
                    AlertDialog dialog = builder.create();
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pinsecurity defaults to "on" when it was never stored, so the PIN
                            // prompt is the default path. With it off, the recharge is sent with
                            // an empty PIN.
                            if (prefs.getString("pinsecurity", "on").equals("on")) {
                                AlertDialog.Builder pinBuilder = new AlertDialog.Builder(Electricity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                EditText pinField = dialogView.findViewById(R.id.etRemarks2);


                                pinBuilder.setCancelable(false);
                                pinBuilder.setView(dialogView);
                                Button btnCan = dialogView.findViewById(R.id.bttnCan);
                                Button btnOK = dialogView.findViewById(R.id.bttnOK);

                                // Stored in a field rather than a local because the handler's
                                // success branch cancels it after the recharge reply. On a failed
                                // reply it stays open, so the PIN can be entered again.
                                pinDialog = pinBuilder.create();
                                btnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK does not close the PIN dialog; only a successful
                                        // reply in case 1 or the cancel button does.
                                        submitRecharge(pinField.getText().toString());
                                    }
                                });
                                btnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The typed PIN is cleared before dismissing, so it is not
                                        // left in the field.
                                        pinField.getText().clear();
                                        pinDialog.dismiss();

                                    }
                                });
                                pinDialog.show();

                            } else {
                                submitRecharge("");
                            }
                            // This runs right after the PIN prompt is shown or the request is
                            // started, so the confirmation dialog never stays open underneath the
                            // PIN prompt.
                            dialog.cancel();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }
            }
        });
        // The picker icon loads the code list: subdivisions for JHAR, cities for TPL. Both replies
        // go to message 2 and are read with the same tag names.
        subdivisionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    progressHelper = ProgressDialogManager.getInstance();
                    progressHelper.show( Electricity.this, getString(R.string.title_pleasewait), false);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (operatorCode.equals("JHAR")) {
                                    String url = ApiConfig.baseUrl + "getsubdivision.aspx?"
                                            + "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
                                    // fetchUrlResponse blocks this worker thread until the reply
                                    // arrives, then posts message 2 itself.
                                    fetchUrlResponse(url);
                                } else if (operatorCode.equals("TPL")) {
                                    String url = ApiConfig.baseUrl + "getcity.aspx?"
                                            + "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
                                    fetchUrlResponse(url);
                                }
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        });
    }
    /**
     * Created with the no-argument constructor while the activity is being constructed on the main
     * thread, so the handler binds to the main looper and handleMessage may touch views. Codes: 1
     * is a recharge result, 2 a code list, 3 bill info. Case 0 parses a status reply like case 1
     * but resets nothing except hiding the amount field.
     */
    Handler responseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    progressHelper.dismiss();
                    // Hiding the typed-amount field makes later recharges from this screen send
                    // billAmount instead.
                    amountField.setVisibility(View.GONE);
                    try {
                        // Every case parses responseText as XML from its bytes. A non-XML reply,
                        // such as a stored exception message, makes parse throw, and the catch
                        // shows that exception's message.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseText.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // Only the first data element is read, and status and message come from
                        // its children. A reply with no data element shows nothing, although the
                        // progress dialog is already dismissed.
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            // Use NodeList.item(i) to get individual nodes.
                            Element firstNode = (Element) nodeList.item(0);

                            // Retrieve individual values from first node.
                            String status = getChildText("status", firstNode);
                            String message = getChildText("message", firstNode);

                            // Both outcomes only show the server message; no form state changes
                            // here.
                            if (status.equals("Success")) {
                                showMessage(message);

                            } else
                                showMessage(message);
                        }
                    } catch (Exception ex) {
                        showMessage(ex.getMessage());
                    }
                    break;
                case 1:
                    // The raw reply is printed to standard output before parsing.
                    System.out.println("output: "+responseText);
                    progressHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseText.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            // Use NodeList.item(i) to get individual nodes.
                            Element firstNode = (Element) nodeList.item(0);

                            // Retrieve individual values from first node.
                            String status = getChildText("status", firstNode);
                            String message = getChildText("message", firstNode);

                            // On Success the form resets for the next payment. The number is
                            // cleared, billAmount goes back to "0.000", and the buttons return to
                            // the operator's start state: direct recharge for CES and WBSE2, or
                            // fetch-first with the bill panel hidden for the rest. On any other
                            // status only the message is shown, and the inputs are kept for
                            // another try.
                            if (status.equals("Success")) {
                                showMessage(message);
                                mobileField.getText().clear();
                                if(operatorCode.equals("CES")||operatorCode.equals("WBSE2")){
                                    rechargeButton.setVisibility(View.VISIBLE);
                                    fetchButton.setVisibility(View.GONE);
                                    amountField.getText().clear();
                                } else {
                                    fetchButton.setVisibility(View.VISIBLE);
                                    rechargeButton.setVisibility(View.GONE);
                                    billDetailsLayout.setVisibility(View.GONE);
                                }
                                billAmount = "0.000";
                                // pinDialog is null when PIN security was off and no prompt was
                                // ever built.
                                if (pinDialog != null)
                                    pinDialog.cancel();
                            } else
                                showMessage(message);
                        }
                    } catch (Exception ex) {
                        showMessage(ex.getMessage());
                    }
                    break;
                case 2:
                    progressHelper.dismiss();
                    System.out.println("output.........."+responseText);
                    try {
                        rechargeItems = new ArrayList<>();
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseText.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // Each Recharge element needs Subdivision, Code and Id children.
                        // getChildText throws when one is missing, which aborts the whole list and
                        // shows the exception message. Nodes that are not elements are skipped.
                        NodeList nodeList = doc.getElementsByTagName("Recharge");
                        if (nodeList.getLength()>0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element = (Element) node;


                                    String name = getChildText("Subdivision", element);
                                    String opCode = getChildText("Code", element);
                                    String id = getChildText("Id", element);
                                    rechargeItems.add(new RechargeItem(id, name, opCode));
                                }
                            }
                        }
                        // ifscText comes from this dialog's layout, and row clicks in the adapter
                        // write the chosen code into it.
                        codeAdapter = new CodeListAdapter(Electricity.this, rechargeItems);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                        View view = getLayoutInflater().inflate(R.layout.list_view, null);
                        EditText searchField = view.findViewById(R.id.search);
                        ListView listView = view.findViewById(R.id.listView);
                        ifscText = view.findViewById(R.id.tvIfsc);
                        listView.setAdapter(codeAdapter);
                        // Each keystroke re-filters the list using the full current text as a
                        // case-insensitive prefix.
                        searchField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                codeAdapter.getFilter().filter(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        builder.setCancelable(false);
                        builder.setView(view);
                        // OK copies ifscText, which holds the code of the last clicked row, into
                        // the subdivision field; the displayed name is never copied. If no row was
                        // clicked, the field gets whatever text ifscText already held.
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog,int which){
                                subdivisionField.setText(ifscText.getText().toString());
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Color the dialog buttons once it is shown
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // getButton returns the button views only after the dialog is
                                // shown, which is why the coloring runs in onShow rather than
                                // right after create.
                                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();
                    } catch (Exception ex){
                        ex.printStackTrace();
                        showMessage(ex.getMessage());
                    }
                    break;

                case 3:
                    progressHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseText.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            // Use NodeList.item(i) to get individual nodes.
                            Element firstNode = (Element) nodeList.item(0);

                            // Retrieve individual values from first node.
                            String status = getChildText("status", firstNode);
                            String message = getChildText("message", firstNode);

                            // A Success status can still carry no bill: the message "Fill not
                            // fetched" switches to showing the desc child instead of filling the
                            // bill panel.
                            if (status.equals("Success")) {
                                if(message.equals("Fill not fetched")){
                                    String desc = getChildText("desc", firstNode);
                                    showMessage(desc);
                                } else {
                                    String billname = getChildText("billname", firstNode);
                                    String billno = getChildText("billno", firstNode);
                                    String billdate = getChildText("billdate", firstNode);
                                    String billamount = getChildText("billamount", firstNode);
                                    String duedate = getChildText("billduedate", firstNode);
                                    String billperiod = getChildText("billperiod", firstNode);

                                    billNameText.setText(billname);
                                    // The fetched amount string is kept as is in billAmount, which
                                    // the confirmation dialog and submitRecharge use while the
                                    // amount field is hidden. For example, billamount 1250.75
                                    // makes the recharge URL carry amount=1250.75.
                                    billAmount = billamount;
                                    billAmountText.setText("\u20B9 " + billamount);
                                    billNoText.setText("Bill No: " + billno);
                                    billDateText.setText("Bill Date: " + billdate);
                                    billPeriodText.setText("Bill Period: " + billperiod);
                                    billDueDateText.setText("Due Date: " + duedate);
                                    payableAmountText.setText("\u20B9 " + billamount);
                                    // Fetch is swapped for recharge, so operators on the fetch
                                    // path can pay only after a bill has loaded.
                                    fetchButton.setVisibility(View.GONE);
                                    rechargeButton.setVisibility(View.VISIBLE);
                                    billDetailsLayout.setVisibility(View.VISIBLE);
                                }
                            } else
                                showMessage(message);
                        }
                    } catch (Exception ex) {
                        showMessage(ex.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Called from the PIN OK button with the typed PIN, or directly with an empty PIN. It builds
     * the MobRecharge URL on a worker thread and passes it to runRechargeRequest, whose reply
     * arrives as message 1.
     */
    private void submitRecharge(final String pin){
        progressHelper = ProgressDialogManager.getInstance();
        progressHelper.show(Electricity.this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Operator extras go in field1 and field2. MSEDC sends the billing unit and
                    // then the processing cycle; JHAR and TPL send the picked code; other
                    // operators send neither. For example, JHAR with code AB1 appends &field1=AB1.
                    String params = "";
                    if(operatorCode.equals("MSEDC")) {
                        params = "&field1=" + URLEncoder.encode(billingUnitField.getText().toString(), "UTF-8")
                                + "&field2=" + URLEncoder.encode(processingCycleField.getText().toString(), "UTF-8");
                    }
                    else if(operatorCode.equals("JHAR")||operatorCode.equals("TPL")) {
                        params = "&field1=" + URLEncoder.encode(subdivisionField.getText().toString(), "UTF-8");
                    }

                    // circlecode is fixed at 12 and dob at na. The amount follows the same rule as
                    // the confirmation dialog, so the amount shown and the amount sent match.
                    String url = ApiConfig.baseUrl + "MobRecharge.aspx?"
                            + "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                            + "&circlecode=12"
                            + "&operatorcode=" + operatorCode
                            + "&number=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8")
                            + "&amount=" + (amountField.getVisibility() == View.VISIBLE ? amountField.getText().toString() : billAmount)
                            + "&PIN=" + URLEncoder.encode(pin, "UTF-8")
                            + "&pinsecurity=" + prefs.getString("pinsecurity", null)
                            + "&rechargeType=Electricity"
                            + "&dob=na"+params;
                    runRechargeRequest(url);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Returns the value of the first child node of the first descendant element with the given
     * tag, or "" when that element has no child nodes. The callers' normalize() merges adjacent
     * text nodes beforehand. A missing tag makes item(0) null and throws NullPointerException,
     * which each caller's catch turns into a shown message.
     */
    private static String getChildText(String name, Element element) {
        NodeList nodeList = element.getElementsByTagName(name).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * Wraps the URL in an HttpTask. On success the reply goes into responseText and message 1 is
     * posted. onError dismisses the progress dialog and shows a generic failure without involving
     * the handler. An exception while creating or starting the task posts its message as the
     * reply, which then fails XML parsing in case 1.
     */
    private void runRechargeRequest(String url) {
        try {
            // Create and execute HttpTask
            HttpTask task = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    responseText = result;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    progressHelper.dismiss();
                    showMessage("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (Exception e) {
            responseText = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }
    /**
     * A blocking GET used for the code lists; the lines read are joined with no separator. A
     * non-200 status stores "Error in request" and an exception stores its message. Message 2 is
     * posted on every path, so case 2 always dismisses the progress dialog, and such non-XML text
     * then fails parsing and is shown.
     */
    private void fetchUrlResponse(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader out = new BufferedReader(reader);
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = out.readLine()) != null) {
                    result.append(line);
                }
                out.close();
                responseText = result.toString();
            } else {
                responseText = "Error in request";
            }
            responseHandler.sendEmptyMessage(2);

        } catch (Exception e) {
            responseText = e.getMessage();
            responseHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Same shape as runRechargeRequest, but it posts message 3 so the reply reaches the
     * bill-detail case.
     */
    private void requestBillInfo(String url) {
        try {
            // Create and execute HttpTask
            HttpTask task = new HttpTask(Electricity.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    responseText = result;
                    responseHandler.sendEmptyMessage(3);
                }

                @Override
                public void onError() {
                    progressHelper.dismiss();
                    showMessage("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (Exception e) {
            responseText = e.getMessage();
            responseHandler.sendEmptyMessage(3);
        }
    }
    /**
     * Shows the text in a custom dialog layout. The content view is passed only so the inflated
     * layout gets parameters; attachToRoot is false.
     */
    private void showMessage(String message){
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate
                (R.layout.my_dialog, viewGroup, false);

        TextView textField = dialogView.findViewById(R.id.tvDialogText);
        textField.setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Backs the code picker. allItems keeps the full list while shownItems is what the list view
     * draws, and filtering swaps shownItems without altering allItems.
     */
    public class CodeListAdapter extends BaseAdapter implements Filterable {
        private ArrayList<RechargeItem> shownItems, allItems;
        LayoutInflater inflater;
        /**
         * Both fields start as the same list instance. Filtering later points shownItems at a new
         * list, and an empty query points it back at allItems.
         */
        public CodeListAdapter(Context context, ArrayList<RechargeItem> srcList) {
            this.allItems = srcList;
            this.shownItems = srcList;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public Filter getFilter() {
            // A new Filter is returned on each call. Filter runs performFiltering on a worker
            // thread and publishResults on the main thread.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<RechargeItem> tempList = new ArrayList<>();

                    if (allItems == null) {
                        allItems = new ArrayList<>(shownItems);
                    }

                    // Matches by case-insensitive prefix on the subdivision name. For example, the
                    // query "Ra" is lowercased to "ra" and keeps "Ranchi East" but not "Bara".
                    // Matches are copied into new RechargeItem objects.
                    if (constraint != null && constraint.length() != 0) {
                        String filterPattern = constraint.toString().toLowerCase();

                        for (int i = 0; i < allItems.size(); i++) {
                            if (allItems.get(i).subdivision.toLowerCase().startsWith(filterPattern)) {
                                tempList.add(new RechargeItem(allItems.get(i).id, allItems.get(i).subdivision, allItems.get(i).code));
                            }
                        }

                        filterResults.count = tempList.size();
                        filterResults.values = tempList;
                    } else {
                        // A null or empty query restores the complete list.
                        filterResults.count = allItems.size();
                        filterResults.values = allItems;
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The results replace the shown list, and notifyDataSetChanged makes the list
                    // view redraw with the new count.
                    shownItems = (ArrayList<RechargeItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView nameText;
            LinearLayout container;
        }

        /**
         * Recycled rows reuse their ViewHolder through the view tag. The click listener is set
         * again on every bind, so it captures the current position after recycling or filtering.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);

                holder.container = convertView.findViewById(R.id.llContainer);
                holder.nameText = convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            holder.nameText.setText(shownItems.get(position).subdivision);

            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Writes the item's code, not its displayed name, into the dialog's ifscText,
                    // which OK then copies into the subdivision field.
                    ifscText.setText(shownItems.get(position).code);
                }
            });
            return convertView;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though nothing is added to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; other items fall through to the
        // default handling.
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
