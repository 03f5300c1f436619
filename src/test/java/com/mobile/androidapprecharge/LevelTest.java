/*
 * Exercises SingleLevelReport's member grid and, separately, LevelAdapter. openLevel launches the
 * report for level 1 with a Users extra, which changes which members come back, and waits for the
 * grid's adapter. rows turns each laid-out cell into its name, username, join date and the
 * resource name of its status picture, so a filter is checked by comparing whole row lists in
 * order. Further tests cover calling and WhatsApp from a row, the CALL_PHONE permission, empty and
 * failed loads, and LevelAdapter used on its own.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A tall screen, so that the grid lays out every row
@Config(qualifiers = "h2000dp")
public class LevelTest extends AppTest {
    /**
     * Set by openLevel and read by rows and filter.
     */
    private SingleLevelReport report;
    private GridView grid;

    private void openLevel(String users) {
        signIn("retailer1", "pass123", "Retailer");
        Intent intent = new Intent(context(), SingleLevelReport.class).putExtra("level", "1").putExtra("Users", users);
        report = Robolectric.buildActivity(SingleLevelReport.class, intent).setup().get();
        grid = report.findViewById(R.id.gridView);
        // Only the adapter is awaited, so the grid may still be empty here, and tests then wait
        // for children as well.
        waitFor(() -> grid.getAdapter() != null);
    }

    // Each shown row as "name username date picture"
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView status = grid.getChildAt(i).findViewById(R.id.grid_item_image_status);
            rows.add(text(grid.getChildAt(i), R.id.etName) + " " + text(grid.getChildAt(i), R.id.etUsername) + " "
                    + text(grid.getChildAt(i), R.id.dateOfJoin) + " "
                    + context().getResources().getResourceEntryName(shadowOf(status.getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void filter(int button, String... expected) {
        report.findViewById(button).performClick();
        // Polls until the grid shows exactly the expected rows in this order; with none given, it
        // waits for an empty grid.
        waitFor(() -> rows().equals(List.of(expected)));
    }

    /**
     * With CALL_PHONE granted before start, Users 1 shows four members. Red keeps the two red
     * pictures and Green the two green ones. Under Green, row 1 is Meena Joshi, whose number
     * 9800000005 is dialled directly and sent to WhatsApp with a + in front. All restores the
     * original four in order.
     */
    @Test
    public void levelUsersShowFilterCallAndWhatsApp() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CALL_PHONE);
        openLevel("1");
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("Level 1", report.getTitle().toString());
        assertEquals(List.of("Anil Verma member1 11-02-2023 greenmale", "Sunita Rao member2 12-15-2023 redfemale",
                "Meena Joshi member3 01-20-2024 greenfemale", "Karan Mehta member4 02-05-2024 redmale"), rows());
        filter(R.id.buttonRed, "Sunita Rao member2 12-15-2023 redfemale", "Karan Mehta member4 02-05-2024 redmale");
        filter(R.id.buttonGreen, "Anil Verma member1 11-02-2023 greenmale", "Meena Joshi member3 01-20-2024 greenfemale");
        grid.getChildAt(1).findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000005", call.getDataString());
        grid.getChildAt(1).findViewById(R.id.imgWhatsapp).performClick();
        Intent chat = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://api.whatsapp.com/send?phone=+9800000005", chat.getDataString());
        filter(R.id.buttonAll, "Anil Verma member1 11-02-2023 greenmale", "Sunita Rao member2 12-15-2023 redfemale",
                "Meena Joshi member3 01-20-2024 greenfemale", "Karan Mehta member4 02-05-2024 redmale");
    }

    /**
     * Without the permission, the report requests CALL_PHONE while starting. Earlier recorded
     * starts are cleared, so the final null check sees only what the call button does.
     */
    @Test
    public void callWithoutPermissionDialsNothing() {
        openLevel("2");
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(List.of(Manifest.permission.CALL_PHONE),
                List.of(shadowOf(report).getLastRequestedPermission().requestedPermissions));
        assertEquals(List.of("Ravi Kumar retailer1 05-01-2023 greenmale"), rows());
        shadowOf(report).clearNextStartedActivities();
        grid.getChildAt(0).findViewById(R.id.imgCall).performClick();
        assertEquals("You don't assign permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    /**
     * Users 3 returns no members. After Green, the wait ends when the progress bar is gone, and
     * the grid then has no children.
     */
    @Test
    public void filterOnALevelWithoutUsersShowsNone() {
        openLevel("3");
        report.findViewById(R.id.buttonGreen).performClick();
        waitFor(() -> report.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, grid.getChildCount());
    }

    /**
     * LevelAdapter runs in a plain Activity with two rows, Level 1 with 4 users and Level 2 with
     * 0. getView for position 0, given row 1's view to reuse, must rebind it to Level 1's texts,
     * and setItems with only Level 2 shrinks the list to one row.
     */
    @Test
    public void levelRowsShowLevelAndUserCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AreaModel> levels = new ArrayList<>();
        for (String[] l : new String[][]{{"Level 1", "4"}, {"Level 2", "0"}}) {
            AreaModel m = new AreaModel();
            m.setLevel(l[0]);
            m.setTotalUsers(l[1]);
            levels.add(m);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new LevelAdapter(activity, R.layout.level_row, levels));
        activity.setContentView(list);
        // Setting the content view lets the ListView lay out, and the wait runs the looper until
        // both children exist.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Level 2", text(list.getChildAt(1), R.id.level));
        assertEquals("0", text(list.getChildAt(1), R.id.totalUser));
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals("Level 1", text(reused, R.id.level));
        assertEquals("4", text(reused, R.id.totalUser));
        ((LevelAdapter) list.getAdapter()).setItems(new ArrayList<>(levels.subList(1, 2)));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Level 2", text(list.getChildAt(0), R.id.level));
    }

    /**
     * Offline, pressing Red before any list has arrived ends with the failed-fetch toast. Green
     * pressed afterwards must leave the progress bar gone, checked at once without waiting.
     */
    @Test
    public void filtersWaitForTheList() {
        signIn("retailer1", "pass123", "Retailer");
        goOffline();
        Intent intent = new Intent(context(), SingleLevelReport.class).putExtra("level", "1").putExtra("Users", "1");
        report = Robolectric.buildActivity(SingleLevelReport.class, intent).setup().get();
        report.findViewById(R.id.buttonRed).performClick();
        waitFor(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast()));
        report.findViewById(R.id.buttonGreen).performClick();
        assertEquals(View.GONE, report.findViewById(R.id.progressBar).getVisibility());
    }
}
