/*
 * Moves a fixed amount into the main wallet and displays the MAIN and EARN balances from
 * preferences. The user picks an amount from a spinner and confirms it in a summary dialog. When
 * pinsecurity is "on", or unset, the user then enters a PIN in a second dialog. requestTransfer
 * builds a transferwallet.aspx URL on a background thread, and executeRequest passes it to
 * HttpTask. The reply goes to responseText, and message code 0 makes responseHandler parse it: on
 * Success it stores Balance and Earning, refreshes both labels and closes the PIN dialog;
 * otherwise it shows the server message. selectedAmount and pinDialog are shared between the
 * dialogs and the handler.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransferWallet extends AppCompatActivity {
    TextView mainBalanceView,earningView;
    Spinner amountSpinner;
    ImageView arrowImage;
    Button addButton;

    SharedPreferences prefs;

    ProgressDialogManager loader;
    /**
     * Raw reply, or an exception message, written by executeRequest and parsed by responseHandler.
     */
    String responseText="";
    /**
     * Text of the current spinner item, set by the selection listener. It holds the placeholder
     * text until a real amount is picked, and the add button rejects that case by position.
     */
    String selectedAmount="";
    /**
     * Latest PIN dialog, kept in a field so responseHandler can cancel it after a successful
     * transfer. It stays null until the PIN path runs once.
     */
    AlertDialog pinDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Transfer to Main Wallet");

        prefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mainBalanceView=findViewById(R.id.tvMain);
        earningView=findViewById(R.id.tvDMR);
        addButton=findViewById(R.id.bttnAdd);
        amountSpinner=findViewById(R.id.spAmount);
        arrowImage=findViewById(R.id.imgErrow);

        // Html.fromHtml renders the label in bold above the balance in a coloured font.
        // responseHandler rebuilds the same markup after a transfer.
        mainBalanceView.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>₹ "+prefs.getString("Balance",null)+"</font>"));
        earningView.setText(Html.fromHtml("<b>EARN</b><br/><font color='#00abea'>₹ "+prefs.getString("Earning",null)+"</font>"));

        // Index 0 is a placeholder, and the add button rejects it by position. The other entries
        // are the only amounts the spinner can supply.
        String[] items = new String[] {" - Select Amount - ","100","200", "500", "1000", "2000", "5000"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,items);
        // The closed spinner uses the platform item layout, while the open dropdown rows use
        // simple_dialog.
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        amountSpinner.setAdapter(adapter);
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the arrow image opens the dropdown as if the spinner itself had been
                // tapped.
                amountSpinner.performClick();
            }
        });
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long pos) {
                System.out.println("Amount: "+parent.getItemAtPosition(position).toString());
                // The item text is stored, not its index, so choosing "500" sends Amount=500
                // directly.
                selectedAmount=parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the position, not the text, so the placeholder is caught even
                // though selectedAmount holds its label.
                if(amountSpinner.getSelectedItemPosition()==0){
                    amountSpinner.requestFocus();
                    showMessageDialog("Please select Amount");
                }
                else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(TransferWallet.this);
                    // The confirm_recharge2 layout is reused. Three type labels and the type,
                    // wallet and user rows are hidden, and Type4 stays as laid out, next to the
                    // amount.
                    View v = getLayoutInflater().inflate(R.layout.confirm_recharge2, null);
                    TextView type1 = v.findViewById(R.id.Type1);
                    TextView type2 = v.findViewById(R.id.Type2);
                    TextView type3 = v.findViewById(R.id.Type3);
                    TextView type4 = v.findViewById(R.id.Type4);
                    TextView tvType = v.findViewById(R.id.tvType);
                    TextView tvWallet = v.findViewById(R.id.tvWallet);
                    TextView tvUser = v.findViewById(R.id.tvUser);
                    TextView tvAmount = v.findViewById(R.id.tvAmount);
                    type1.setVisibility(View.GONE); type2.setVisibility(View.GONE); type3.setVisibility(View.GONE);
                    tvType.setVisibility(View.GONE); tvWallet.setVisibility(View.GONE); tvUser.setVisibility(View.GONE);

                    tvAmount.setText(selectedAmount);

                    // The dialog is not cancelable, so it closes only through its own Cancel or
                    // Submit views.
                    alert.setCancelable(false);
                    alert.setView(v);
                    TextView bttnCancel = v.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = v.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = alert.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pinsecurity defaults to "on" when unset, so the PIN step is skipped
                            // only when a different value is stored.
                            if(prefs.getString("pinsecurity", "on").equals("on")){
                                AlertDialog.Builder alert = new AlertDialog.Builder(TransferWallet.this);
                                View v = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                // pinField is captured by both button listeners below, so OK reads
                                // whatever is typed at the moment it is tapped.
                                EditText pinField = v.findViewById(R.id.etRemarks2);
                                alert.setCancelable(false);
                                alert.setView(v);
                                Button bttnCan = v.findViewById(R.id.bttnCan);
                                Button bttnOK = v.findViewById(R.id.bttnOK);
                                pinDialog = alert.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Each OK tap starts a new request with the PIN as typed.
                                        // The PIN dialog stays open until a Success reply cancels
                                        // it or Cancel is pressed.
                                        requestTransfer(pinField.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancel clears the typed PIN before dismissing, so a
                                        // reopened dialog would not show it.
                                        pinField.getText().clear();
                                        pinDialog.dismiss();
                                    }
                                });
                                pinDialog.show();
                            }
                            else{
                                // With PIN security off, the request goes out at once with an
                                // empty PIN.
                                requestTransfer("");
                            }
                            // The confirmation dialog closes right after the PIN dialog is shown
                            // or the request is started, leaving at most the PIN dialog open.
                            dialog.cancel();
                        }
                    });

                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }


    /**
     * Shows the loader on the calling thread, then builds and sends the URL on a new thread.
     * Username and password are URL-encoded; Amount, PIN and pinsecurity are appended as they are.
     * For example, amount 500 with PIN 1234 and security on ends
     * "&Amount=500&PIN=1234&pinsecurity=on".
     */
    private void requestTransfer(String pin){
        loader= ProgressDialogManager.getInstance();
        loader.show(TransferWallet.this, getString(R.string.app_name), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    executeRequest(ApiConfig.baseUrl + "transferwallet.aspx?UserName="
                            + URLEncoder.encode(prefs.getString("Username",null), "UTF-8")
                            +"&Password="+URLEncoder.encode(prefs.getString("Password",null), "UTF-8")
                            +"&Amount="+selectedAmount
                            +"&PIN="+pin
                            +"&pinsecurity="+prefs.getString("pinsecurity",null));
                } catch (Exception e) {
                    // A failure while building the URL or sending it is only printed to the stack
                    // trace.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during construction without a Looper argument, so it handles messages on the main
     * thread, where touching the views is allowed.
     */
    Handler responseHandler=new Handler(){
        public void handleMessage(Message msg) {
            // Code 0 is the only message posted, both by the success callback and by the exception
            // path in executeRequest.
            if (msg.what == 0) {
                loader.dismiss();
                String status,message,balance,dBalance;
                try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                    // Bytes are decoded with the platform default charset. Non-XML text, such as
                    // an exception message, makes parse throw into the catch below.
                    InputSource is = new InputSource( new ByteArrayInputStream(responseText.getBytes()));
                    Document doc = docBuilder.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nodeLst = doc.getElementsByTagName("data");
                    // Only the first data element is used. Without one, nothing is shown and any
                    // dialogs stay as they are.
                    if(nodeLst.getLength()>0) {
                        Element fstElmnt = (Element) nodeLst.item(0);
                        status=getXmlValue("status", fstElmnt);
                        message=getXmlValue("message", fstElmnt);
                        // The comparison is case-sensitive; any other status, including a
                        // differently cased "success", goes to the else branch.
                        if(status.equals("Success")){

                            balance=getXmlValue("balance", fstElmnt);
                            dBalance=getXmlValue("earning", fstElmnt);

                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("Balance", balance);
                            prefsEditor.putString("Earning", dBalance);
                            // commit() saves both values synchronously before the labels below
                            // re-read them from preferences.
                            prefsEditor.commit();
                            mainBalanceView.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>₹ "+prefs.getString("Balance",null)+"</font>"));
                            earningView.setText(Html.fromHtml("<b>EARN</b><br/><font color='#00abea'>₹ "+prefs.getString("Earning",null)+"</font>"));
                            showMessageDialog(message);
                            // Null-checked because a PIN dialog exists only if the PIN path ran.
                            if(pinDialog!=null){
                                pinDialog.cancel();
                            }
                        }
                        else{
                            // On failure the PIN dialog is left open, so the user can correct the
                            // PIN and tap OK again.
                            showMessageDialog(message);
                        }
                    }
                } catch (Exception ex) {
                    // Covers parse errors, and a missing tag inside getXmlValue, by showing the
                    // exception's message.
                    showMessageDialog(ex.getMessage());
                }
            }
        }
    };


    /**
     * Reads the first text child of the first element with this tag under the data element. An
     * element with no children gives "", and a missing tag throws inside getXmlValue.
     */
    private static String getXmlValue(String strTag, Element fstElmnt) {
        NodeList fstNmElmntLst = fstElmnt.getElementsByTagName(strTag);
        Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
        NodeList fstNm = fstNmElmnt.getChildNodes();
        if(fstNm.item(0)!=null){
            return fstNm.item(0).getNodeValue();
        }
        else return "";
    }


    /**
     * Wraps the URL in an HttpTask whose success callback stores the text and posts code 0. Its
     * error callback hides the loader and shows a failure dialog. An exception while creating or
     * starting the task is fed to the handler as if it were the reply.
     */
    private void executeRequest(String url){
        try {
            HttpTask task = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    responseText=result;
                    responseHandler.sendEmptyMessage(0);
                }
                @Override
                public void onError() {
                    loader.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (Exception ed) {
            responseText=ed.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }



    /**
     * The content view is passed only so inflation gets layout params, and the view is not
     * attached there. The OK listener can be set after show() because the dialog holds this exact
     * view.
     */
    private void showMessageDialog(String message){
        ViewGroup vg = findViewById(android.R.id.content);
        View v = LayoutInflater.from(TransferWallet.this)
                .inflate(R.layout.my_dialog, vg, false);
        TextView txtMsg=v.findViewById(R.id.tvDialogText);
        txtMsg.setText(message);
        Button bttnOK=v.findViewById(R.id.buttonOk);
        AlertDialog.Builder alert = new AlertDialog.Builder(TransferWallet.this);
        alert.setView(v);
        final AlertDialog dialog = alert.create();
        dialog.show();
        bttnOK.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the only action handled is Up below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The Up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
