/*
 * Exercises the money screens end to end: each test signs in as retailer1, builds the screen under
 * Robolectric and clicks through it. It then checks toasts, started intents, stored preferences
 * and the balances the server reports afterwards. The helpers chain screens the way a user reaches
 * them: a SendMoney search leads to Dmr, and a tap in Dmr leads to TransferMoney. payWithUpi and
 * upiAnswers play both sides of the UPI app round trip. The expected figures start from a main
 * balance of 1000.00 and a DMR balance of 500.00 in every test.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.cdmsayurveda.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 6-9: add money by UPI, send money, transfer to a beneficiary, transfer earnings to the main wallet
public class MoneyTest extends AppTest {
    /**
     * Signs in first, so the screen finds a stored user when it is created.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        signIn("retailer1", "pass123", "Retailer");
        return Robolectric.buildActivity(screen).setup().get();
    }

    // Picks the amount, requests the payment and picks the first UPI app of the dialog; returns the chooser started
    private static Intent payWithUpi(Addmoney add, int amountButton) {
        add.findViewById(amountButton).performClick();
        add.findViewById(R.id.bttnAdd).performClick();
        // The dialog and its list of UPI apps are filled only after a request returns, so the test
        // waits for the dialog, then for exactly two rows, before tapping the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.card_recycler_view) != null);
        RecyclerView apps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.card_recycler_view);
        waitFor(() -> apps.getChildCount() == 2);
        apps.getChildAt(0).performClick();
        // Returns null when nothing was started, which noUpiAppShowsItsMessage relies on.
        return shadowOf(add).getNextStartedActivity();
    }

    // The UPI app's answer, given back to the screen as the outside app would
    private static void upiAnswers(Addmoney add, Intent chooser, String status) {
        // receiveResult hands the result to the screen's onActivityResult for the chooser intent;
        // the response extra is a query string of txnId, Status and ApprovalRefNo.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&Status=" + status + "&ApprovalRefNo=REF1"));
    }

    // Add money on a device whose chooser resolves (it lists the UPI apps installed)
    private static Addmoney openAddmoney() throws Exception {
        Addmoney add = open(Addmoney.class);
        // Robolectric's package manager has no chooser activity by default; registering one with
        // an ACTION_CHOOSER filter makes the chooser resolve, and without it payWithUpi returns
        // null, as noUpiAppShowsItsMessage shows.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(add.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(add.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        return add;
    }

    @Test
    public void addMoneyByUpiCreditsTheBalance() throws Exception {
        Addmoney add = openAddmoney();
        // Clicking Add before any amount is chosen is refused on the device with a message.
        add.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please select amount", latestMessage());

        Intent chooser = payWithUpi(add, R.id.upi500);
        // The chooser wraps the UPI intent in EXTRA_INTENT; its data URI carries the payee as pa
        // and the amount as am.
        Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pay = upi.getData();
        assertEquals("com.example.payone", upi.getPackage());
        assertEquals("admin@payone", pay.getQueryParameter("pa"));
        assertEquals("500", pay.getQueryParameter("am"));
        upiAnswers(add, chooser, "SUCCESS");
        assertEquals("Amount added successfully", waitForMessage());
        // A 500 top-up of the main wallet moves balance from 1000.00 to 1500.00 and leaves
        // balance2 at 500.00.
        assertEquals("1500.00", serverValue(RETAILER_LOGIN, "balance"));
        assertEquals("500.00", serverValue(RETAILER_LOGIN, "balance2"));
    }

    @Test
    public void upiPaymentIsCreditedOnceAndAFailureRejected() throws Exception {
        Addmoney add = openAddmoney();
        ((RadioButton) add.findViewById(R.id.rbDMR)).setChecked(true);
        upiAnswers(add, payWithUpi(add, R.id.upi200), "FAILURE");
        assertEquals("Payment failed", waitForMessage());
        assertEquals("500.00", serverValue(RETAILER_LOGIN, "balance2"));

        ((RadioButton) add.findViewById(R.id.rbDMR)).setChecked(true);
        Intent chooser = payWithUpi(add, R.id.upi100);
        upiAnswers(add, chooser, "SUCCESS");
        assertEquals("Amount added successfully", waitForMessage());
        // the same answer again credits nothing more
        upiAnswers(add, chooser, "SUCCESS");
        assertEquals("Invalid payment", waitForMessage());
        // Only the single successful 100 counts: 500.00 + 100 = 600.00, while the main balance
        // stays at 1000.00.
        assertEquals("600.00", serverValue(RETAILER_LOGIN, "balance2"));
        assertEquals("1000.00", serverValue(RETAILER_LOGIN, "balance"));
    }

    @Test
    public void noUpiAppShowsItsMessage() {
        Addmoney add = open(Addmoney.class);
        // Without the chooser registered by openAddmoney, nothing is started and the screen shows
        // a toast instead.
        assertNull(payWithUpi(add, R.id.upi100));
        assertEquals("No UPI app found, please install one to continue", ShadowToast.getTextOfLatestToast());
    }

    private static void search(SendMoney send, String mobile) {
        ((EditText) send.findViewById(R.id.etMobile)).setText(mobile);
        send.findViewById(R.id.bttnSearch).performClick();
    }

    // Send money for the verified sender, then the beneficiary screen it opens
    private static Dmr openDmr() {
        SendMoney send = open(SendMoney.class);
        // 9876543210 is a verified sender on the server, so the search finishes SendMoney and
        // starts Dmr; that intent is reused to build Dmr.
        search(send, "9876543210");
        Intent dmr = waitForStarted(send);
        assertTrue(send.isFinishing());
        return Robolectric.buildActivity(Dmr.class, dmr).setup().get();
    }

    @Test
    public void sendMoneyFindsTheSenderAndListsTheBeneficiaries() {
        Dmr dmr = openDmr();
        assertEquals("9876543210", prefs().getString("sendermobile", null));
        // The search stores the sender's mobile and remaining limit in preferences, and Dmr's
        // title uses the sender's name.
        assertEquals("20000.00", prefs().getString("remaininglimit", null));
        assertEquals("Asha Kumar - Beneficiaries", dmr.getTitle().toString());
        ListView list = dmr.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // ListView rows exist only after layout, so populateItems creates them before the second
        // row's text is read.
        shadowOf(list).populateItems();
        assertEquals("Pooja Nair", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void sendMoneyChecksTheMobileAndOpensAddremitterForAnUnknownSender() {
        SendMoney send = open(SendMoney.class);
        search(send, "");
        assertEquals("Please enter mobile no", latestMessage());
        // A short number such as 98765 is refused on the device, and no screen is started.
        search(send, "98765");
        assertEquals("Enter valid mobile no", latestMessage());
        assertNull(shadowOf(send).getNextStartedActivity());
        // An unknown number opens addremitter and passes the number on in the mobile extra.
        search(send, "9000000000");
        Intent next = waitForStarted(send);
        assertEquals(addremitter.class.getName(), next.getComponent().getClassName());
        assertEquals("9000000000", next.getStringExtra("mobile"));
    }

    @Test
    public void unverifiedSenderIsVerifiedByOtp() {
        SendMoney send = open(SendMoney.class);
        // 9123456780 is an unverified sender: the OTP field appears, the mobile field is locked,
        // and the same search button now submits the OTP.
        search(send, "9123456780");
        EditText otp = send.findViewById(R.id.etOTP);
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        assertFalse(send.findViewById(R.id.etMobile).isEnabled());
        send.findViewById(R.id.bttnSearch).performClick();
        assertEquals("Please enter otp", latestMessage());
        otp.setText("4456");
        send.findViewById(R.id.bttnSearch).performClick();
        assertEquals("Invalid OTP", waitForMessage());
        // 4455 is the code the server accepts for this sender; 4456 was rejected just before.
        otp.setText("4455");
        send.findViewById(R.id.bttnSearch).performClick();
        assertEquals(Dmr.class.getName(), waitForStarted(send).getComponent().getClassName());
        assertEquals("Neha Singh", prefs().getString("sendername", null));
    }

    // The first beneficiary of the verified sender, opened from Dmr as a user taps it
    private static TransferMoney openTransfer() {
        Dmr dmr = openDmr();
        ListView list = dmr.findViewById(R.id.listView);
        // Taps row 0; its beneficiary id 701 and IFSC reach the transfer screen through the
        // intent.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(dmr).getNextStartedActivity();
        assertEquals("701", intent.getStringExtra("id"));
        TransferMoney transfer = Robolectric.buildActivity(TransferMoney.class, intent).setup().get();
        assertEquals("SBIN0001234", ((TextView) transfer.findViewById(R.id.tvIFSC)).getText().toString());
        return transfer;
    }

    private static void transfer(TransferMoney transfer, String amount) {
        ((EditText) transfer.findViewById(R.id.etAmount)).setText(amount);
        transfer.findViewById(R.id.bttnTransfer).performClick();
    }

    private static void confirmTransfer(TransferMoney transfer, String amount) {
        transfer(transfer, amount);
        // Transfer asks for confirmation in an AlertDialog, and only its positive button sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void transferMoneySendsToTheBeneficiary() throws Exception {
        TransferMoney transfer = openTransfer();
        transfer(transfer, "");
        assertEquals("Please enter amount", latestMessage());
        confirmTransfer(transfer, "200");
        // The screen finishes after a successful transfer, so waiting for isFinishing waits for
        // the answer.
        waitFor(transfer::isFinishing);
        assertEquals("Transfer of Rs 200.00 by IMPS successful", ShadowToast.getTextOfLatestToast());
        // DMR balance 500.00 - 200 = 300.00, both in preferences and on the server.
        assertEquals("300.00", prefs().getString("Balance2", null));
        assertEquals("300.00", serverValue(RETAILER_LOGIN, "balance2"));
    }

    @Test
    public void transferMoneyRefusesALowBalanceAndSendsNeft() throws Exception {
        TransferMoney transfer = openTransfer();
        // 600 exceeds the DMR balance of 500.00, so the server refuses it and the screen stays
        // open.
        confirmTransfer(transfer, "600");
        assertEquals("Insufficient DMR balance", waitForMessage());
        assertFalse(transfer.isFinishing());
        ((RadioButton) transfer.findViewById(R.id.rbNEFT)).setChecked(true);
        confirmTransfer(transfer, "100");
        waitFor(transfer::isFinishing);
        assertEquals("Transfer of Rs 100.00 by NEFT successful", ShadowToast.getTextOfLatestToast());
        // 500.00 - 100 = 400.00; rbNEFT changes the mode named in the message from IMPS to NEFT.
        assertEquals("400.00", serverValue(RETAILER_LOGIN, "balance2"));
    }

    private static void transferToMain(TransferWallet wallet, int position) {
        ((Spinner) wallet.findViewById(R.id.spAmount)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper; idling delivers them before
        // Add reads the chosen amount.
        shadowOf(Looper.getMainLooper()).idle();
        wallet.findViewById(R.id.bttnAdd).performClick();
        // bttnSubmit confirms in the dialog that Add opens; with PIN security on, a PIN dialog
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void transferWalletMovesEarningsToMain() throws Exception {
        TransferWallet wallet = open(TransferWallet.class);
        wallet.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please select Amount", latestMessage());
        transferToMain(wallet, 1);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("0000");
        pin.findViewById(R.id.bttnOK).performClick();
        assertEquals("Invalid PIN", waitForMessage());
        assertEquals("1000.00", serverValue(RETAILER_LOGIN, "balance"));
        // The right PIN, typed again in the same dialog: the answer's earnings show nothing moved before
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("1234");
        pin.findViewById(R.id.bttnOK).performClick();
        assertEquals("Transferred to main wallet", waitForMessage());
        // Spinner position 1 moves 100: main goes from 1000.00 to 1100.00 and earnings from 300.00
        // to 200.00, each shown as label, newline, rupee sign and amount.
        assertEquals("MAIN\n₹ 1100.00", text(wallet, R.id.tvMain));
        assertEquals("EARN\n₹ 200.00", text(wallet, R.id.tvDMR));
        assertEquals("1100.00", serverValue(RETAILER_LOGIN, "balance"));
    }

    @Test
    public void transferWalletWithoutPinAsksNoPinAndChecksTheEarnings() throws Exception {
        // Storing pinsecurity off before the screen opens removes the PIN step.
        prefs().edit().putString("pinsecurity", "off").commit();
        TransferWallet wallet = open(TransferWallet.class);
        // Position 3 asks for more than the earnings hold, so nothing moves.
        transferToMain(wallet, 3);
        assertEquals("Insufficient earning", waitForMessage());
        assertEquals("1000.00", serverValue(RETAILER_LOGIN, "balance"));
        // No PIN dialog: the confirmation alone sends the transfer
        transferToMain(wallet, 1);
        assertEquals("Transferred to main wallet", waitForMessage());
        // The latest dialog is the confirmation, not a PIN dialog, so it has no PIN field.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etRemarks2));
        assertEquals("1100.00", serverValue(RETAILER_LOGIN, "balance"));
    }

    // A request that fails ends the wait and says so
    private static void assertFailureShown() {
        assertEquals("Failed to fetch data!", waitForMessage());
        // The progress indicator must be hidden after a failure, or the screen would keep showing
        // a wait that never ends.
        assertFalse(progressShowing());
    }

    @Test
    public void failedRequestsEndTheWaitWithAMessage() throws Exception {
        Addmoney add = openAddmoney();
        Intent chooser = payWithUpi(add, R.id.upi100);
        // Going offline after the chooser has started makes only the credit request fail.
        goOffline();
        upiAnswers(add, chooser, "SUCCESS");
        assertFailureShown();
        // Requesting a payment again while offline fails the same way.
        add.findViewById(R.id.bttnAdd).performClick();
        assertFailureShown();

        // Resetting ApiConfig.baseUrl to the server's URL undoes goOffline, so the next screen can
        // load before going offline again.
        ApiConfig.baseUrl = server.baseUrl();
        SendMoney send = open(SendMoney.class);
        search(send, "9123456780");
        waitFor(() -> send.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE);
        goOffline();
        ((EditText) send.findViewById(R.id.etOTP)).setText("4455");
        send.findViewById(R.id.bttnSearch).performClick();
        assertFailureShown();
        // A fresh SendMoney searched while still offline fails the sender lookup too.
        search(open(SendMoney.class), "9876543210");
        assertFailureShown();

        ApiConfig.baseUrl = server.baseUrl();
        TransferMoney transfer = openTransfer();
        goOffline();
        confirmTransfer(transfer, "100");
        assertFailureShown();
        // A failed transfer keeps the screen open.
        assertFalse(transfer.isFinishing());

        prefs().edit().putString("pinsecurity", "off").commit();
        // With PIN security off, the confirmation alone sends the request, which then fails.
        transferToMain(open(TransferWallet.class), 1);
        assertFailureShown();
    }
}
