/*
 * Robolectric tests for ActivityAccount, which gets a JSON array of packages in its "package"
 * extra and shows them as rows in the active packages container. open builds the screen with that
 * extra and runs it through setup, and rowCount counts the rows. The tests cover one row per value
 * of each package, no rows for empty or unparsable input, and the back image and client-area link
 * in normal and in television mode.
 */
package com.zalrotia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountTest {

    private static ActivityAccount open(String packages) {
        Intent intent = new Intent().putExtra("package", packages);
        // setup runs create, start and resume, so the views are built and filled before any
        // assertion reads them.
        return Robolectric.buildActivity(ActivityAccount.class, intent).setup().get();
    }

    private static int rowCount(ActivityAccount activity) {
        return ((LinearLayout) activity.findViewById(R.id.linearActivePackages)).getChildCount();
    }

    @Test
    public void listsEveryValueOfEveryPackageAsARowAndBackCloses() {
        ActivityAccount activity = open("[{\"name\":\"Gold\",\"days\":30},{\"name\":\"Proxy\"}]");
        LinearLayout rows = activity.findViewById(R.id.linearActivePackages);
        // Worked example: Gold has two values (name and days) and Proxy has one, so 2 + 1 gives
        // three rows, and the third row is Proxy's.
        assertEquals(3, rows.getChildCount());
        assertEquals("Proxy", ((TextView) rows.getChildAt(2).findViewById(R.id.txtPackageName)).getText().toString());
        // In normal mode the back image has no background; the television test below expects the
        // selector drawable instead.
        assertNull(activity.findViewById(R.id.imgBack).getBackground());

        Screens.click(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrBrokenPackageListGivesNoRows() {
        assertEquals(0, rowCount(open("[]")));
        // Text that is not JSON must not break creation; it gives the same empty container as
        // "[]".
        assertEquals(0, rowCount(open("not json")));
    }

    @Test
    public void clientAreaLinkOpensBrowserOrToastsWithoutOne() {
        Screens.assertLinkOpensPage(open("[]"), R.id.txt_order_history_extra_settings,
                "https://www.vpnvendor.example/billing/clientarea.php");
    }

    @Test
    public void onTelevisionLinkOpensNothingAndBackShowsFocus() {
        // Called before open, so the screen is already in television mode when it is created.
        Screens.television();
        ActivityAccount activity = open("[]");
        Screens.assertLinkDoesNothing(activity, R.id.txt_order_history_extra_settings);
        assertEquals(R.drawable.image_selector,
                shadowOf(activity.findViewById(R.id.imgBack).getBackground()).getCreatedFromResId());
    }
}
