package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Addmoney extends AppCompatActivity {
    TextView adminText;
    /**
     * Index i of this array holds the button for upiButtonIds[i], so both arrays must stay the
     * same length, because every reset loop iterates to upiButtonIds.length.
     */
    Button[] amountButtons = new Button[9];
    RadioGroup balanceGroup;
    Button addButton;
    RadioButton mainRadio;
    ProgressDialogManager progress;
    /**
     * Set by the radio group listener, and only to "Main" or "DMR".
     */
    String balanceType;
    /**
     * Rebuilt by parseUpiApps on every fetch; its order matches the adapter rows, so a clicked
     * row's position indexes straight into it.
     */
    private ArrayList<UpiApp> upiApps;
    RecyclerView recyclerView;
    ItemClickListener itemClickListener;
    /**
     * Holds the server Id from the register-payment reply. It becomes the UPI "tr" parameter and
     * the first field of the encrypted outcome record.
     */
    String transactionId = "";
    /**
     * Holds the tvName text of the row the user tapped, which is the last field of the outcome
     * record.
     */
    String appName = "";
    /**
     * Cancelled on success in handler cases 0 and 33, but only when it is non-null.
     */
    AlertDialog dialog;
    SharedPreferences prefs;
    /**
     * Approval or transaction reference parsed from the UPI app reply, which is the second field
     * of the outcome record.
     */
    String approvalRef = "";
    /**
     * These three AES parameters are static and start empty. loadKeysAndUpdate fills them from
     * Firestore before encryptData runs, and createCipher and createAesKey read them. Being
     * static, they outlive a single activity instance.
     */
    private static String aesIv = "";
    private static String aesPassword = "";
    private static String aesSalt = "";
    /**
     * Resource ids in ascending order of amount. Position i must match amountButtons[i] and the
     * matching case in the onCreate switch.
     */
    int[] upiButtonIds = {R.id.upi100, R.id.upi200, R.id.upi500, R.id.upi1000,R.id.upi2000,
            R.id.upi5000,R.id.upi10000,R.id.upi25000,R.id.upi50000};
    /**
     * The chosen amount, where 0 means nothing is selected. The add button refuses 0, and
     * successful handler cases set it back to 0.
     */
    int amount = 0;
    /**
     * Loop counter for the button setup in onCreate. The listeners do not read it, so they need no
     * captured copy.
     */
    int index;
    /**
     * Kept as a field so that both the row click lambda and the close icon can cancel the chooser.
     */
    AlertDialog upiChooserDialog = null;
    /**
     * Derives a 128-bit (16-byte) key with PBKDF2-HMAC-SHA1 at 65536 iterations. The inputs are
     * the password characters and the UTF-8 salt bytes. The raw derived bytes are then wrapped as
     * an AES key spec.
     */
    private Key createAesKey() throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        char[] chars = aesPassword.toCharArray();
        byte[] saltBytes = toUtf8Bytes(aesSalt);
        SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(chars, saltBytes, 65536, 128));
        byte[] encoded = secretKey.getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }
    private byte[] toUtf8Bytes(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }
    /**
     * Builds a fresh AES/CBC/PKCS5Padding cipher on each call and derives the key again each time.
     * CBC needs a 16-byte IV, so aesIv must encode to exactly 16 UTF-8 bytes, or init throws
     * InvalidAlgorithmParameterException.
     */
    private Cipher createCipher(int encryptMode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        Cipher aesCipherForEncryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = toUtf8Bytes(aesIv);
        aesCipherForEncryption.init(encryptMode, createAesKey(), new IvParameterSpec(ivBytes));
        return aesCipherForEncryption;
    }
    /**
     * Used only on Base64 output, which is plain ASCII, so decoding it as UTF-8 loses nothing.
     */
    private String bytesToString(byte[] encrypted) throws UnsupportedEncodingException {
        return new String(encrypted, "UTF-8");
    }
    /**
     * Returns the text of the first child of the first descendant element with this tag, or ""
     * when that element is empty. If the tag is absent, item(0) is null and getChildNodes throws
     * NullPointerException. The callers catch that exception.
     */
    private static String getXmlValue(String name, Element ele) {
        NodeList val=ele.getElementsByTagName(name).item(0).getChildNodes();
        if (val.item(0) != null) {
            return val.item(0).getNodeValue();
        }
        else {
            return "";
        }
    }
    /**
     * Returns true only when there is an active network that reports connected,
     * connected-or-connecting and available. It returns false if there is no connectivity service
     * or no active network.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return activeNetworkInfo.isConnectedOrConnecting()
                        && activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * Written by an HTTP callback or catch block just before it posts a message, then read by the
     * handler case that message selects.
     */
    String response = "";
    /**
     * Created as a field on the main thread, so it binds to the main looper and every case runs on
     * the UI thread. Each case dismisses progress first, parses response as XML and reads only the
     * first data element. If there is no data element, the case shows nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Handles a balance reply: on "Success" it saves balance and balance2, shows the
                // message and clears the amount selection back to white buttons.
                case 0:
                {
                    progress.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // getElementsByTagName searches all descendants, so the data element may
                        // be the root or nested inside it. Only the first match is read.
                        NodeList nList1 = doc.getElementsByTagName("data");
                        if (nList1.getLength() > 0) {
                            Element data = (Element) nList1.item(0);
                            String status = getXmlValue("status",data);
                            String message = getXmlValue("message",data);
                            if (status.equals("Success")) {
                                String balance = getXmlValue("balance",data);
                                String balance2 = getXmlValue("balance2",data);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Balance",balance);
                                editor.putString("Balance2",balance2);
                                // commit writes synchronously, so the new balances are on disk
                                // before the dialog appears.
                                editor.commit();
                                showMessageDialog(message);
                                for (int i = 0; i < upiButtonIds.length; i++) {
                                    amountButtons[i].setBackgroundTintList(getResources().getColorStateList(R.color.white));
                                    amountButtons[i].setTextColor(Color.BLACK);
                                }
                                amount = 0;
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                            else {
                               showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
                }
                // Handles the register-payment reply. On "Success" it starts a worker thread to
                // fetch the UPI app list, because fetchUpiApps builds and runs a network task.
                case 11:
                {
                    progress.dismiss();
                    try {
                        System.out.println(response);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList1 = doc.getElementsByTagName("data");
                        if (nList1.getLength() > 0) {
                            Element data = (Element) nList1.item(0);
                            String status = getXmlValue("status",data);
                            String message = getXmlValue("message",data);
                            if (status.equals("Success")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String id = getXmlValue("Id", data);
                                            // Stored before fetchUpiApps runs, so the chooser's tr
                                            // parameter and the later outcome record both carry
                                            // this Id. An exception on this thread, such as a
                                            // missing Id tag, is only printed.
                                            transactionId = id;
                                            String url = ApiConfig.baseUrl+
                                                    "getupi.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username",null),"UTF-8") +"&Password="+URLEncoder.encode(prefs.getString("Password",null),"UTF-8");
                                            fetchUpiApps(url);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
                }
                // Reached when fetchUpiApps itself throws. response then holds that exception's
                // message and is parsed like a server reply. On "Success" the buttons are tinted
                // gray rather than white.
                case 33:
                {
                    progress.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList1 = doc.getElementsByTagName("data");
                        if (nList1.getLength() > 0) {
                            Element data = (Element) nList1.item(0);
                            String status = getXmlValue("status",data);
                            String message = getXmlValue("message",data);
                            if (status.equals("Success")) {
                                String balance = getXmlValue("balance",data);
                                String balance2 = getXmlValue("balance2",data);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Balance",balance);
                                editor.putString("Balance2",balance2);
                                editor.commit();
                                showMessageDialog(message);
                                for (int i = 0; i < upiButtonIds.length; i++) {
                                    amountButtons[i].setBackgroundTintList(getResources().getColorStateList(R.color.gray));
                                    amountButtons[i].setTextColor(Color.BLACK);
                                }
                                amount = 0;
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                            else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
                }
                // Handles the reply to the encrypted outcome update. On "Success" it untints all
                // buttons, clears amount and re-checks the Main radio.
                case 44:
                {
                    progress.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList1 = doc.getElementsByTagName("data");
                        if (nList1.getLength() > 0) {
                            Element data = (Element) nList1.item(0);
                            String status = getXmlValue("status",data);
                            String message = getXmlValue("message",data);
                            if (status.equals("Success")) {
                               for (int i=0; i< upiButtonIds.length;i++)
                               {
                                   amountButtons[i].setBackgroundTintList(getResources().getColorStateList(R.color.white));
                                   amountButtons[i].setTextColor(Color.BLACK);
                               }
                                amount = 0;
                                // Checking the radio fires the group's change listener, which sets
                                // balanceType again from the button text.
                                mainRadio.setChecked(true);
                                showMessageDialog(message);
                            }
                            else {
                                showMessageDialog(message);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        showMessageDialog(e.getMessage());
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds a new upiApps list with one UpiApp per Recharge element, each filled from Name,
     * Image, Id, App and UpiId. It returns "found" when at least one Recharge element exists. Zero
     * matches, or any parse or lookup exception, returns "notfound". If a lookup fails partway,
     * upiApps keeps the entries added before the failure. For example, a body with two Recharge
     * elements gives a list of size 2 and "found".
     */
    private String parseUpiApps(String data)
    {
        try
        {
            System.out.println(data);
            upiApps = new ArrayList<>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(data.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nList1 = doc.getElementsByTagName("Recharge");
                // With zero Recharge elements, control skips the return and falls through to
                // "notfound".
                if (nList1.getLength() > 0) {
                    for (int i = 0; i < nList1.getLength(); i++) {
                        Node nNode = nList1.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element data1 = (Element) nNode;
                            UpiApp upiapp = new UpiApp();
                            String name = getXmlValue("Name", data1);
                            String image = getXmlValue("Image", data1);
                            String id = getXmlValue("Id", data1);
                            String app = getXmlValue("App", data1);
                            String upiId = getXmlValue("UpiId", data1);
                            upiapp.setName(name);
                            upiapp.setImage(image);
                            upiapp.setId(id);
                            upiapp.setApp(app);
                            upiapp.setUpiId(upiId);
                            upiApps.add(upiapp);
                        }
                    }
                    return "found";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
            return "notfound";
    }
    /**
     * Runs on the worker thread started by the add button. A successful reply is stored in
     * response and routed to handler case 11. onError dismisses progress and shows a generic
     * failure. If building or starting the task throws, its message goes through case 11 instead.
     */
    private void requestPayment(String url)
    {
        try {
            // Log only the endpoint, never the credentials in the query string
            System.out.println("output:....." + url.split("\\?")[0]);
            HttpTask httpTask = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    handler.sendEmptyMessage(11);
                }

                @Override
                public void onError() {
                    progress.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            httpTask.execute();
        }catch (Exception e){
            response = e.getMessage();
            handler.sendEmptyMessage(11);
        }

    }

    /**
     * Its callback turns the parsed result into one of three outcomes: a chooser dialog when apps
     * were found, a "No data found" toast, or a toast of the raw reply. Progress is dismissed
     * after each. If setting up the task throws, its message is routed to handler case 33.
     */
    private void fetchUpiApps(String url)
    {
        try {
            // Log only the endpoint, never the credentials in the query string
            System.out.println("output:....." + url.split("\\?")[0]);
            HttpTask httpTask = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    int what;   // 0=success, 1=notfound, 2 = unknown
                    String status = parseUpiApps(result);
                    if (status.equals("found")) {
                        what = 0;
                    }
                    else if (status.equals("notfound")) {
                        what = 1;
                    }
                    else {
                        what = 2;
                    }
                    if (what == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Addmoney.this);
                        View dialogView = getLayoutInflater()
                                .inflate(R.layout.confirmaddmoney, null);
                        // The single-column GridLayoutManager lays the apps out as a vertical
                        // list, one per row.
                        recyclerView = dialogView.findViewById(R.id.card_recycler_view);
                        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                        recyclerView.setLayoutManager(layoutManager);
                        itemClickListener = (v, position) -> {
                            // This method will be called when an item is clicked.
                            // You can handle the item click event here.
                            TextView tvName =  v.findViewById(R.id.tvName);
                            appName = tvName.getText().toString();
                            upiChooserDialog.cancel();
                            UpiApp app = upiApps.get(position);
                            final Uri uri =
                                    new Uri.Builder()
                                            .scheme("upi")
                                            .authority("pay")
                                            .appendQueryParameter("pa", app.getUpiId())
                                            .appendQueryParameter("pn",prefs.getString("Username",null))
                                            .appendQueryParameter("tr",""+transactionId)
                                            .appendQueryParameter("tn","")
                                            .appendQueryParameter("am", String.valueOf(amount))
                                            .appendQueryParameter("cu", "INR")
                                            .build();
                            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                            upiPayIntent.setData(uri);
                            // Restricting the intent to the package named in the app's App field
                            // sends the payment to that app only. resolveActivity returns null
                            // when no activity can handle it, which leads to the toast. Request
                            // code 0 is the one onActivityResult checks.
                            upiPayIntent.setPackage(app.getApp());
                            final Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
                            if (null != chooser.resolveActivity(getPackageManager())) {
                                startActivityForResult(chooser, 0);
                            } else {
                                Toast.makeText(Addmoney.this,"No UPI app found, please install one to continue",Toast.LENGTH_SHORT).show();
                            }
                        };
                        UpiAdapter adapter = new UpiAdapter(Addmoney.this, upiApps,itemClickListener);
                        recyclerView.setAdapter(adapter);
                        // Not cancelable, so back and outside taps do not close it; only the close
                        // icon or a row tap dismiss it.
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        ImageView imgClose = dialogView.findViewById(R.id.imgClose);
                        // Assigned to the field before any row can be tapped, which the row lambda
                        // and the close icon both rely on to cancel it.
                        upiChooserDialog = builder.create();
                        upiChooserDialog.show();
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upiChooserDialog.cancel();
                            }
                        });
                    }
                    else if (what == 1)
                    {
                        Toast.makeText(Addmoney.this,"No data found",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(Addmoney.this,result,Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                }

                @Override
                public void onError() {
                    progress.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            httpTask.execute();
        }catch (Exception e){
            response = e.getMessage();
            handler.sendEmptyMessage(33);
        }

    }
    /**
     * Inflates my_dialog against the content view only for layout params; attachToRoot is false,
     * so the view is not added there. Each call makes a new dialog, so repeated calls stack one
     * dialog on another. OK dismisses only its own dialog.
     */
    private void showMessageDialog(String message)
    {
        ViewGroup nullParent = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, nullParent,false);
        TextView tv = dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);
        Button buttonOk =  dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Works like requestPayment, but its reply, or the message of an exception thrown during
     * setup, goes to handler case 44.
     */
    private void sendUpiUpdate(String url)
    {
        try {
            // Log only the endpoint, never the credentials in the query string
            System.out.println("output:....." + url.split("\\?")[0]);
            HttpTask httpTask = new HttpTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    handler.sendEmptyMessage(44);
                }

                @Override
                public void onError() {
                    progress.dismiss();
                    showMessageDialog("Failed to fetch data!");
                }
            });
            httpTask.execute();
        }catch (Exception e){
            response = e.getMessage();
            handler.sendEmptyMessage(44);
        }
    }
    /**
     * Fetches the upiauth/upivalues document and stores its ivvalue, passwordvalue and saltvalue
     * as the static AES parameters. It then encrypts data and sends it to updateupi. A Firestore
     * failure dismisses progress and shows the error. On a successful read, a missing field makes
     * toString throw, and that exception is only printed.
     */
    private void loadKeysAndUpdate(String data)
    {
        Task<DocumentSnapshot> tasks = FirebaseFirestore
                .getInstance()
                .collection("upiauth")
                .document("upivalues")
                .get();
        tasks.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // Unsuccessful tasks are left to the failure listener added below, so this branch
                // handles success only.
                if(task.isSuccessful())
                {
                    try {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        aesIv = documentSnapshot.get("ivvalue").toString();
                        aesPassword = documentSnapshot.get("passwordvalue").toString();
                        aesSalt = documentSnapshot.get("saltvalue").toString();
                        // Key derivation runs 65536 PBKDF2 iterations, and the request is a
                        // network call; this thread keeps both off the UI thread. Both listeners
                        // run on the main thread by default.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String encryptedData = encryptData(data);
                                    // The payload is URL-encoded because Base64 output can contain
                                    // +, /, = and line breaks, all of which would break the query
                                    // string otherwise.
                                    String urlupdate = ApiConfig.baseUrl + "updateupi.aspx?UserName="+
                                            URLEncoder.encode(prefs.getString("Username",null),"UTF-8")+ "&Password="+URLEncoder.encode(prefs.getString("Password",null),"UTF-8")+"&data="+
                                            URLEncoder.encode(encryptedData,"UTF-8");
                                    sendUpiUpdate(urlupdate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        });
        tasks.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progress.dismiss();
                showMessageDialog(e.getMessage());
            }
        });
    }
    /**
     * dataList holds one element, the raw reply from the UPI app, and a null element becomes
     * "discard". The reply is split on & and then on =, and the keys status, approvalrefno and
     * txnref are matched without regard to case. For example, "Status=SUCCESS&ApprovalRefNo=R1"
     * gives status "success" and approvalRef "R1". The record sent is
     * transactionId###approvalRef###A###appName on success, with R in place of A for any other
     * status. Without a network, nothing is sent and only a toast is shown.
     */
    private void handlePaymentResult(ArrayList<String> paymentResult)
    {
        String txnId = "";
        String approvalRefNo = "";
        String status = "";
        if (isNetworkAvailable(this)) {
            if (paymentResult.get(0) == null) {
                txnId = "discard";
            } else {
                txnId = paymentResult.get(0);
            }
            String payResponse = txnId;
            // This local array shadows the response field, so the field is left untouched here.
            String[] response = payResponse.split("&");
            for (int i = 0; i < response.length; i++) {
                String[] equalStr = response[i].split("=");
                // Java's split drops trailing empty strings, so "Status=" yields length 1 and is
                // skipped. "a=b=c" keeps only "b" as the value.
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        // When both ApprovalRefNo and txnRef appear, whichever comes later in the
                        // reply wins, because each match overwrites the last.
                        approvalRefNo = equalStr[1];
                    }
                }
            }
            approvalRef = approvalRefNo;
            if (status.equals("success")) {
                //Code to handle successful transaction here.
                progress = ProgressDialogManager.getInstance();
                progress.show(Addmoney.this,getString(R.string.app_name),false);
                loadKeysAndUpdate(transactionId+"###"+approvalRef+"###A###"+appName);
                Toast.makeText(this, "Transaction successful.", Toast.LENGTH_SHORT).show();
            } else if (status.equals("failure")) {
                progress = ProgressDialogManager.getInstance();
                progress.show(Addmoney.this,getString(R.string.app_name),false);
                loadKeysAndUpdate(transactionId+"###"+approvalRef+"###R###"+appName);
                Toast.makeText(this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            } else {
                progress = ProgressDialogManager.getInstance();
                progress.show(Addmoney.this,getString(R.string.app_name),false);
                loadKeysAndUpdate(transactionId+"###"+approvalRef+"###R###"+appName);
                Toast.makeText(this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Converts the data to UTF-8 bytes, encrypts them, and Base64-encodes the result with the
     * DEFAULT flag, which adds line breaks to the output. Any failure is rethrown as
     * RuntimeException. In loadKeysAndUpdate's thread, that exception is caught and printed, and
     * no update is sent.
     */
    public String encryptData(String data) {
        try {
            Cipher aesCipherForEncryption = createCipher(Cipher.ENCRYPT_MODE);
            byte[] byteDataToEncrypt = toUtf8Bytes(data);
            byte[] byteCipherText = aesCipherForEncryption.doFinal(byteDataToEncrypt);
            String encryptedText  = bytesToString(Base64.encode(byteCipherText, Base64.DEFAULT));
            return encryptedText;
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
    /**
     * Request code 0 is the one used for the UPI chooser. With RESULT_OK or result code 11 and
     * non-null data, the "response" extra is forwarded; a missing extra arrives as null and
     * becomes "discard". Every other case forwards "nothing", which has no Status key and so is
     * reported as a failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                //If data is not null then retrieve the desired value
                if (data != null) {
                    String response = data.getStringExtra("response");
                    final ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);
                    handlePaymentResult(dataList);
                }
                else {
                    final ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handlePaymentResult(dataList);
                }
            }
            else {
                final ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                handlePaymentResult(dataList);
            }
        }
    }
    /**
     * Loads the MyPrefs preferences, which hold Username and Password for every request URL built
     * here. It also wires the amount buttons, the balance radio group and the add button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add Money");
        prefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        TextView tvValidate = findViewById(R.id.tvValidate);
        adminText = findViewById(R.id.tvAdmintext);
        adminText.setText("to "+getString(R.string.app_name)+" admin");
        mainRadio = findViewById(R.id.rbMain);
        RadioButton dmrRadio = findViewById(R.id.rbDMR);
            // Each button gets its own listener, but every listener first untints all nine buttons
            // and then highlights the one pressed. Only one amount is ever selected, and amount
            // holds the value of the last button pressed.
            for (index = 0; index < upiButtonIds.length;index++) {
                amountButtons[index] = findViewById(upiButtonIds[index]);
                amountButtons[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i=0; i<upiButtonIds.length;i++)
                        {
                            amountButtons[i].setBackgroundTintList(getResources().getColorStateList(R.color.white));
                            amountButtons[i].setTextColor(Color.BLACK);
                        }
                        switch (v.getId())
                        {
                            case R.id.upi100:
                                amountButtons[0].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[0].setTextColor(Color.WHITE);
                                amount = 100;
                                break;
                            case R.id.upi200:
                                amountButtons[1].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[1].setTextColor(Color.WHITE);
                                amount = 200;
                                break;
                            case R.id.upi500:
                                amountButtons[2].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[2].setTextColor(Color.WHITE);
                                amount = 500;
                                break;
                            case R.id.upi1000:
                                amountButtons[3].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[3].setTextColor(Color.WHITE);
                                amount = 1000;
                                break;
                            case R.id.upi2000:
                                amountButtons[4].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[4].setTextColor(Color.WHITE);
                                amount = 2000;
                                break;
                            case R.id.upi5000:
                                amountButtons[5].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[5].setTextColor(Color.WHITE);
                                amount = 5000;
                                break;
                            case R.id.upi10000:
                                amountButtons[6].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[6].setTextColor(Color.WHITE);
                                amount = 10000;
                                break;
                            case R.id.upi25000:
                                amountButtons[7].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[7].setTextColor(Color.WHITE);
                                amount = 25000;
                                break;
                            case R.id.upi50000:
                                amountButtons[8].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                                amountButtons[8].setTextColor(Color.WHITE);
                                amount = 50000;
                                break;
                        }
                    }
                });
            }

        balanceGroup = findViewById(R.id.rgBalance);
        addButton = findViewById(R.id.bttnAdd);
        balanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = findViewById(checkedId);
                // Only the texts "Main" and "DMR" change balanceType; any other radio leaves it as
                // it was.
                if (radioButton.getText().equals("Main") || radioButton.getText().equals("DMR")) {
                    balanceType = radioButton.getText().toString();
                }
            }
        });
        // With amount 0 the button only shows a prompt. Otherwise it shows progress and builds the
        // register-payment URL on a worker thread, then calls requestPayment. The balancetype
        // value comes straight from mainRadio.isChecked(). For example, amount 1000 with Main
        // checked ends the URL with "&balancetype=Main&android=1&amount=1000&UPIRefno=&message=".
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amount == 0) {
                            showMessageDialog("Please select amount");
                }
                else {
                    progress = ProgressDialogManager.getInstance();
                    progress.show(Addmoney.this,getString(R.string.app_name),false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String url = ApiConfig.baseUrl+
                                        "updatepayment.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username",null),"UTF-8") +"&Password="+
                                        URLEncoder.encode(prefs.getString("Password",null),"UTF-8")
                                        +"&bankid=0"+"&mode=UPI"+"&balancetype="+(mainRadio.isChecked() ? "Main" : "DMR")+
                                        "&android=1"+"&amount="+amount+"&UPIRefno=&message=";
                                requestPayment(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });
    }
    /**
     * Returns true without inflating anything, so the options menu has no items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow ends this activity, returning to whichever screen started
            // it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
