/*
 * Drives the home screen of the recharge app. It blocks touches, binds views from its own layout
 * and from the host activity's toolbar and navigation header, and sets up an auto-cycling image
 * slider. It then sends the login request and parses the XML reply. A "Success" status caches the
 * user's fields in the "MyPrefs" SharedPreferences, and the screen is redrawn from those cached
 * values; any other status clears the store and opens Login. onStart sends the same request a
 * second time, and that reply refreshes the wallet and the header. Two grids route taps to other
 * screens: one is a fixed service menu, and the other holds actions chosen by the cached
 * "Usertype".
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mobile.cdmsayurveda.R;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HomeFragment extends Fragment {
    /**
     * Some of these views come from the fragment's layout, but userName, emailText, toolbarBalance
     * and mainBalance are found in the host activity's toolbar and navigation header, so they only
     * exist while that activity shows those views.
     */
    TextView userName, emailText, walletBalance, toolbarBalance, rewardPoints, salePoints, mainBalance;
    ImageView headerImage;
    LinearLayout scanAndPayLayout, progressLayout, addMoneyLayout, passbookLayout, profileLayout, sliderDots;
    /**
     * The "MyPrefs" store is assigned in onCreateView, and every handler and lifecycle method
     * below reads it. onStart and onResume run after onCreateView, so it is set before they use
     * it.
     */
    SharedPreferences prefs;

    /**
     * Created empty in onCreateView; handleLoginResponse replaces its items with one SliderItem
     * per slider URL found in a successful response.
     */
    private SliderAdapter sliderAdapter;
    SliderView imageSlider;
    TextView newsText;
    /**
     * viewPager and sliderDots are only touched when a successful response contains no slider
     * entries, and then both are hidden.
     */
    ViewPager viewPager;

    /**
     * Starts as a one-slot array holding null. After a successful response it is replaced by an
     * array sized exactly to the number of <slider> elements.
     */
    String[] sliderUrls = new String[1];
    GridView menuGrid, actionGrid;
    HomeGridAdapter actionAdapter;
    /**
     * menuLabels and menuIcons are parallel arrays of 12 entries, where label i is drawn with icon
     * i. The click handler matches on the label text, not the position, so a reorder only has to
     * keep both arrays in step.
     */
    String[] menuLabels = {"Prepaid", "DTH", "Postpaid", "Electricity", "Data Card", "Landline", "Gas", "Insurance", "AEPS", "Pan Card", "Bus", "Add Money"};
    int[] menuIcons = {R.drawable.prepaid, R.drawable.dth, R.drawable.postpaid, R.drawable.electricity, R.drawable.datacard, R.drawable.landline2, R.drawable.gas, R.drawable.insurance, R.drawable.aeps, R.drawable.pancard, R.drawable.bus, R.drawable.money_2};
    /**
     * Filled in onCreateView according to the cached "Usertype". They form a parallel label and
     * icon pair for the second grid.
     */
    int[] actionIcons;
    String[] actionLabels;
    /**
     * Stays -1 until a "Success" response has been parsed. It then holds the number of <slider>
     * elements, which can be 0.
     */
    int sliderCount = -1;

    /**
     * Takes the first descendant of element named tagName and returns the value of that node's
     * first child, or "" when the tag is empty. For example, <news>Hi</news> gives "Hi" and
     * <news/> gives "". If the tag is absent, item(0) is null and the chained call throws a
     * NullPointerException; the callers' try blocks catch it.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList nodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
            value = node.getNodeValue();
        }
        return value;
    }

    /**
     * Parses the reply to the login request sent by fetchBalance and reads the first <data>
     * element. On "Success" it may hand off to the OTP screen. It then caches the user fields and
     * rebuilds the slider. Any other status logs the user out. The finally block hides the
     * progress layout and lifts the touch block set in onCreateView, whatever the outcome.
     */
    private void handleLoginResponse(String response) {
        try {
            System.out.println(response);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // getBytes() uses the platform default charset, so the parser sees the response in
                // that encoding.
                InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document doc = db.parse(is);
                // normalize() merges adjacent text nodes. This lets getXmlValue's "first child"
                // hold a tag's whole text rather than a fragment of it.
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                // A reply without any <data> element changes nothing here, but the finally block
                // still clears the progress and touch block.
                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);
                    String status = getXmlValue("status", e);
                    String message = getXmlValue("message", e);

                    // The comparison is case-sensitive. Any other value, including "" from an
                    // empty status tag, takes the logout branch.
                    if (status.equals("Success")) {
                        String otpstatus = getXmlValue("askotp", e);
                        // The OTP screen receives the OTP, the raw response bytes and the stored
                        // credentials. finish() does not end this method, so the caching and
                        // slider code below still run for the same response.
                        if (otpstatus.equals("yes")) {
                            String otp = getXmlValue("otp", e);
                            Intent intent = new Intent(getActivity(), OtpClass.class);
                            intent.putExtra("otp", otp);
                            intent.putExtra("responseMobile", response.getBytes());
                            intent.putExtra("Remember", prefs.getString("Remember", null));
                            intent.putExtra("Username", prefs.getString("Username", null));
                            intent.putExtra("Password", prefs.getString("Password", null));
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                            getActivity().finish();
                        }
                        String main = getXmlValue("balance", e);
                        String dmr = getXmlValue("balance2", e);
                        String usertype = getXmlValue("usertype", e);
                        String email = getXmlValue("email", e);
                        String name = getXmlValue("name", e);
                        String f = getXmlValue("f", e);
                        String s = getXmlValue("s", e);
                        String p = getXmlValue("p", e);
                        String r = getXmlValue("r", e);
                        String color = getXmlValue("color", e);
                        String news = getXmlValue("news", e);

                        // The cache keys differ from the tag names: f goes to "fail", s to
                        // "success", p to "pending", r to "refund", balance to "Balance" and
                        // balance2 to "Balance2". The response callbacks and onResume read these
                        // keys back.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fail", f);
                        editor.putString("success", s);
                        editor.putString("pending", p);
                        editor.putString("refund", r);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        // The whole raw XML reply is kept under "images", next to the individual
                        // fields.
                        editor.putString("images", response);
                        editor.putString("Balance", main);
                        editor.putString("Balance2", dmr);
                        editor.putString("Name", name);
                        editor.putString("Email", email);
                        editor.putString("Usertype", usertype);
                        // commit() writes synchronously, so the caller's callback can read the new
                        // values from prefs right after this method returns.
                        editor.commit();

                        //Image Slider Start
                        XmlParser parser = new XmlParser();
                        // The same response is parsed a second time through XmlParser. The
                        // <slider> elements are searched for in the whole resulting document, not
                        // only under <data>.
                        Document doc2 = parser.parseXml(response);

                        NodeList nodeList2 = doc2.getElementsByTagName("slider");

                        sliderCount = nodeList2.getLength();
                        // The array is sized to the element count. For example, three <slider>
                        // elements give indices 0 to 2, each filled with that element's
                        // "sliderimage" value.
                        sliderUrls = new String[sliderCount];

                        for (int i = 0; i < nodeList2.getLength(); i++) {
                            Element slider = (Element) nodeList2.item(i);
                            String sliderurl = parser.getChildValue(slider, "sliderimage");
                            sliderUrls[i] = sliderurl;
                        }

                        List<SliderItem> imageList = new ArrayList<>();
                        for (int i = 0; i < sliderCount; i++) {
                            SliderItem imageModel = new SliderItem();
                            imageModel.setImageUrl(sliderUrls[i]);
                            imageList.add(imageModel);
                        }
                        // With zero sliders the adapter receives an empty list. The check below
                        // then hides the pager and its dots.
                        sliderAdapter.setItems(imageList);
                        System.out.println("slidercount: " + sliderCount);

                        if (sliderCount <= 0) {
                            viewPager.setVisibility(View.GONE);
                            sliderDots.setVisibility(View.GONE);
                        }

                    } else {
                        // clear() removes every key in "MyPrefs", including the cached credentials
                        // and "Usertype". Login is started for result with request code 2000, the
                        // same code the grids use.
                        SharedPreferences spref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        spref.edit().clear().commit();
                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        startActivityForResult(new Intent(getActivity(), Login.class), 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, after a non-success status and after a parse exception. It
                // undoes the FLAG_NOT_TOUCHABLE set in onCreateView.
                progressLayout.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Parses the reply to fetchProfile's request with the same status, OTP and caching steps as
     * handleLoginResponse. On success it only updates walletBalance instead of the slider. It
     * leaves the progress layout and the touch flag as they are.
     */
    private void handleBalanceResponse(String response) {
        try {
            System.out.println(response);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);
                    String status = getXmlValue("status", e);
                    String message = getXmlValue("message", e);

                    if (status.equals("Success")) {
                        String otpstatus = getXmlValue("askotp", e);
                        if (otpstatus.equals("yes")) {
                            String otp = getXmlValue("otp", e);
                            Intent intent = new Intent(getActivity(), OtpClass.class);
                            intent.putExtra("otp", otp);
                            intent.putExtra("responseMobile", response.getBytes());
                            intent.putExtra("Remember", prefs.getString("Remember", null));
                            intent.putExtra("Username", prefs.getString("Username", null));
                            intent.putExtra("Password", prefs.getString("Password", null));
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                            getActivity().finish();
                        }
                        String main = getXmlValue("balance", e);
                        String dmr = getXmlValue("balance2", e);
                        String usertype = getXmlValue("usertype", e);
                        String email = getXmlValue("email", e);
                        String name = getXmlValue("name", e);
                        String f = getXmlValue("f", e);
                        String s = getXmlValue("s", e);
                        String p = getXmlValue("p", e);
                        String r = getXmlValue("r", e);
                        String color = getXmlValue("color", e);
                        String news = getXmlValue("news", e);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fail", f);
                        editor.putString("success", s);
                        editor.putString("pending", p);
                        editor.putString("refund", r);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        editor.putString("images", response);
                        editor.putString("Balance", main);
                        editor.putString("Balance2", dmr);
                        editor.putString("Name", name);
                        editor.putString("Email", email);
                        editor.putString("Usertype", usertype);
                        editor.commit();

                        // Prefixes the rupee sign, so a balance of "150.00" is shown as "₹
                        // 150.00".
                        walletBalance.setText("\u20B9 " + main);

                    } else {
                        SharedPreferences spref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        spref.edit().clear().commit();
                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        startActivityForResult(new Intent(getActivity(), Login.class), 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the login URL from the cached Username and Password, both URL-encoded, plus the
     * device ANDROID_ID, and runs it through HttpTask. The reply is processed by
     * handleLoginResponse, and the views are then redrawn from the values it cached. If either
     * credential is missing, URLEncoder.encode throws, the catch below swallows it, and no request
     * is made.
     */
    private void fetchBalance() {
        try {
            // The ANDROID_ID value is appended without encoding. SerialNoUpdate is always sent as
            // false from here.
            String url = ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" +
                    URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&SerialNo=" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false";
            // the password is masked before the URL is logged
            System.out.println("OUTPUT:..............." + url.replaceAll("Password=[^&]*", "Password=***"));
            new HttpTask(getActivity(), url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    // This must run first: the lines below read the values it has just committed
                    // to prefs rather than values from the reply itself.
                    handleLoginResponse(result);
                    // Builds styled text with bold labels and white values. For example, Balance
                    // "100" and Balance2 "20" give "MAIN: ₹ 100" and "DMR: ₹ 20" on two lines.
                    // mainBalance is hidden in onCreateView, so this text stays out of sight
                    // unless something shows the view again.
                    mainBalance.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>\u20B9 "+prefs.getString("Balance",null)+"</font><br/><b>DMR</b>: <font color='#ffffff'>\u20B9 "+prefs.getString("Balance2",null)+"</font>"));
                    userName.setText(prefs.getString("Name", null));
                    emailText.setText(prefs.getString("Email", null));
                    String newsColor = prefs.getString("color", null);
                    // The colour is parsed only when one has been cached. Color.parseColor accepts
                    // forms such as "#RRGGBB".
                    if (newsColor != null) {
                        newsText.setTextColor(Color.parseColor(newsColor));
                    }
                    newsText.setText(prefs.getString("news", null));
                    toolbarBalance.setText("\u20B9 " + prefs.getString("Balance", null));
                    walletBalance.setText("\u20B9 " + prefs.getString("Balance", null));
                    // These read the "rpoint" and "spoint" keys, which neither response handler
                    // here writes. They show whatever was stored under those keys, or empty text
                    // when there is nothing.
                    rewardPoints.setText(prefs.getString("rpoint", null));
                    salePoints.setText(prefs.getString("spoint", null));
                    // Only a selected TextView runs a marquee, so selection is set again after the
                    // news text changes.
                    newsText.setSelected(true);
                }

                @Override
                public void onError() {
                    // Mirrors the finally block of handleLoginResponse: a failed request also
                    // hides the progress layout and restores touch input.
                    progressLayout.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the same login request as fetchBalance, but routes the reply through
     * handleBalanceResponse. It then refreshes the wallet and the navigation header. Request
     * errors are ignored, and the progress layout and touch flag are left alone.
     */
    private void fetchProfile() {
        try {
            String url = ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" +
                    URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&SerialNo=" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false";
            // the password is masked before the URL is logged
            System.out.println("OUTPUT:..............." + url.replaceAll("Password=[^&]*", "Password=***"));
            new HttpTask(getActivity(), url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    handleBalanceResponse(result);
                    walletBalance.setText("\u20B9 " + prefs.getString("Balance", null));
                    userName.setText(prefs.getString("Name", null));
                    emailText.setText(prefs.getString("Email", null));
                    // A missing key also defaults to "". The email line is therefore hidden both
                    // when the reply's email tag was empty and after a non-success reply has
                    // cleared the store.
                    if (prefs.getString("Email", "").equalsIgnoreCase("")) {
                        emailText.setVisibility(View.GONE);
                    } else {
                        emailText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected. A null NetworkInfo, meaning no active network, gives false, and so does any
     * exception, which is logged.
     */
    public boolean isNetworkAvailable() {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    View rootView;
    NavigationView navView;
    View navHeader;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        viewPager = rootView.findViewById(R.id.viewPager);
        sliderDots = rootView.findViewById(R.id.SliderDots);
        addMoneyLayout = rootView.findViewById(R.id.add_money);
        scanAndPayLayout = rootView.findViewById(R.id.ScanAndPay);
        LinearLayout dmtLayout = rootView.findViewById(R.id.DMT);
        passbookLayout = rootView.findViewById(R.id.Passbook);
        profileLayout = rootView.findViewById(R.id.ll_bt_profile);

        // The toolbar belongs to the host activity, not to this fragment's layout. Its wallet
        // button and balance text are looked up inside it.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        LinearLayout transferWallet = toolbar.findViewById(R.id.transfer_wallet);
        TextView tvEarnAmount = toolbar.findViewById(R.id.tvEarnAmount);

        toolbarBalance = toolbar.findViewById(R.id.rechargeBalance);
        // Shows the balance cached from an earlier reply until the request answers. With nothing
        // cached, Java string concatenation gives "₹ null".
        toolbarBalance.setText("\u20B9 " + prefs.getString("Balance", null));
        progressLayout = rootView.findViewById(R.id.pBar3);
        // touches stay blocked until the login request has been answered or has failed
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rewardPoints = rootView.findViewById(R.id.tvRpoint);
        salePoints = rootView.findViewById(R.id.tvSpoint);

        final TextView headerName = getActivity().findViewById(R.id.headerName);
        mainBalance = getActivity().findViewById(R.id.tvBalance);
        // mainBalance and headerImage belong to the activity and are hidden whenever this fragment
        // builds its view.
        mainBalance.setVisibility(View.GONE);

        headerImage = getActivity().findViewById(R.id.imageView4);
        headerImage.setVisibility(View.GONE);

        navView = getActivity().findViewById(R.id.nav_view);
        // Index 0 is the first header view of the NavigationView; the name and subtitle views are
        // looked up inside it.
        navHeader = navView.getHeaderView(0);
        userName = navHeader.findViewById(R.id.tvName);
        emailText = navHeader.findViewById(R.id.tvSubtitle);

        walletBalance = rootView.findViewById(R.id.rWallet);

        //Image Slider
        imageSlider = rootView.findViewById(R.id.imageSlider);
        // The adapter starts with no items. handleLoginResponse fills it once the slider URLs have
        // been parsed.
        sliderAdapter = new SliderAdapter(getContext());
        imageSlider.setSliderAdapter(sliderAdapter);

        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        // Pages advance every 3 seconds once auto-cycling is started below.
        imageSlider.setScrollTimeInSec(3);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Only logs the current page position; an indicator tap triggers nothing else
                // here.
                Log.i("GGG", "onIndicatorClicked: " + imageSlider.getCurrentPagePosition());
            }
        });
        //Image Slider

        newsText = rootView.findViewById(R.id.tvNews);
        // The colour and news cached from the last successful reply are applied before the new
        // request is sent.
        newsText.setTextColor(Color.parseColor(prefs.getString("color", null)));
        newsText.setText(prefs.getString("news", null));
        newsText.setSelected(true);

        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

        // Called after every view its callback writes to has been bound and after the touch block
        // has been set, because the callbacks update those views and lift the block.
        fetchBalance();

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Addmoney.class);
                startActivity(intent);
            }
        });

        scanAndPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanToPay.class);
                startActivity(intent);
            }
        });

        passbookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountReport.class);
                startActivity(intent);
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditProfile.class);
                startActivity(intent);
            }
        });

        transferWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TransferWallet.class));
            }
        });

        dmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SendMoney.class));
            }
        });


        // The fixed service menu grid, fed by the parallel menuLabels and menuIcons arrays.
        AltHomeGridAdapter menuAdapter = new AltHomeGridAdapter(getActivity(), menuLabels, menuIcons);
        menuGrid = rootView.findViewById(R.id.grid_view_image_text);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the target screen by label text. Most services open SelectOperator with
                // a "rechargetype" extra; for example, tapping "DTH" at position 1 starts it with
                // rechargetype "DTH", and "Prepaid" sends "Mobile". A label with no matching
                // branch, such as "Pan Card" or "Bus", shows "Coming soon" and starts nothing.
                Intent intent = null;
                if (menuLabels[position].equals("Prepaid")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Mobile");
                } else if (menuLabels[position].equals("DTH")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "DTH");
                } else if (menuLabels[position].equals("Data Card")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Data Card");
                } else if (menuLabels[position].equals("Postpaid")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Postpaid");
                } else if (menuLabels[position].equals("Add Money")) {
                    // Opens the same Addmoney screen as the add-money shortcut, here with a
                    // "rechargetype" extra attached.
                    intent = new Intent(getActivity(), Addmoney.class);
                    intent.putExtra("rechargetype", "Postpaid");
                } else if (menuLabels[position].equals("Electricity")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Electricity");
                } else if (menuLabels[position].equals("Gas")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Gas");
                } else if (menuLabels[position].equals("Insurance")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Insurance");
                } else if (menuLabels[position].equals("DTH Connection")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "DTH Connection");
                    startActivityForResult(intent, 2000);
                    return;
                } else if (menuLabels[position].equals("Send Money")) {
                    intent = new Intent(getActivity(), SendMoney.class);
                    intent.putExtra("rechargetype", "Insurance");
                } else if (menuLabels[position].equals("Landline")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Landline");
                } else if (menuLabels[position].equals("JIO Phone Booking")) {
                    intent = new Intent(getActivity(), JioPhoneBooking.class);
                    intent.putExtra("rechargetype", "JIO Phone Booking");
                } else if (menuLabels[position].equals("AEPS")) {
                    intent = new Intent(getActivity(), AEPS.class);
                    intent.putExtra("rechargetype", "JIO Phone Booking");
                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }

                // Every matched branch that did not return early ends here and starts its screen
                // for result with request code 2000.
                startActivityForResult(intent, 2000);

            }
        });


        // Picks the action set from the cached "Usertype". Distributor gets 9 actions. Super
        // Distributor, Administrator and Super Admin get the same 10 actions. Retailer, User, API
        // User and Member get 4. Any other type leaves actionLabels and actionIcons null.
        if (prefs.getString("Usertype", null).equals("Distributor")) {
            actionLabels = new String[]{"Add Users", "Credit Balance", "Retailer List", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Payment Request", "User Payment Request"};
            actionIcons = new int[]{R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.paymentreq, R.drawable.userpaymentreq};
        } else if (prefs.getString("Usertype", null).equals("Super Distributor")) {
            actionLabels = new String[]{"Add Users", "Credit Balance", "Distributor List", "Retailer List", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Payment Request", "User Payment Request"};
            // "Distributor List" and "Retailer List" share the dislist icon, so each icon still
            // lines up with its label by index.
            actionIcons = new int[]{R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.paymentreq, R.drawable.userpaymentreq};
        } else if (prefs.getString("Usertype", null).equals("Administrator")) {
            actionLabels = new String[]{"Add Users", "Credit Balance", "Distributor List", "Retailer List", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Payment Request", "User Payment Request"};
            actionIcons = new int[]{R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.paymentreq, R.drawable.userpaymentreq};
        } else if (prefs.getString("Usertype", null).equals("Super Admin")) {
            actionLabels = new String[]{"Add Users", "Credit Balance", "Distributor List", "Retailer List", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Payment Request", "User Payment Request"};
            actionIcons = new int[]{R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.paymentreq, R.drawable.userpaymentreq};
        } else if (prefs.getString("Usertype", null).equals("Retailer") || prefs.getString("Usertype", null).equals("User") || prefs.getString("Usertype", null).equals("API User") || prefs.getString("Usertype", null).equals("Member")) {
            actionLabels = new String[]{"Bank Details", "Recharge History", "DMR History", "Payment Request"};
            actionIcons = new int[]{R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.paymentreq};
        }

        actionAdapter = new HomeGridAdapter(getActivity(), actionLabels, actionIcons);
        actionGrid = rootView.findViewById(R.id.grid_view_image_text1);
        actionGrid.setAdapter(actionAdapter);
        // The role-dependent action grid. As with the menu, its click handler matches on the label
        // text at the tapped position.
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Actions fall into two groups. "Payment Request", "Bank Details", the list
                // screens, "Downline Transactions" and "User Payment Request" start for result
                // with code 2000 and return. The others that match fall through to a plain
                // startActivity below. An unmatched label does nothing.
                Intent intent = null;
                if (actionLabels[position].equals("Recharge History")) {
                    intent = new Intent(getActivity(), Rechargehistory.class);
                } else if (actionLabels[position].equals("DMR History")) {
                    intent = new Intent(getActivity(), Dmrhistory.class);
                } else if (actionLabels[position].equals("Add Users")) {
                    intent = new Intent(getActivity(), Adduser.class);
                } else if (actionLabels[position].equals("Credit Balance")) {
                    intent = new Intent(getActivity(), CreditBalance.class);
                } else if (actionLabels[position].equals("Payment Request")) {
                    intent = new Intent(getActivity(), Paymentreq.class);
                    // Payment Request and Bank Details both pass a "rechargetype" extra of "DTH"
                    // to the screen they open.
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Bank Details")) {
                    intent = new Intent(getActivity(), Bankdetails.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Retailer List")) {
                    intent = new Intent(getActivity(), RetailerList.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Distributor List")) {
                    intent = new Intent(getActivity(), DistributorList.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Downline Transactions")) {
                    intent = new Intent(getActivity(), DownlineReport.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Add bank details")) {
                    intent = new Intent(getActivity(), AddBankDetails.class);
                } else if (actionLabels[position].equals("Add bank")) {
                    intent = new Intent(getActivity(), AddBank.class);
                } else if (actionLabels[position].equals("Bank list")) {
                    intent = new Intent(getActivity(), BankList.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("Bank details list")) {
                    intent = new Intent(getActivity(), BankDetalisList.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else if (actionLabels[position].equals("User Payment Request")) {
                    intent = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(intent, 2000);
                    return;
                } else {
                    return;
                }
                // Reached only by the branches that did not return: Recharge History, DMR History,
                // Add Users, Credit Balance, Add bank details and Add bank.
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Puts the cached name and email back into the navigation header each time the fragment
        // resumes. This shows the values committed by the most recent reply.
        userName.setText(prefs.getString("Name", null));
        emailText.setText(prefs.getString("Email", null));
        super.onResume();

    }

    @Override
    public void onStart() {
        // onStart runs on the first display and on every return to the foreground, so fetchProfile
        // sends a fresh request each time. On the first display it goes out alongside the request
        // from fetchBalance in onCreateView.
        fetchProfile();
        super.onStart();
    }

}
