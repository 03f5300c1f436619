/*
 * Checks MainActivity after a remembered sign-in. It fills the welcome news, balances, name, email
 * and slider from the server; its menu grid, action grid and shortcut views start the matching
 * activities; and it handles a failed load and a refused status. started reduces the next started
 * intent to a bare class name, so screens are compared as short strings.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
    /**
     * signIn overwrites the same preference keys, so a second openHome in one test replaces the
     * first user.
     */
    private MainActivity openHome(String username, String password, String usertype) {
        signIn(username, password, usertype);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next recorded start and strips everything up to the last dot, so .EditProfile
     * or a fully qualified name both become EditProfile; returns null when nothing was started.
     */
    private static String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /**
     * The news text starts with Welcome once the server has answered. Both balance views show
     * 1000.00 with the rupee sign, and the slider holds one child.
     */
    @Test
    public void homeShowsTheUserFromTheServer() {
        MainActivity main = openHome("retailer1", "pass123", "Retailer");
        waitFor(() -> text(main, R.id.tvNews).startsWith("Welcome"));
        assertEquals(Color.parseColor("#d32f2f"), ((TextView) main.findViewById(R.id.tvNews)).getCurrentTextColor());
        assertEquals("\u20B9 1000.00", text(main, R.id.rWallet));
        assertEquals("\u20B9 1000.00", text(main, R.id.rechargeBalance));
        assertEquals("Ravi Kumar", text(main, R.id.tvName));
        assertEquals("ravi@example.com", text(main, R.id.tvSubtitle));
        assertEquals(1, ((SliderView) main.findViewById(R.id.imageSlider)).getChildCount());
    }

    /**
     * Menu position 3 opens SelectOperator with rechargetype Electricity, 11 opens Addmoney and 8
     * opens AEPS. Position 9 only shows a Coming soon toast and starts nothing.
     */
    @Test
    public void menuGridOpensItsScreens() {
        MainActivity main = openHome("retailer1", "pass123", "Retailer");
        GridView menu = main.findViewById(R.id.grid_view_image_text);
        menu.performItemClick(null, 3, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectOperator.class.getName(), intent.getComponent().getClassName());
        assertEquals("Electricity", intent.getStringExtra("rechargetype"));
        menu.performItemClick(null, 11, 0);
        assertEquals("Addmoney", started(main));
        menu.performItemClick(null, 8, 0);
        assertEquals("AEPS", started(main));
        menu.performItemClick(null, 9, 0);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(main));
    }

    /**
     * The second grid follows Usertype: a Retailer gets 4 actions and a Distributor 9. For a
     * Distributor, position 0 opens Adduser and position 4 opens Rechargehistory.
     */
    @Test
    public void actionGridFollowsTheUsertype() {
        GridView retailer = openHome("retailer1", "pass123", "Retailer").findViewById(R.id.grid_view_image_text1);
        assertEquals(4, retailer.getAdapter().getCount());
        MainActivity main = openHome("dist1", "pass456", "Distributor");
        GridView distributor = main.findViewById(R.id.grid_view_image_text1);
        assertEquals(9, distributor.getAdapter().getCount());
        distributor.performItemClick(null, 0, 0);
        assertEquals("Adduser", started(main));
        distributor.performItemClick(null, 4, 0);
        assertEquals("Rechargehistory", started(main));
    }

    @Test
    public void homeViewsOpenTheirScreens() {
        MainActivity main = openHome("retailer1", "pass123", "Retailer");
        // views and screens are parallel arrays, where entry i of one pairs with entry i of the
        // other, so both must change together.
        int[] views = {R.id.ll_bt_profile, R.id.Passbook, R.id.ScanAndPay, R.id.add_money, R.id.DMT, R.id.transfer_wallet};
        String[] screens = {"EditProfile", "AccountReport", "ScanToPay", "Addmoney", "SendMoney", "TransferWallet"};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i], started(main));
        }
    }

    /**
     * After an offline load fails, the window flags masked with FLAG_NOT_TOUCHABLE must give 0 so
     * touches are accepted, and pBar3 must be gone.
     */
    @Test
    public void failedLoadLeavesTheScreenUsable() {
        signIn("retailer1", "pass123", "Retailer");
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, main.findViewById(R.id.pBar3).getVisibility());
    }

    /**
     * A wrong stored password makes the status check fail. The screen then shows Logout
     * successfully, starts Login and removes Username from MyPrefs.
     */
    @Test
    public void failedStatusSignsOut() {
        MainActivity main = openHome("retailer1", "changed", "Retailer");
        waitFor(() -> "Logout successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login", started(main));
        assertFalse(prefs().contains("Username"));
    }
}
