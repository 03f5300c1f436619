/*
 * Checks SelectOperator, which shows the operators for the type given in the rechargetype extra as
 * a grid and opens the matching recharge screen when one is tapped. open signs in, builds the
 * screen with that extra and waits for the grid adapter to fill, since the list arrives from the
 * server asynchronously. Tests then tap a position and read the started intent's target class and
 * extras.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.mobile.cdmsayurveda.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectOperatorTest extends AppTest {
    private SelectOperator open(String rechargetype) {
        signIn("retailer1", "pass123", "Retailer");
        Intent intent = new Intent(context(), SelectOperator.class).putExtra("rechargetype", rechargetype);
        SelectOperator screen = Robolectric.buildActivity(SelectOperator.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void tappingAnOperatorOpensItsBillScreen() {
        SelectOperator screen = open("Electricity");
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals("Select Electricity Operator", screen.getTitle().toString());
        // The server returns six electricity operators, so position 5 is the last one.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Electricity.class.getName(), next.getComponent().getClassName());
        assertEquals("Capital Power", next.getStringExtra("title"));
        assertEquals("BSES", next.getStringExtra("opcode"));
        // The image extra is the server's base URL followed by images/op.png.
        assertEquals(server.baseUrl() + "images/op.png", next.getStringExtra("image"));
    }

    @Test
    public void eachRechargeTypeOpensItsOwnScreen() {
        SelectOperator mobile = open("Mobile");
        assertEquals(3, ((GridView) mobile.findViewById(R.id.gridView)).getAdapter().getCount());
        ((GridView) mobile.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Mobile operators open Prepaid and DTH operators open DTH; opcode comes from the tapped
        // item, SB for the DTH at position 1.
        assertEquals(Prepaid.class.getName(), shadowOf(mobile).getNextStartedActivity().getComponent().getClassName());
        SelectOperator dth = open("DTH");
        ((GridView) dth.findViewById(R.id.gridView)).performItemClick(null, 1, 0);
        Intent next = shadowOf(dth).getNextStartedActivity();
        assertEquals(DTH.class.getName(), next.getComponent().getClassName());
        assertEquals("SB", next.getStringExtra("opcode"));
    }
}
