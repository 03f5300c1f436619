/*
 * Drives the bank names screen (BankList) and the bank details screen (BankDetalisList) against
 * the test's server. Each test signs a user into MyPrefs, builds the activity, waits for its list
 * to load, then clicks row buttons and dialog buttons as a user would. Form refusals and server
 * answers both arrive as message dialogs, which waitForMessage awaits. Where a list changes, the
 * test reads the refreshed rows instead of asking the server.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 13 and 14: the bank names list and the bank details list, with edit and delete
public class BankTest extends AppTest {
    /**
     * setup runs create, start and resume, but the rows load asynchronously, so the main looper is
     * spun until the adapter holds exactly rows items. With rows 0 the wait can end at once,
     * before any load finishes, so such callers also wait for the screen's toast.
     */
    private static ListView open(Class<? extends android.app.Activity> screen, int rows) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * ListView makes child views only on layout, and populateItems forces that so getChildAt finds
     * them. Child indexes equal adapter positions only while the list is scrolled to the top.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns whatever AlertDialog was recorded last, so the click must open its dialog
     * synchronously; otherwise an older dialog comes back.
     */
    private static AlertDialog click(View row, int button) {
        row.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Confirms "Are you sure?" and returns the server's message
    private static String confirmDelete(View row) {
        AlertDialog sure = click(row, R.id.bttnDelete);
        assertEquals("Are you sure?", shadowOf(sure).getTitle().toString());
        // The positive button sends the delete. The confirmation is the latest dialog when
        // waitForMessage starts, so it can never count as the answer.
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return waitForMessage();
    }

    // Opens a bank details row's edit dialog and waits for its bank spinner to be filled
    private static AlertDialog editDetails(ListView list, int position) {
        AlertDialog edit = click(row(list, position), R.id.bttnEdit);
        // The edit dialog requests the banks for its spinner, and the adapter is null until they
        // arrive, so any selection made earlier would have nothing to select.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spBanks)).getAdapter() != null);
        return edit;
    }

    /**
     * Closes the latest dialog, expected to be the message dialog, through its buttonOk.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
    }

    /**
     * A distributor sees three bank names. Renaming row 1 from National Bank to Union Bank and
     * then deleting row 0 leaves two rows, with Union Bank moved up to position 0 and City
     * Cooperative Bank after it.
     */
    @Test
    public void bankNamesAreRenamedAndDeleted() {
        signIn("dist1", "pass456", "Distributor");
        ListView list = open(BankList.class, 3);
        assertEquals("National Bank", text(row(list, 1), R.id.tvName));
        AlertDialog edit = click(row(list, 1), R.id.bttnEdit);
        // text takes a View, so the dialog's decor view is passed as the root to search.
        assertEquals("National Bank", text(edit.getWindow().getDecorView(), R.id.etName));
        ((EditText) edit.findViewById(R.id.etName)).setText("Union Bank");
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Bank updated successfully", waitForMessage());
        ok();
        // The new name reaches the list asynchronously, so the row is polled instead of read once.
        waitFor(() -> text(row(list, 1), R.id.tvName).equals("Union Bank"));

        assertEquals("Bank deleted successfully", confirmDelete(row(list, 0)));
        ok();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Union Bank", text(row(list, 0), R.id.tvName));
        assertEquals("City Cooperative Bank", text(row(list, 1), R.id.tvName));
    }

    /**
     * Row 1 of retailer1's two detail rows holds National Bank, Current, 567800002222 and Camp
     * Branch. The edit is made by spinner positions: bank 3 ends up as City Cooperative Bank and
     * type 2 as Saving, so these indexes depend on the spinners' item order.
     */
    @Test
    public void bankDetailsAreEditedAndDeleted() {
        signIn("retailer1", "pass123", "Retailer");
        ListView list = open(BankDetalisList.class, 2);
        assertEquals("National Bank", text(row(list, 1), R.id.tvBank));
        AlertDialog edit = editDetails(list, 1);
        Spinner banks = edit.findViewById(R.id.spBanks), types = edit.findViewById(R.id.spAccountType);
        assertEquals("National Bank", banks.getSelectedItem());
        assertEquals("Current", types.getSelectedItem());
        assertEquals("567800002222", text(edit.getWindow().getDecorView(), R.id.etAccountNo));
        assertEquals("Camp Branch", text(edit.getWindow().getDecorView(), R.id.etBranch));
        // Position 0 is not a bank: the refusal test gets Please select bank for it, so real banks
        // start at 1.
        banks.setSelection(3);
        types.setSelection(2);
        ((EditText) edit.findViewById(R.id.etBranch)).setText("MG Road");
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Bank details updated successfully", waitForMessage());
        ok();
        waitFor(() -> text(row(list, 1), R.id.tvBank).equals("City Cooperative Bank"));
        assertEquals("Saving", text(row(list, 1), R.id.tvAccountType));
        assertEquals("MG Road", text(row(list, 1), R.id.tvBranch));
        // The account number was not edited and must come through the update unchanged.
        assertEquals("567800002222", text(row(list, 1), R.id.tvAccountNo));

        assertEquals("Bank details deleted successfully", confirmDelete(row(list, 0)));
        ok();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("City Cooperative Bank", text(row(list, 0), R.id.tvBank));
    }

    /**
     * Blank input is refused with the edit dialog still open behind the message. A single space
     * counts as no bank name, and bank spinner position 0 counts as no bank.
     */
    @Test
    public void refusedEditsKeepTheDialogAndTheList() {
        signIn("retailer1", "pass123", "Retailer");
        ListView names = open(BankList.class, 3);
        AlertDialog edit = click(row(names, 0), R.id.bttnEdit);
        ((EditText) edit.findViewById(R.id.etName)).setText(" ");
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Please enter bank name", waitForMessage());
        assertTrue(edit.isShowing());
        ok();

        ListView details = open(BankDetalisList.class, 2);
        AlertDialog editDetails = editDetails(details, 0);
        ((Spinner) editDetails.findViewById(R.id.spBanks)).setSelection(0);
        editDetails.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Please select bank", waitForMessage());
        assertTrue(editDetails.isShowing());
    }

    /**
     * With a wrong password retailer1 gets no detail rows and the No record(s) found toast.
     * Pointed at a dead port, the names list gets Failed to fetch data! instead.
     */
    @Test
    public void listsTellOfNoRecordsAndFailures() {
        signIn("retailer1", "wrong", "Retailer");
        open(BankDetalisList.class, 0);
        waitFor(() -> "No record(s) found".equals(ShadowToast.getTextOfLatestToast()));
        goOffline();
        open(BankList.class, 0);
        waitFor(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * retailer2's password holds & and +, which have meanings inside a query string. Every list
     * load, update and delete must still be accepted, so the password has to reach the server
     * unchanged. No ok() is pressed between steps, because each waitForMessage waits for a newer
     * dialog than the last.
     */
    @Test
    public void aPasswordWithReservedCharactersSignsEveryBankCall() {
        signIn("retailer2", "pa&ss+7", "Retailer");
        ListView names = open(BankList.class, 3);
        AlertDialog edit = click(row(names, 2), R.id.bttnEdit);
        ((EditText) edit.findViewById(R.id.etName)).setText("City Bank");
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Bank updated successfully", waitForMessage());
        assertEquals("Bank deleted successfully", confirmDelete(row(names, 1)));

        ListView details = open(BankDetalisList.class, 1);
        AlertDialog editDetails = editDetails(details, 0);
        // retailer2 has a single detail row, with State Bank preselected; an update that changes
        // nothing must still be accepted.
        assertEquals("State Bank", ((Spinner) editDetails.findViewById(R.id.spBanks)).getSelectedItem());
        editDetails.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Bank details updated successfully", waitForMessage());
        assertEquals("Bank details deleted successfully", confirmDelete(row(details, 0)));
    }

    // A request that fails ends the wait and says so
    private static void assertFailureShown(String message) {
        assertEquals("Failed to fetch data!", message);
        // progressShowing finds any shown dialog with progress_text, so a progress dialog left
        // open after the failure fails here.
        assertFalse(progressShowing());
    }

    /**
     * Each list loads while online, then goOffline makes every later call fail. On names, update
     * and delete each fail. On details, merely opening the edit dialog fails, because it requests
     * the bank spinner; the update and delete after it fail as well. baseUrl is restored between
     * screens so the details list can load.
     */
    @Test
    public void failedEditsAndDeletesEndTheWaitWithAMessage() {
        signIn("retailer1", "pass123", "Retailer");
        ListView names = open(BankList.class, 3);
        goOffline();
        click(row(names, 0), R.id.bttnEdit).findViewById(R.id.bttnUpdate).performClick();
        assertFailureShown(waitForMessage());
        assertFailureShown(confirmDelete(row(names, 0)));

        ApiConfig.baseUrl = server.baseUrl();
        ListView details = open(BankDetalisList.class, 2);
        goOffline();
        // This click itself makes a request, so its failure message comes before any update is
        // pressed.
        AlertDialog edit = click(row(details, 0), R.id.bttnEdit);
        assertFailureShown(waitForMessage());
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertFailureShown(waitForMessage());
        assertFailureShown(confirmDelete(row(details, 0)));
    }

    /**
     * The adapters are fed directly. One bank named Solo Bank yields one row, and an empty list
     * for the details adapter yields a count of 0, so getCount follows the last list given rather
     * than the first load.
     */
    @Test
    public void adaptersCountTheListTheyAreGiven() {
        signIn("retailer1", "pass123", "Retailer");
        ListView names = open(BankList.class, 3);
        BankAccount bank = new BankAccount();
        bank.setName("Solo Bank");
        ((BankListAdapter) names.getAdapter()).updateItems(new ArrayList<>(List.of(bank)));
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("Solo Bank", text(row(names, 0), R.id.tvName));
        ListView details = open(BankDetalisList.class, 2);
        ((BankAccountAdapter) details.getAdapter()).setBankAccounts(new ArrayList<>());
        assertEquals(0, details.getAdapter().getCount());
    }
}
