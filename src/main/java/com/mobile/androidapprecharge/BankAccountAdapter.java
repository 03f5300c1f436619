/*
 * Renders each bank account as a list row and wires the row's edit and delete buttons to server
 * requests. When a button is clicked, a background thread builds a request URL from the
 * credentials in the "MyPrefs" preferences and hands it to an HttpTask. Its callback stores the
 * reply in responseXml and posts code 0 (delete), 1 (update) or 2 (bank list) to responseHandler,
 * which parses the XML and shows dialogs or fills the bank spinner. The edit dialog's widgets live
 * in fields that are reassigned each time a dialog opens, so the handler always acts on the latest
 * dialog. A successful delete or update ends in a dialog whose OK button asks the host screen to
 * reload the list.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The Context must be an Activity, because getView casts it to inflate rows and dialogs. It must
 * also be a BankDetalisList, because the success dialog casts it to call refreshList.
 */
public class BankAccountAdapter extends ArrayAdapter<BankAccount> {

    /**
     * Layout resource inflated for each new row. Recycled rows reuse their already inflated view.
     */
    private int rowLayoutResId;
    private Context context;
    static int deletePosition = -1;
    static int updatePosition = -1;
    static int editPosition = -1;
    /**
     * Bank name and account type as displayed in the row when Edit was tapped. They are matched by
     * text against the spinner items so the edit dialog opens with the current values selected.
     */
    static String originalBankName = "";
    static String originalAccountType = "";
    Activity activity;
    /**
     * Index 0 is a placeholder. The account-type listener ignores it, so choosing it leaves
     * selectedAccountType unchanged.
     */
    static final String[] ACCOUNT_TYPES = {" - Select AccountType - ", "Current", "Saving"};

    ArrayAdapter<String> accountTypeAdapter;
    ArrayAdapter<String> bankAdapter;
    ArrayList<String> bankNames;
    /**
     * Kept parallel to bankNames: spinner position i maps to bankList.get(i). Index 0 is the
     * placeholder entry with id "0".
     */
    ArrayList<AreaModel> bankList;
    /**
     * Edit-dialog widgets from here on are reassigned each time an edit dialog opens. The handler
     * clears and reads them when the update reply arrives.
     */
    EditText accountNameInput;
    EditText accountNoInput;
    EditText ifscInput;
    EditText branchInput;
    TextView detailsText;
    Spinner accountTypeSpinner;
    Spinner bankSpinner;
    /**
     * Bank id sent as Bankid in the update request. It is set by the bank spinner's selection
     * listener.
     */
    String selectedBankId;
    ImageView arrowIcon;
    ImageView packIcon;
    LinearLayout dialogLayout;
    String selectedBankCode;
    /**
     * Held in a field so that handler case 1 can dismiss the dialog after a successful update.
     */
    AlertDialog editDialog;
    SharedPreferences prefs;
    ProgressDialogManager loadingHelper;
    /**
     * Backing list for getCount and getView. setBankAccounts replaces it, so rows are read from
     * here and not from the list held by the superclass.
     */
    private ArrayList<BankAccount> bankAccounts = new ArrayList<>();

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class BankViewHolder {
        TextView bankName, accountType, accountName, accountNo, ifscCode, branchName;
        ImageView editButton, deleteButton;
    }

    /**
     * The same list is passed to the superclass and kept in bankAccounts, so both start out
     * sharing one list.
     */
    public BankAccountAdapter(Context context, int resource, ArrayList<BankAccount> bankAccounts, Activity activity) {
        super(context, resource, bankAccounts);
        this.rowLayoutResId = resource;
        this.context = context;
        this.bankAccounts = bankAccounts;
        this.activity = activity;
    }

    /**
     * Counts bankAccounts, so a list swapped in by setBankAccounts is reflected in the row count.
     */
    @Override
    public int getCount() {
        return bankAccounts.size();
    }
    /**
     * Created without a Looper argument, so messages run on the thread that built the adapter. The
     * request callbacks post here so that parsing and dialog work happen on that thread. Every
     * case reads responseXml, which the callback fills before sending the message.
     */
    final Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Response of the delete request
                case 0:
                    // The progress dialog is dismissed first, so the result or error dialog is not
                    // left under it.
                    loadingHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply string is parsed as XML from its bytes. A reply that is not
                        // XML throws, and the catch below reports the exception message.
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first <data> element is read. If there is none, nothing is
                        // shown beyond the dismissed progress dialog.
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);

                            // The status must equal "Success" exactly, case-sensitive. The
                            // server's message is shown either way.
                            if (status.equals("Success")) {
                                showSuccessDialog(message);

                            } else {
                                showErrorDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        // This also catches a missing status or message tag, because getXmlValue
                        // fails when the tag is absent.
                        showErrorDialog(ex.getMessage());

                    }
                    break;
                // Response of the update request
                case 1:
                    loadingHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);

                            // On success, the inputs are cleared and the spinners reset before the
                            // edit dialog closes. The success dialog's OK then reloads the list.
                            if (status.equals("Success")) {
                                accountNameInput.getText().clear();
                                accountNoInput.getText().clear();
                                ifscInput.getText().clear();
                                branchInput.getText().clear();
                                bankSpinner.setSelection(0);
                                accountTypeSpinner.setSelection(0);
                                editDialog.dismiss();
                                showSuccessDialog(message);

                            } else {
                                showErrorDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showErrorDialog(ex.getMessage());

                    }
                    break;
                // Response of the bank list request
                case 2:
                    loadingHelper.dismiss();
                    try {
                        System.out.println(responseXml);
                        // Both lists are rebuilt from scratch on each reply, with the placeholder
                        // first so spinner positions line up with bankList entries.
                        bankList = new ArrayList<AreaModel>();

                        bankNames = new ArrayList<String>();
                        AreaModel s = new AreaModel();
                        s.setName(" - Select Bank - ");
                        s.setId("0");
                        bankList.add(s);
                        bankNames.add(" - Select Bank - ");
                        try {
                            //get the factory
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                            //Using factory get an instance of document builder
                            DocumentBuilder db = dbf.newDocumentBuilder();

                            //parse using builder to get DOM representation of the XML file
                            Document dom = db.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                            dom.getDocumentElement().normalize();
                            // Each Recharge element adds one entry to both lists, taken from its
                            // Id and Bank tags. For example, two elements give bankNames
                            // [placeholder, A, B] and bankList entries with ids [0, idA, idB].
                            NodeList nodeList = dom.getElementsByTagName("Recharge");
                            if (nodeList.getLength() > 0) {
                                for (int index = 0; index < nodeList.getLength(); index++) {
                                    Node node = nodeList.item(index);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element = (Element) node;
                                        AreaModel a = new AreaModel();
                                        String id = getXmlValue("Id", element);
                                        String  bank = getXmlValue("Bank", element);
                                        a.setName(bank);
                                        a.setId(id);
                                        bankList.add(a);
                                                                      bankNames.add(bank);
                                    }
                                }
                                // The adapter is only installed when at least one bank came back.
                                // With none, only a toast is shown and bankList holds just the
                                // placeholder.
                                bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankNames);
                                bankAdapter.setDropDownViewResource(R.layout.simple_dialog);
                                // Apply the adapter to the spinner
                                bankSpinner.setAdapter(bankAdapter);
                                    // Selects the bank whose name matches the row's displayed
                                    // bank. This falls back to the placeholder at 0 when no name
                                    // matches.
                                    bankSpinner.setSelection(indexOfSpinnerItem(bankSpinner, originalBankName));

                            } else {
                                Toast.makeText(context, "No record(s) found", Toast.LENGTH_LONG).show();
                            }


                        } catch (Exception ex) {
                            // The inner catch logs and reports parse errors. The outer catch only
                            // logs what escapes the inner one.
                            ex.printStackTrace();
                            showErrorDialog(ex.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Holds the most recent reply or exception text. It is written by the request callbacks just
     * before they post to responseHandler.
     */
    String responseXml = "";

    /**
     * Scans the spinner items in order, comparing each toString with the target, and returns the
     * first match. For example, "Saving" in ACCOUNT_TYPES gives 2. When nothing matches it returns
     * 0, the placeholder.
     */
    private int indexOfSpinnerItem(Spinner spinner, String itemToSelect) {
        for (int index = 0; index < spinner.getCount(); index++) {
            String item = spinner.getItemAtPosition(index).toString();
            if (item.equals(itemToSelect)) {
                return index;
            }
        }
        return 0;
    }
    /**
     * Stays empty until a non-placeholder account type is selected, either by preselection or by
     * the user. It is sent as AccountType in the update request.
     */
    String selectedAccountType = "";
    /**
     * Finds the first descendant element with the tag and returns the value of that element's
     * first child node, normally its text. An element with no children gives an empty string. A
     * missing tag makes item(0) null and the call throws, which the handler's try blocks catch.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList elements, children;
        elements = element.getElementsByTagName(tag);
        // Child nodes of the first matching element
        children = elements.item(0).getChildNodes();
          String value = "";
        // Text value of the element, empty when it has none
        if (children.item(0) != null)
            value = children.item(0).getNodeValue();
        return value;
    }
    /**
     * Sends the delete request. On a reply, code 0 is posted. On a transport error, the progress
     * dialog is dismissed and an error is shown straight away. If creating or starting the task
     * throws, the exception text is posted instead, and the handler fails to parse it and shows an
     * error.
     */
    private void deleteBankDetails(final String url) {
        try {
            HttpTask task = new HttpTask(context, url, new ResponseCallback() {
                @Override
                public void onResponse(final String result) {
                    responseXml = result;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    loadingHelper.dismiss();
                    showErrorDialog("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (final Exception e) {
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same flow as the delete request, but posts code 1 so the handler treats the reply as an
     * update result.
     */
    private void updateBankDetails(final String url) {
        try {
            HttpTask task = new HttpTask(context, url, new ResponseCallback() {
                @Override
                public void onResponse(final String result) {
                    responseXml = result;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    loadingHelper.dismiss();
                    showErrorDialog("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (final Exception e) {
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Same flow, posting code 2 so the handler fills the bank spinner from the reply.
     */
    private void fetchBankList(final String url) {
        try {
            HttpTask task = new HttpTask(context, url, new ResponseCallback() {
                @Override
                public void onResponse(final String result) {
                    responseXml = result;
                    responseHandler.sendEmptyMessage(2);
                }

                @Override
                public void onError() {
                    loadingHelper.dismiss();
                    showErrorDialog("Failed to fetch data!");
                }
            });
            task.execute();
        } catch (final Exception e) {
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Inflates my_dialog against the activity's content view for layout parameters only, without
     * attaching it. OK just closes the dialog.
     */
    private void showErrorDialog(String errorMessage) {
        // Create a view to inflate the dialog layout
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        // A null errorMessage, such as an exception without a message, leaves the text view empty.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        // Customize the dialog content
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(errorMessage);

        // Initialize buttons
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        // Create and show the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set button click listeners
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Uses the same layout as the error dialog, but its OK button also calls refreshList("null")
     * on the host screen so the list reloads after a delete or update.
     */
    private void showSuccessDialog(String message) {
        // Create a view to inflate the dialog layout
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        // Customize the dialog content
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        // Initialize buttons
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        // Create and show the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set button click listeners
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((BankDetalisList) context).refreshList("null");
            }
        });
    }
    /**
     * Builds or recycles a row and binds it to bankAccounts.get(position). The click listeners are
     * set again on every call, so a recycled row always acts on the account it currently shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(rowLayoutResId, parent, false);
            holder = new BankViewHolder();
            holder.bankName = convertView.findViewById(R.id.tvBank);
            holder.accountType = convertView.findViewById(R.id.tvAccountType);
            holder.accountName = convertView.findViewById(R.id.tvAccountName);
            holder.accountNo = convertView.findViewById(R.id.tvAccountNo);
            holder.ifscCode = convertView.findViewById(R.id.tvIFSC);
            holder.branchName = convertView.findViewById(R.id.tvBranch);
            holder.editButton = convertView.findViewById(R.id.bttnEdit);
            holder.deleteButton = convertView.findViewById(R.id.bttnDelete);
            convertView.setTag(holder);
        } else {
            holder = (BankViewHolder) convertView.getTag();
        }
        final BankAccount bankAccount = bankAccounts.get(position);
        // Fields pass through Html.fromHtml, so markup and entities in the data are rendered
        // rather than shown raw.
        holder.bankName.setText(Html.fromHtml(bankAccount.getBank()));
        holder.accountType.setText(Html.fromHtml(bankAccount.getAccountType()));
        holder.accountName.setText(Html.fromHtml(bankAccount.getAccountName()));
        holder.accountNo.setText(Html.fromHtml(bankAccount.getAccountNo()));
        holder.ifscCode.setText(Html.fromHtml(bankAccount.getIfsc()));
        holder.branchName.setText(Html.fromHtml(bankAccount.getBranch()));

        // A final copy is needed so the anonymous listeners below can read this row's views.
        final  BankViewHolder viewHolder =holder;



        // Opens the edit dialog prefilled from the row's displayed text, then loads the bank list
        // in the background to fill and preselect the bank spinner.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The values are read from the rendered row text, not from the model, so
                    // spinner matching compares against what the user sees.
                    originalBankName = viewHolder.bankName.getText().toString();
                    originalAccountType = viewHolder.accountType.getText().toString();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    View vedit = inflater.inflate(R.layout.bank_details_edit, null);
                    detailsText = vedit.findViewById(R.id.tvDetails);
                    accountNameInput = vedit.findViewById(R.id.etAccountname);
                    accountNoInput = vedit.findViewById(R.id.etAccountNo);
                    ifscInput = vedit.findViewById(R.id.etIFSC);
                    dialogLayout = vedit.findViewById(R.id.lin);
                    arrowIcon = vedit.findViewById(R.id.imgErrow);
                    packIcon = vedit.findViewById(R.id.imgpack);
                    branchInput = vedit.findViewById(R.id.etBranch);
                    accountTypeSpinner = vedit.findViewById(R.id.spAccountType);
                    bankSpinner = vedit.findViewById(R.id.spBanks);
                    // The dialog cannot be cancelled by back or outside taps. Only Cancel or a
                    // successful update closes it.
                    dialogBuilder.setCancelable(false);
                    accountTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ACCOUNT_TYPES);
                    // Tapping the arrow icon opens the bank spinner
                    arrowIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bankSpinner.performClick();
                        }
                    });

                    accountTypeAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    // Apply the adapter to the spinner
                    accountTypeSpinner.setAdapter(accountTypeAdapter);
                    packIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountTypeSpinner.performClick();
                        }
                    });

                    accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The placeholder is skipped, so selectedAccountType keeps its earlier
                            // value when the placeholder is chosen.
                            if (!parent.getItemAtPosition(position).toString().equals(ACCOUNT_TYPES[0])) {
                                System.out.println("Usertype: " + parent.getItemAtPosition(position).toString());
                                selectedAccountType = parent.getItemAtPosition(position).toString();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // On selecting a spinner item
                            selectedBankId = bankList.get(position).getId();
                            selectedBankCode = bankList.get(position).getCode();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Account types are fixed, so they can be preselected now. The bank can only
                    // be preselected once handler case 2 has filled the spinner.
                    int spinnerPosition = indexOfSpinnerItem(accountTypeSpinner, originalAccountType);
                    accountTypeSpinner.setSelection(spinnerPosition);
                    detailsText.setText(viewHolder.accountName.getText().toString());
                    accountNameInput.setText(viewHolder.accountName.getText().toString());
                    accountNoInput.setText(viewHolder.accountNo.getText().toString());
                    ifscInput.setText(viewHolder.ifscCode.getText().toString());
                    branchInput.setText(viewHolder.branchName.getText().toString());
                    prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    loadingHelper = ProgressDialogManager.getInstance();
                    // This progress dialog is dismissed by handler case 2 or by the bank-list
                    // request's onError.
                    loadingHelper.show(context, context.getString(R.string.title_pleasewait), false);
                    // The URL is built on a worker thread from the Username and Password stored in
                    // "MyPrefs", both URL-encoded as UTF-8.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                editPosition = position;
                                String url =  ApiConfig.baseUrl +"banklist.aspx"+"?UserName="+URLEncoder.encode(prefs.getString( "Username", null ),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString( "Password", null ),"UTF-8");
                                fetchBankList(url);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                    dialogBuilder.setView(vedit);
                    // The buttons come from the dialog layout, so their listeners are attached
                    // here rather than through the builder.
                    Button btnUpdate = vedit.findViewById(R.id.bttnUpdate);
                    Button btnCancel = vedit.findViewById(R.id.bttnCancel);
                    editDialog = dialogBuilder.create();
                    // Sends the edited values. The handler's case 1 clears the form and closes the
                    // dialog only when the server reports Success.
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            loadingHelper = ProgressDialogManager.getInstance();
                            loadingHelper.show(context, context.getString(R.string.title_pleasewait), false);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        updatePosition = position;
                                        // AccountType and Bankid are appended as they are, while
                                        // the free-text fields are URL-encoded. The record id
                                        // comes from the account this row was bound to when the
                                        // listener was set.
                                        String url =  ApiConfig.baseUrl +"updatebankdetails.aspx"+"?UserName="+URLEncoder.encode(prefs.getString( "Username", null ),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString( "Password", null ),"UTF-8")+"&AccountName="+  URLEncoder.encode(accountNameInput.getText().toString(),"UTF-8")+"&AccountType="+  selectedAccountType+"&Bankid="+ selectedBankId+"&AccountNo="+  URLEncoder.encode(accountNoInput.getText().toString(),"UTF-8")+"&IFSCode="+  URLEncoder.encode(ifscInput.getText().toString(),"UTF-8")+"&id="+  bankAccount.getId()+"&Branch="+ URLEncoder.encode(branchInput.getText().toString(),"UTF-8");
                                        updateBankDetails(url);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The form is not cleared here. It is rebuilt with fresh widgets the
                            // next time Edit is tapped.
                            editDialog.dismiss();
                        }
                    });

                    editDialog.show();

            }
        });
        // Asks for confirmation, naming the account. Only Yes starts the delete request.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Are you sure?")
                        .setMessage("Want to delete bank details: "+bankAccount.getAccountName())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                loadingHelper = ProgressDialogManager.getInstance();
                                loadingHelper.show(context, context.getString(R.string.title_pleasewait), false);
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            deletePosition = position;
                                            // Only the credentials and the account id are sent.
                                            // The reply is handled by handler case 0.
                                            String url =  ApiConfig.baseUrl +"deletebankdetails.aspx"+"?UserName="+URLEncoder.encode(prefs.getString( "Username", null ),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString( "Password", null ),"UTF-8")+"&id="+ bankAccount.getId();
                                            deleteBankDetails(url);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Closes the confirmation without sending any request.
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });
        return convertView;
    }
    /**
     * Replaces the list that getCount and getView read from, then notifies the list view so it
     * redraws from the new data.
     */
    public void setBankAccounts(ArrayList<BankAccount> bankAccounts) {
        this.bankAccounts = bankAccounts;
        notifyDataSetChanged();
    }
}
