/*
 * Runs a two-step sender lookup before money transfer. The first submit checks a 10-digit mobile
 * and queries getsender. If the server answers "Remitter not verified", the mobile field is locked
 * and an OTP field appears, so the next submit posts the OTP to sendervalidate instead. Both
 * requests store their reply in the shared response field and post a message whose what code (0
 * for lookup, 1 for validation) picks the parsing branch in handler. A found sender is saved to
 * MyPrefs before Dmr opens, a non-Success status leads to addremitter, and a successful validation
 * reruns the lookup.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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

public class SendMoney extends AppCompatActivity {
    /**
     * The enabled state of mobileInput is the mode switch for submit: enabled means lookup,
     * disabled means an OTP is awaited.
     */
    EditText mobileInput,otpInput;
    Button searchButton;
    SharedPreferences prefs;
    TextView balanceView;
    ProgressDialog progressDialog;
    /**
     * Set in submit before each request starts, and dismissed when a reply reaches handler or when
     * HttpTask reports an error.
     */
    ProgressDialogManager loadingHelper;
    /**
     * Validates the field for the current mode, shows the wait dialog, then starts the matching
     * request on a new thread. A validation failure returns before any dialog or request.
     */
    private void submit() {
        if (mobileInput.isEnabled()) {
            if (mobileInput.getText().toString().equals("")) {
                showMessageDialog("Please enter mobile no");
                mobileInput.requestFocus();
                return;
            } else if (mobileInput.getText().toString().length() != 10) {
                showMessageDialog("Enter valid mobile no");
                mobileInput.requestFocus();
                return;
            }
            loadingHelper = ProgressDialogManager.getInstance();loadingHelper.show(SendMoney.this,getString(R.string.title_pleasewait),false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Username and Password come from MyPrefs and are URL-encoded; the mobile
                        // number is appended as typed.
                        fetchSender(ApiConfig.baseUrl + "getsender.aspx?UserName="
                                + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password="
                                + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mobile="
                                + mobileInput.getText().toString() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }else{
            // Reached only after a lookup reported "Remitter not verified" and disabled the mobile
            // field.
            if (otpInput.getText().toString().equals("")) {
                showMessageDialog("Please enter otp");
                otpInput.requestFocus();
                return;
            }
            loadingHelper = ProgressDialogManager.getInstance();
            loadingHelper.show(SendMoney.this,getString(R.string.title_pleasewait),false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the remitterId saved by the earlier lookup together with the same
                        // mobile and the typed OTP.
                        validateSender(ApiConfig.baseUrl + "sendervalidate.aspx?UserName="
                                + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password="
                                + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&remitterid="
                                + remitterId+"&mobile="+mobileInput.getText().toString()+"&otp="+otpInput.getText().toString() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
    /**
     * Returns the first child value of the first tagName descendant, or an empty string when it
     * has no children. It throws when the tag is absent, and the handler's catch then shows the
     * exception message in a dialog.
     */
    private static String getElementText(String tagName, Element parentElement) {
        NodeList nodeList = parentElement.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * response carries each reply from a callback to handler; every writer sets it just before
     * sending the message that reads it. remitterId is filled by a "Remitter not verified" lookup
     * and read by the OTP step.
     */
    String response="";String remitterId="";
    /**
     * A reply is passed to handler with code 0. An HttpTask error dismisses the wait dialog and
     * shows a message without reaching handler. If building the task throws, the exception message
     * is sent down the same code 0 path as if it were a reply.
     */
    private void fetchSender(String url) {
        try {
            // Log only the endpoint; the query carries the credentials
            int queryStart = url.indexOf('?');
            // Example: for ".../getsender.aspx?UserName=..." only ".../getsender.aspx" is printed;
            // a URL without '?' is printed whole.
            System.out.println("output:........"+(queryStart < 0 ? url : url.substring(0, queryStart)));
            HttpTask httpTask = new HttpTask(SendMoney.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    SendMoney.this.response=response;
                    handler.sendEmptyMessage(0);

                }
                @Override
                public void onError() {
                    loadingHelper.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            httpTask.execute();
        } catch (Exception e) {
            SendMoney.this.response = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Same flow as fetchSender, but replies are routed to handler with code 1.
     */
    private void validateSender(String url) {
        try {
            HttpTask httpTask = new HttpTask(SendMoney.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    SendMoney.this.response=response;
                    handler.sendEmptyMessage(1);

                }
                @Override
                public void onError() {
                    loadingHelper.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            httpTask.execute();
        } catch (Exception e) {
            SendMoney.this.response = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Handles four codes: 0 parses a lookup reply, 1 parses a validation reply, 2 shows response
     * as HTML in a WebView dialog, and 3 only closes progressDialog. The no-argument Handler binds
     * to the looper of the thread that creates the activity, so these branches run on the UI
     * thread.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Dismissed first, so the wait dialog closes whether or not parsing succeeds.
                    loadingHelper.dismiss();
                    try{
                        System.out.println("Response: "+response);
                        InputSource source=new InputSource(new ByteArrayInputStream(response.getBytes()));
                        DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder=factory.newDocumentBuilder();
                        Document document=documentBuilder.parse(source);
                        document.getDocumentElement().normalize();
                        // Only the first data element is read; when there is none, nothing happens
                        // after the dialog closes.
                        NodeList nList=document.getElementsByTagName("data");
                        if(nList.getLength()>0)
                        {
                                    Element element =(Element)nList.item(0);
                                    String status=getElementText("status",element);
                                    String message=getElementText("message",element);
                                    if(status.equals("Success")){
                                        // An exact match on this server message selects the OTP
                                        // path; any other message under Success is treated as a
                                        // found sender.
                                        if(message.equals("Remitter not verified") ){
                                            remitterId=getElementText("remitterid",element);
                                             otpInput.setVisibility(View.VISIBLE);
                                             mobileInput.setEnabled(false);
                                             Toast.makeText(getApplicationContext(),"Please enter otp", Toast.LENGTH_LONG).show();
                                        }else{
                                            // Sender details come from the first Recharges2
                                            // element anywhere in the document. If there is none,
                                            // element2 is null, the next call throws, and the
                                            // catch shows the error.
                                            Element element2=(Element) document.getElementsByTagName("Recharges2").item(0);
                                            String senderName=getElementText("name",element2);
                                            String mobile2=getElementText("mobile",element2);
                                            String senderId=getElementText("id",element2);
                                            String consumed=getElementText("consumedlimit",element2);
                                            String remaining=getElementText("remaininglimit",element2);
                                            String total=getElementText("totallimit",element2);
                                            // Stores the sender id, mobile, name, the three limits
                                            // and the raw reply under "data". commit writes
                                            // synchronously, before Dmr is started.
                                            SharedPreferences.Editor editor =prefs.edit();
                                            editor.putString("senderid",senderId);
                                            editor.putString("sendermobile",mobile2);
                                            editor.putString("sendername",senderName);
                                            editor.putString("consumedlimit",consumed);
                                            editor.putString("remaininglimit",remaining);
                                            editor.putString("totallimit",total);
                                            editor.putString("data",response);
                                            editor.commit();
                                            // Because of finish, this screen is no longer on the
                                            // back stack, so Back from Dmr does not return here.
                                            finish();
                                            startActivity(new Intent(getApplicationContext(),Dmr.class));
                                        }
                                    }else{
                                        // Any status other than Success opens addremitter with the
                                        // typed mobile, and this screen stays open beneath it.
                                        Intent intent1 = new Intent(SendMoney.this,addremitter.class);
                                        intent1.putExtra("mobile",mobileInput.getText().toString());
                                        startActivity(intent1);
                                    }

                        }

                    }catch (Exception e){
                        showMessageDialog(e.getMessage());
                    }
                    break;
                case 1:
                    loadingHelper.dismiss();
                    try{
                        System.out.println("Response: "+response);
                        InputSource source=new InputSource(new ByteArrayInputStream(response.getBytes()));
                        DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder=factory.newDocumentBuilder();
                        Document document=documentBuilder.parse(source);
                        document.getDocumentElement().normalize();
                        NodeList nList=document.getElementsByTagName("data");
                        if(nList.getLength()>0)
                        {
                                    Element element =(Element)nList.item(0);
                                    String status=getElementText("status",element);
                                    String message=getElementText("message",element);
                                    if(status.equals("Success")){
                                            // Re-enabling the field puts submit back into lookup
                                            // mode. The call below therefore queries getsender
                                            // again with the same mobile and, if the sender is now
                                            // found, moves on to Dmr.
                                            mobileInput.setEnabled(true);
                                           Toast.makeText(getApplicationContext(),"Your mobile no verified successfully", Toast.LENGTH_LONG).show();
                                          submit();
                                    }else{
                                        // On failure the mobile field stays disabled, so the next
                                        // submit retries the OTP.
                                        showMessageDialog(message);
                                    }

                        }

                    }catch (Exception e){
                        showMessageDialog(e.getMessage());
                    }
                    break;
                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(SendMoney.this);
                    // Treats response as HTML text with the stated UTF-8 encoding.
                    wv.loadData(response, "text/html", "utf-8");
                    AlertDialog d = new AlertDialog.Builder(SendMoney.this).create();
                    d.setTitle(R.string.app_name);
                    d.setView(wv);
                    d.setIcon(R.drawable.ic_menu_gallery);
                    d.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
                    });
                    d.show();
                    break;
                case 3:progressDialog.dismiss();
                    break;
            }

        }
    };
    /**
     * Shows the message in the my_dialog layout; its OK button closes the dialog.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only so the root's layout params are resolved; false leaves
        // attaching the view to the dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk =dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        balanceView=findViewById(R.id.tvBalance);
        searchButton=findViewById(R.id.bttnSearch);
        mobileInput=findViewById(R.id.etMobile);
        otpInput=findViewById(R.id.etOTP);
        setTitle("Send Money");
        prefs =getSharedPreferences("MyPrefs",MODE_PRIVATE);
        // Shows the balance stored under Balance2 as it is; this screen makes no balance request.
        balanceView.setText(Html.fromHtml("<b>DMR" +
                "<br/><br/><font color='#007239'> ₹ "+
                prefs.getString("Balance2", null) +
                "</b></font>"));
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Every request starts here; submit picks the lookup or the OTP step from the
                // state of the mobile field.
                submit();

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
}
