/*
 * Drives the Electricity payment screen for several operator codes. open signs retailer1 in and
 * launches the screen with the title, image and opcode extras. fetch types a number and waits for
 * the bill, and pay goes through the confirm dialog and, when a PIN is given, the PIN dialog. Form
 * checks show their message at once and are read with latestMessage, while server answers are
 * awaited. After a payment the balance is read from the server's login answer.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ElectricityTest extends AppTest {
    /**
     * Each open replaces this, so helpers always act on the screen opened last.
     */
    private Electricity screen;

    // Opens the screen as SelectOperator does for the operator
    private void open(String opcode) {
        // signIn writes only its own keys, so a pinsecurity value committed before open stays in
        // place.
        signIn("retailer1", "pass123", "Retailer");
        Intent intent = new Intent(context(), Electricity.class).putExtra("title", "Power " + opcode)
                .putExtra("image", server.baseUrl() + "images/op.png").putExtra("opcode", opcode);
        screen = Robolectric.buildActivity(Electricity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * For bill operators the recharge button becomes visible once a bill arrives, so it serves as
     * the signal; a number with no bill would time out here.
     */
    private void fetch(String number) {
        type(R.id.etMobile, number);
        screen.findViewById(R.id.bttnFetch).performClick();
        waitFor(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    // Pays through the confirm dialog and, when given, the PIN dialog; returns the server's message
    private String pay(String pin) {
        screen.findViewById(R.id.bttnRecharge).performClick();
        // bttnSubmit confirms the payment; with PIN security on, the PIN dialog is then the latest
        // dialog.
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.bttnSubmit);
        // null means no PIN dialog is expected, as when pinsecurity is off.
        if (pin != null) {
            AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
            click(pinDialog, R.id.bttnOK);
        }
        return waitForMessage();
    }

    /**
     * BSES number 1001001 has a bill of 845.50 for Ravi Kumar, and paying it takes the balance
     * from 1000.00 to 154.50 (1000.00 − 845.50). Afterwards the screen shows fetch again with the
     * bill details hidden, and a second number shows a bill date line too.
     */
    @Test
    public void fetchAndPayABill() throws Exception {
        open("BSES");
        fetch("1001001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.liBilldetails).getVisibility());
        assertEquals("Ravi Kumar", text(R.id.tvBillname));
        assertEquals("\u20B9 845.50", text(R.id.tvBillamount));
        assertEquals("Bill No: BL-5501", text(R.id.tvBillno));
        assertEquals("Due Date: 04-20-2024", text(R.id.tvBillduedate));

        assertEquals("Recharge successful of Rs 845.50 to 1001001", pay("1234"));
        assertEquals("154.50", serverValue(RETAILER_LOGIN, "balance"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bttnFetch).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.liBilldetails).getVisibility());
        fetch("1001002");
        assertEquals("Bill No: BL-5505", text(R.id.tvBillno));
        assertEquals("Bill Date: 05-01-2024", text(R.id.tvBilldate));
    }

    /**
     * An empty number is refused synchronously, so latestMessage reads it at once; 5555555 is sent
     * to the server, which finds no bill.
     */
    @Test
    public void fetchRefusesAnEmptyOrUnknownNumber() {
        open("BSES");
        screen.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Please enter number", latestMessage());
        type(R.id.etMobile, "5555555");
        screen.findViewById(R.id.bttnFetch).performClick();
        assertEquals("No bill found for this number", waitForMessage());
    }

    /**
     * TPL needs its subdivision field, here a city, filled before fetching. A wrong PIN is
     * refused, then the right one meets Insufficient balance, and the balance stays at 1000.00, so
     * neither attempt charged anything.
     */
    @Test
    public void serverRefusesAWrongPinAndALowBalance() throws Exception {
        open("TPL");
        type(R.id.etSubdivisioncode, "AHD");
        fetch("4004004");
        assertEquals("Invalid PIN", pay("9999"));
        assertEquals("Insufficient balance", pay("1234"));
        assertEquals("1000.00", serverValue(RETAILER_LOGIN, "balance"));
    }

    /**
     * CES hides the fetch button and is paid with a typed amount. Pinsecurity is off, so there is
     * no PIN dialog. Paying 100 is reported as Rs 100.00 and leaves 1000.00 − 100 = 900.00.
     */
    @Test
    public void amountOperatorsPayWithoutABillAndPinOff() throws Exception {
        prefs().edit().putString("pinsecurity", "off").commit();
        open("CES");
        assertEquals(View.GONE, screen.findViewById(R.id.bttnFetch).getVisibility());
        type(R.id.etMobile, "7007007");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter amount", latestMessage());
        type(R.id.etAmount, "100");
        assertEquals("Recharge successful of Rs 100.00 to 7007007", pay(null));
        assertEquals("900.00", serverValue(RETAILER_LOGIN, "balance"));
    }

    /**
     * MSEDC shows the billing unit field; its checks run in order, billing unit first and the
     * procesing cycle next.
     */
    @Test
    public void billingUnitOperatorAsksItsFields() {
        open("MSEDC");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etBillingUnit).getVisibility());
        fetch("2002002");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter billing unit", latestMessage());
        type(R.id.etBillingUnit, "4521");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter procesing cycle", latestMessage());
    }

    /**
     * JHAR requires a subdivision, picked from a list of 3. Typing sou leaves one entry, and
     * choosing it and pressing the positive button writes its code SD02 into the field.
     */
    @Test
    public void subdivisionIsPickedFromTheSearchableList() {
        open("JHAR");
        fetch("3003003");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please select subdivision code", latestMessage());

        screen.findViewById(R.id.imgSubdivisioncode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search)).setText("sou");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row view comes straight from the adapter, so no layout pass is needed before its
        // llContainer is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llContainer).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button queued before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SD02", text(R.id.etSubdivisioncode));
    }

    /**
     * For TPL the same field is labelled City, and the picker lists cities, with Agra at position
     * 2.
     */
    @Test
    public void cityOperatorPicksFromTheCityList() {
        open("TPL");
        assertEquals("City", ((EditText) screen.findViewById(R.id.etSubdivisioncode)).getHint().toString());
        screen.findViewById(R.id.imgSubdivisioncode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        assertEquals("Agra", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * Both an offline fetch and an offline payment must end with Failed to fetch data! and no
     * progress dialog left. The second open replaces the screen, and pay(null) works because
     * pinsecurity is off.
     */
    @Test
    public void failedFetchOrPaymentEndsTheWaitWithAMessage() {
        prefs().edit().putString("pinsecurity", "off").commit();
        open("BSES");
        goOffline();
        type(R.id.etMobile, "1001001");
        screen.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Failed to fetch data!", waitForMessage());
        assertFalse(progressShowing());
        open("CES");
        type(R.id.etMobile, "7007007");
        type(R.id.etAmount, "100");
        assertEquals("Failed to fetch data!", pay(null));
        assertFalse(progressShowing());
    }

    /**
     * The stored password is changed after the screen opens, so the subdivision request returns no
     * entries. Searching that empty list must still work and show 0 rows.
     */
    @Test
    public void anEmptySubdivisionListCanBeSearched() {
        open("JHAR");
        prefs().edit().putString("Password", "changed").commit();
        screen.findViewById(R.id.imgSubdivisioncode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) picker.findViewById(R.id.search)).setText("sou");
        assertEquals(0, ((ListView) picker.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
