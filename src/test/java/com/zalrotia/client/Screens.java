package com.zalrotia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests set up alike: a TV, a phone with no browser, a tap on a link. */
final class Screens {

    private Screens() {
    }

    static void television() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Starting an activity that nothing handles now throws, as it does on a device. */
    static void noApps() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The link opens the page in a browser, and with no browser shows a toast instead. */
    static void assertLinkOpensPage(Activity activity, int link, String url) {
        click(activity, link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());

        noApps();
        click(activity, link);
        assertEquals("Please install browser on your phone", ShadowToast.getTextOfLatestToast());
    }

    static void assertLinkDoesNothing(Activity activity, int link) {
        click(activity, link);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
