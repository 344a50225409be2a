/*
 * Tests ActivityHelp's two contact labels and its manual setup link. installEmailApp registers an
 * activity in Robolectric's package manager that accepts a mailto ACTION_SENDTO, so the screen
 * finds an email handler; without that step it has none and shows a toast. The tests check the
 * chooser and its email intent, whose body joins the app version with the stored email, the toast
 * when no handler exists, and the link in normal and in television mode.
 */
package com.zalrotia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

    /**
     * The filter needs the DEFAULT category, since Android only resolves implicit activity intents
     * against filters that declare it, and the mailto scheme to match the intent's data.
     */
    private static void installEmailApp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    private static ActivityHelp open() {
        return Robolectric.buildActivity(ActivityHelp.class).setup().get();
    }

    @Test
    public void bothContactLabelsOpenSupportEmailChooserAndBackCloses() {
        installEmailApp();
        // Stored before the screen opens; the body's second part must equal it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putString("email", "ann@example.org").commit();
        ActivityHelp activity = open();
        for (int label : new int[]{R.id.txt_contact_zalrotia_team1, R.id.txt_contact_zalrotia_team2}) {
            Screens.click(activity, label);
            // The email intent comes wrapped in ACTION_CHOOSER, and the inner intent is read from
            // EXTRA_INTENT.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, email.getAction());
            assertEquals("mailto:support@vpnvendor.example", email.getDataString());
            // The body is the version, then " , ", then the stored email.
            assertEquals("Version 3.5.1 , ann@example.org", email.getStringExtra(Intent.EXTRA_TEXT));
        }
        Screens.click(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactWithoutEmailAppToasts() {
        ActivityHelp activity = open();
        Screens.click(activity, R.id.txt_contact_zalrotia_team1);
        // With no handler installed nothing is started, and a toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Email app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualSetupOpensPageOrToastsWithoutBrowser() {
        Screens.assertLinkOpensPage(open(), R.id.txt_manual_setup,
                "https://www.vpnvendor.example/billing/knowledgebase/34/set-up-the-vpn-connection-on-android-handsets.html");
    }

    @Test
    public void onTelevisionManualSetupOpensNothing() {
        Screens.television();
        Screens.assertLinkDoesNothing(open(), R.id.txt_manual_setup);
    }
}
