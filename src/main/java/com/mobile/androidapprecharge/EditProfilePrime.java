/*
 * Loads the signed-in member's extended profile into a form and sends edits back. onCreate binds
 * the inputs and progress bar, then calls loadProfile to request getmemberprofile.aspx.
 * parseProfile fills every input from the reply and picks the gender radio whose label matches.
 * The save button checks mobile, birth date and gender before submitUpdate sends all fields to the
 * same endpoint with update=true, and parseUpdateResponse shows the server message. The static
 * lastStatus holds the status of the last parsed reply, and a text watcher inserts dashes while a
 * date is typed.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfilePrime extends AppCompatActivity {
    EditText firstNameInput,lastNameInput,dobInput,emailInput,mobileInput,fatherNameInput,motherNameInput,addressInput,pincodeInput,cityInput,stateInput;
    SharedPreferences prefs;
    RadioGroup genderGroup;
    RadioButton maleRadio,femaleRadio;
    Button saveButton;
    /**
     * Shared by both parsers: loadProfile's callback reads it right after parseProfile sets it.
     * Because it is static, a parse that throws leaves the earlier value in place.
     */
    static String lastStatus="";

    String responseBody = "";

    private ProgressBar progressBar;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseBody.getBytes()));
                    Document xmlDoc = db.parse(is);
                    xmlDoc.getDocumentElement().normalize();
                    NodeList dataList = xmlDoc.getElementsByTagName("data");
                    if (dataList.getLength() > 0) {
                        Node dataNode = dataList.item(0);
                        Element dataElement = (Element) dataNode;
                        String status = getXmlValue("status", dataElement);
                        String message = getXmlValue("message", dataElement);
                        if(status.equals("Success"))
                        {
                            showDialog(message);
                        }
                        else
                        {
                            showDialog(message);
                        }
                    }
                } catch (Exception e) {
                    showDialog(e.getMessage());
                }
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant named tagName, or an empty
     * string for an empty element; the tag itself must be present.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList list = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node firstChild = list.item(0);
        return firstChild != null ? firstChild.getNodeValue() : "";
    }

    private void loadProfile() {
        // update is left empty here; submitUpdate calls the same endpoint with the edited fields
        // and update=true.
        String myurl = ApiConfig.baseUrl +"getmemberprofile.aspx?UserName="+Uri.encode(prefs.getString("Username", null))+"&Password="+Uri.encode(prefs.getString("Password", null))+"&update=";
        new HttpTask(this, myurl, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                parseProfile(response);
                // On a non-success status the raw response is toasted, in addition to the dialog
                // parseProfile shows.
                if(!lastStatus.equals("Success"))
                {
                    Toast.makeText(EditProfilePrime.this, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                // Only the error path hides the bar here; after a handled reply parseProfile hides
                // it.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();

    }

    /**
     * Parses the member reply. On Success every input is overwritten with the server values;
     * otherwise the server message is shown. Exceptions are only printed.
     */
    private void parseProfile(String response) {
        try{
            System.out.println("OUTPUT:.........."+response);


            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document xmlDoc = db.parse(is);
                xmlDoc.getDocumentElement().normalize();
                NodeList dataList =  xmlDoc.getElementsByTagName("data");
                if (dataList.getLength() > 0) {
                    Node dataNode = dataList.item(0);
                    Element dataElement = (Element) dataNode;
                    lastStatus = getXmlValue("status", dataElement);
                    String message = getXmlValue("message", dataElement);
                    if(lastStatus.equals("Success"))
                    {

                        String city = getXmlValue("City", dataElement);
                        String state = getXmlValue("State", dataElement);
                        String postalCode = getXmlValue("PostalCode", dataElement);
                        String address = getXmlValue("Address", dataElement);
                        String dob = getXmlValue("DOB", dataElement);
                        // DOM tag lookup is case-sensitive, so Lastname, Fathername and Mothername
                        // must match the reply's spelling exactly.
                        String lastName = getXmlValue("Lastname", dataElement);
                        String custName = getXmlValue("CustName", dataElement);
                        String fatherName = getXmlValue("Fathername", dataElement);
                        String motherName = getXmlValue("Mothername", dataElement);
                        String gender = getXmlValue("Gender", dataElement);
                        String email = getXmlValue("Email", dataElement);
                        String mobile = getXmlValue("Mobile", dataElement);




                        firstNameInput.setText(custName);
                        lastNameInput.setText(lastName);



                        // Keeps only the text before the first space, so a value such as
                        // 01-15-1990 00:00:00 shows as 01-15-1990. An empty DOB yields one empty
                        // part rather than an error.
                        String datetime_parts[] = dob.split(" ");
                        dobInput.setText(datetime_parts[0]);
                        emailInput.setText(email);
                        mobileInput.setText(mobile);
                        fatherNameInput.setText(fatherName);
                        motherNameInput.setText(motherName);
                        addressInput.setText(address);
                        pincodeInput.setText(postalCode);
                        cityInput.setText(city);
                        stateInput.setText(state);

                        // Compared case-insensitively with the radio labels. If neither matches,
                        // both radios stay unchecked, and the save check for a checked id of -1
                        // then asks for a gender.
                        if(maleRadio.getText().toString().equalsIgnoreCase(gender))
                        {
                            maleRadio.setChecked(true);
                        }
                        else if(femaleRadio.getText().toString().equalsIgnoreCase(gender))
                        {
                            femaleRadio.setChecked(true);
                        }
                    }else{
                        showDialog(message);
                    }

                }
                // Hides the bar once the reply is handled, whether or not it held a data element.
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Parses the save reply: sets lastStatus, shows the server message in a dialog whatever the
     * status, then hides the bar that submitUpdate showed.
     */
    private void parseUpdateResponse(String response) {
        try{
            System.out.println("OUTPUT:.........."+response);


            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document xmlDoc = db.parse(is);
                xmlDoc.getDocumentElement().normalize();
                NodeList dataList =  xmlDoc.getElementsByTagName("data");
                if (dataList.getLength() > 0) {
                    Node dataNode = dataList.item(0);
                    Element dataElement = (Element) dataNode;
                    lastStatus = getXmlValue("status", dataElement);
                    String message = getXmlValue("message", dataElement);
                    if(lastStatus.equals("Success"))
                    {
                        showDialog(message);
                    }else{
                        showDialog(message);
                    }

                }
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds a one-button dialog from my_dialog and attaches the dismissing OK listener after
     * show. Inflating against the content view with attachToRoot false only supplies layout
     * params.
     */
    private void showDialog(String message)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView dialogText = dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(message);
        Button btn = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_prime);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Edit Profile");

        // Bound before loadProfile runs, because both parse paths and the error callback change
        // its visibility.
        progressBar = findViewById(R.id.pBar3);


        firstNameInput= findViewById(R.id.firstName);
        lastNameInput = findViewById(R.id.lastName);
        dobInput = findViewById(R.id.date1);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        fatherNameInput = findViewById(R.id.fatherName);
        motherNameInput = findViewById(R.id.motherName);
        addressInput = findViewById(R.id.address);
        pincodeInput = findViewById(R.id.pincode);
        cityInput = findViewById(R.id.city);
        stateInput = findViewById(R.id.state);
        saveButton = findViewById(R.id.bttnSave);
        maleRadio  = findViewById(R.id.rbMale);
        femaleRadio = findViewById(R.id.rbFemale);
       genderGroup = findViewById(R.id.rgType);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadProfile();

        // Inserts dashes as a date is typed: beforeTextChanged records the length, and
        // afterTextChanged appends a dash when the text has grown to 2 or 5 characters. Typing 0
        // then 1 gives 01-, and then 1 and 5 give 01-15-.
        dobInput.addTextChangedListener(new TextWatcher() {

            // Length before the current edit, compared with the new length to tell typing from
            // deletion.
            private int length_before = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                length_before = dobInput.getText().toString().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length_after = s.length();

                // Insert a dash after the month and day parts while typing
                if(length_before < length_after) {
                    if(length_after == 2 || length_after== 5) {
                        String enteredText = dobInput.getText().toString();
                        // setText re-enters this watcher, but the length goes from 2 to 3 (or 5 to
                        // 6), which is neither 2 nor 5, so no second dash is added.
                        dobInput.setText(enteredText + "-");
                        // Puts the cursor after the new dash, which is the end of the text.
                        dobInput.setSelection(length_after + 1);
                    }
                }
            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mobile must be exactly 10 characters; otherwise the error is set on the field
                // and focus moves to it.
                if(mobileInput.getText().length() != 10)
                {
                    mobileInput.requestFocus();
                    mobileInput.setError("Enter valid mobile no.");
                }
                else if(dobInput.getText().length() != 10 && dobInput.getText().length() != 8)
                {
                    dobInput.requestFocus();
                    dobInput.setError("Enter valid date format.(MM-DD-YYYY)");
                }
                else if(genderGroup.getCheckedRadioButtonId() == -1)
                {
                    showDialog("Please select gender");
                }
                else
                {
                    // Looks up the checked button inside the group and sends its label text as the
                    // gender value.
                    RadioButton radioButton = genderGroup.findViewById(genderGroup.getCheckedRadioButtonId());
                    System.out.println(radioButton.getText().toString());
                    submitUpdate(radioButton.getText().toString());
                }
            }

            // Sends every form field, each encoded with Uri.encode, along with the stored
            // credentials and update=true. The bar shown here is hidden by parseUpdateResponse or
            // by onError.
            private void submitUpdate(String gender) {
                String myurl = ApiConfig.baseUrl+"getmemberprofile.aspx?UserName="+Uri.encode(prefs.getString("Username", null))+"&Password="+Uri.encode(prefs.getString("Password", null))+"&firstName="+Uri.encode(firstNameInput.getText().toString())+"&lastName="+Uri.encode(lastNameInput.getText().toString())+"&dob="+Uri.encode(dobInput.getText().toString())+"&email="+Uri.encode(emailInput.getText().toString())+"&mobile="+Uri.encode(mobileInput.getText().toString())+"&fatherName="+Uri.encode(fatherNameInput.getText().toString())+"&motherName="+Uri.encode(motherNameInput.getText().toString())+"&address="+Uri.encode(addressInput.getText().toString())+"&pincode="+Uri.encode(pincodeInput.getText().toString())+"&city="+Uri.encode(cityInput.getText().toString())+"&state="+Uri.encode(stateInput.getText().toString())+"&gender="+Uri.encode(gender)+"&update=true";
                progressBar.setVisibility(View.VISIBLE);
                new HttpTask(EditProfilePrime.this, myurl, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseUpdateResponse(response);
                    }


                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                }).execute();

            }

        });

    }

    /**
     * No menu resource is inflated, so only the up button enabled in onCreate reaches
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes the activity.
        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
