/*
 * Opens the game from the options menu after a normal launch and checks that each Drive click
 * lowers the tank image one step down to empty and that Purchase starts FlutterWavePayment.
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.quametro.dbt.R;

import org.junit.Test;

public class GameTest extends AppTestBase {

    @Test
    public void menuOpensTheGameWhereDriveEmptiesTheTankAndPurchaseOpensPayment() throws Exception {
        serve("/" + today + ".json", TipsScreenTest.FREE_WON);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.game);
        idle();

        ImageView tank = activity.findViewById(R.id.gas_tank);
        int[] images = {R.drawable.gas_tank_0, R.drawable.gas_tank_1, R.drawable.gas_tank_2, R.drawable.gas_tank_3};
        assertEquals(R.drawable.gas_tank_4, shadowOf(tank.getDrawable()).getCreatedFromResId());
        // Five clicks expect images 3, 2, 1, 0 and 0: the tank starts at 4 and the last click
        // finds it empty, which Math.max maps to index 0; idleFor lets the rebind scheduled by the
        // level change run.
        for (int level = 3; level >= -1; level--) {
            activity.findViewById(R.id.drive_button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(images[Math.max(level, 0)], shadowOf(tank.getDrawable()).getCreatedFromResId());
        }

        activity.findViewById(R.id.purchase_button).performClick();
        assertEquals(FlutterWavePayment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
