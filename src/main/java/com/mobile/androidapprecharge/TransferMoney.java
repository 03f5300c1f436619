/*
 * Sends money to a beneficiary whose name, bank, IFSC, account and id arrive as intent extras. The
 * user types an amount and confirms. A background thread then builds a dmr.aspx URL from the
 * stored credentials, the IMPS or NEFT choice and the extras, and passes it to sendRequest. The
 * reply text lands in the response field, and message code 0 makes responseHandler parse it as
 * XML. On Success it saves the new Balance2 in the shared "MyPrefs" file and closes the screen;
 * any other outcome shows the reply's message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class TransferMoney extends AppCompatActivity {
    TextView balanceView,accountNameView,bankView,ifscView,accountNoView;
    EditText amountInput;

    RadioButton impsButton;
    Button transferButton;


    Intent intent;
    SharedPreferences prefs;
    ProgressDialogManager loader;

    /**
     * Last reply text, or an exception message, written by sendRequest and read by
     * responseHandler. It starts empty.
     */
    String response="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Transfer Money");

        prefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        intent=getIntent();
        amountInput=findViewById(R.id.etAmount);
        balanceView=findViewById(R.id.tvBalance);
        accountNameView=findViewById(R.id.tvAccountName);
        bankView=findViewById(R.id.tvBank);
        ifscView=findViewById(R.id.tvIFSC);
        accountNoView=findViewById(R.id.tvAccountNo);
        impsButton=findViewById(R.id.rbIMPS);
        RadioButton neftButton=findViewById(R.id.rbNEFT);

        // Balance2 is the same preference key that responseHandler overwrites after a successful
        // transfer.
        balanceView.setText("Balance ₹ "+prefs.getString("Balance2",null));
        accountNameView.setText(intent.getStringExtra("name"));
        bankView.setText(intent.getStringExtra("bank"));
        ifscView.setText(intent.getStringExtra("ifsc"));
        accountNoView.setText(intent.getStringExtra("account"));

        transferButton=findViewById(R.id.bttnTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Any other text goes into the Amount parameter
                // exactly as typed.
                if(amountInput.getText().toString().equals("")){
                    amountInput.requestFocus();
                    showMessageDialog("Please enter amount");
                }
                else {
                    new AlertDialog.Builder(TransferMoney.this)
                            .setTitle("Are you sure want to send money?")
                            .setMessage("Account no: " + intent.getStringExtra("account") + "\n"
                                    + "Name: " + intent.getStringExtra("name"))

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loader is assigned before the thread starts because
                                    // responseHandler and onError both dismiss it.
                                    loader= ProgressDialogManager.getInstance();
                                    loader.show(TransferMoney.this, getString(R.string.app_name), false);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Text values are URL-encoded as UTF-8, except mode,
                                                // mobile and Amount, which are appended raw. Mode is
                                                // IMPS when impsButton is checked, else NEFT. For
                                                // example, 500 with IMPS adds
                                                // "&mode=IMPS&mobile=...&Amount=500".
                                                sendRequest(ApiConfig.baseUrl + "dmr.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                                                        + "&mode=" + (impsButton.isChecked()?"IMPS":"NEFT")
                                                        + "&mobile=" + prefs.getString("sendermobile", null) + "&Amount=" + amountInput.getText().toString()
                                                        + "&bank=" + URLEncoder.encode(intent.getStringExtra("bank"), "UTF-8")
                                                        + "&name=" + URLEncoder.encode(intent.getStringExtra("name"), "UTF-8")
                                                        + "&accountno=" + URLEncoder.encode(intent.getStringExtra("account"), "UTF-8")
                                                        + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")
                                                        + "&ifsc=" + URLEncoder.encode(intent.getStringExtra("ifsc"), "UTF-8")
                                                );
                                            } catch (Exception e) {
                                                // An exception while building the URL or sending it
                                                // is only printed to the stack trace here.
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
    }



    /**
     * Created with no Looper argument during construction, so it is bound to the main thread's
     * looper and its parsing and view updates run there.
     */
    Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only code 0 is handled; both the success callback and the exception path in
            // sendRequest post that code.
            if (msg.what == 0) {
                loader.dismiss();
                System.out.println("Response: " + response);
                String status, message, balance2;
                try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                    // The reply is decoded from bytes in the platform default charset. A non-XML
                    // reply, such as an exception message, makes parse throw, and the catch shows
                    // that exception's message.
                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = docBuilder.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nodeLst = doc.getElementsByTagName("data");
                    // Only the first data element is read. A reply without one shows nothing and
                    // leaves the screen open.
                    if (nodeLst.getLength() > 0) {
                        Element fstElmnt = (Element) nodeLst.item(0);
                        status = getXmlValue("status", fstElmnt);
                        message = getXmlValue("message", fstElmnt);
                        // The comparison is case-sensitive, so only an exact "Success" updates the
                        // balance.
                        if (status.equals("Success")) {
                            balance2 = getXmlValue("balance2", fstElmnt);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("Balance2", balance2);
                            // commit() writes synchronously, so screens that read Balance2 after
                            // this activity closes see the new value.
                            prefsEditor.commit();

                            amountInput.setText("");
                            // The screen finishes on success, so the server message is shown as a
                            // toast instead of one of this activity's dialogs.
                            finish();
                            Toast.makeText(TransferMoney.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            showMessageDialog(message);
                        }

                    }
                } catch (Exception ex) {
                    showMessageDialog(ex.getMessage());
                }
            }
        }
    };


    /**
     * Runs on the worker thread and wraps the URL in an HttpTask. Its callback either stores the
     * result and posts code 0, or on error hides the loader and shows a failure dialog. If
     * creating or starting the task throws, the exception message becomes the response, so
     * responseHandler tries to parse it and shows the parse error.
     */
    private void sendRequest(String url){
        try {
            HttpTask webTask = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    loader.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            webTask.execute();
        } catch (Exception ed) {
            response = ed.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Returns the text of the first child of the first descendant with the given tag, or "" when
     * that element has no children. For example, data containing status Success with tag "status"
     * returns "Success". If the tag is absent, item(0) is null and the getChildNodes call throws.
     * The handler's catch turns that into a dialog.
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
     * Inflates my_dialog using the content view only for layout params (attachToRoot is false),
     * then sets the message text. The OK listener is attached after show(); this works because the
     * dialog holds this same view instance.
     */
    private void showMessageDialog(String message){
        ViewGroup vg = findViewById(android.R.id.content);
        View v = LayoutInflater.from(TransferMoney.this)
                .inflate(R.layout.my_dialog, vg, false);
        TextView txtMsg=v.findViewById(R.id.tvDialogText);
        txtMsg.setText(message);
        Button bttnOK=v.findViewById(R.id.buttonOk);
        AlertDialog.Builder alert = new AlertDialog.Builder(TransferMoney.this);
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
        // Returning true with nothing inflated enables the menu but adds no items. Only the Up
        // action below is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The Up arrow, enabled in onCreate, just finishes the screen and returns to the
            // previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
