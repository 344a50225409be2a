/*
 * Tests ActivityAppSettings against the stores it changes: the "user_info" shared preferences,
 * setting.xml in the files directory and a "login" file in the cache directory. setUp resolves
 * these from the application, storeEverything fills each with a non-default value, and
 * assertCleared checks that each one is reset and that the switches on screen went off. answer
 * taps a label, checks the confirm dialog's text, presses one of its buttons and drains the main
 * looper. The tests cover switches loaded from prefs, instant storing on a flip or a label tap,
 * restore defaults with cancel and then confirm, remove data with RESULT_OK, and RESULT_CANCELED
 * on any other exit.
 */
package com.zalrotia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.leaking.slideswitch.SlideSwitch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppSettingsTest {

    /**
     * The keys and switch ids are paired by index, so both arrays must keep the same length and
     * order for the loops over them.
     */
    private static final String[] SWITCH_KEYS = {"auto_login", "auto_connect", "auto_start"};
    private static final int[] SWITCHES = {R.id.switch_auto_login, R.id.switch_auto_connect, R.id.switch_auto_start};

    private SharedPreferences sp;
    private File settingFile;
    private File loginFile;

    @Before
    public void setUp() {
        // The screen uses this same application under Robolectric, so what is written here is what
        // it reads and clears.
        Context app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settingFile = new File(app.getFilesDir(), "setting.xml");
        // The login file sits in the cache directory and setting.xml in the files directory; both
        // must be gone after a confirmed reset.
        loginFile = new File(app.getCacheDir(), "login");
    }

    private ActivityAppSettings open() {
        return Robolectric.buildActivity(ActivityAppSettings.class).setup().get();
    }

    private static boolean on(ActivityAppSettings activity, int id) {
        return ((SlideSwitch) activity.findViewById(id)).isChecked();
    }

    /** Stored login, switches all on, setting.xml and a cached login with content. */
    private void storeEverything() throws IOException {
        // Every value differs from its reset state (false or ""), so assertCleared can only pass
        // if the screen really wrote or deleted it.
        SharedPreferences.Editor edit = sp.edit().putBoolean("checked", true).putString("email", "ann@example.org")
                .putString("password", "secret").putString("last_server", "NL-1");
        for (String key : SWITCH_KEYS) edit.putBoolean(key, true);
        edit.commit();
        // Creates setting.xml empty; the tests only check whether it exists.
        new FileWriter(settingFile).close();
        // try-with-resources closes the writer, so the content is on disk before the screen opens.
        try (FileWriter writer = new FileWriter(loginFile)) {
            writer.write("token");
        }
    }

    private void assertCleared(ActivityAppSettings activity) {
        assertFalse(settingFile.exists());
        // Each default is the opposite of the expected result: checked read with default true must
        // still give false, so a missing key would fail the check rather than pass.
        assertFalse(sp.getBoolean("checked", true));
        // The default is null but "" is expected, so the screen must write empty strings, not
        // remove the keys.
        assertEquals("", sp.getString("email", null));
        assertEquals("", sp.getString("password", null));
        assertEquals("", sp.getString("last_server", null));
        for (int i = 0; i < SWITCHES.length; i++) {
            assertFalse(sp.getBoolean(SWITCH_KEYS[i], true));
            // Checks both the stored flag and the switch on screen, so the view must be refreshed
            // as well as the pref.
            assertFalse(on(activity, SWITCHES[i]));
        }
    }

    private static void answer(ActivityAppSettings activity, int label, String message, int button) {
        Screens.click(activity, label);
        // Takes the last dialog Robolectric recorded, so the label tap must have opened one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Drains work posted by the button click, so the prefs and files are changed before the
        // assertions run.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void switchesStartFromStoredValues() {
        // auto_connect is never stored and must show off, so a missing key means off.
        sp.edit().putBoolean("auto_login", true).putBoolean("auto_start", false).commit();
        ActivityAppSettings activity = open();
        assertTrue(on(activity, R.id.switch_auto_login));
        assertFalse(on(activity, R.id.switch_auto_connect));
        assertFalse(on(activity, R.id.switch_auto_start));
    }

    @Test
    public void flippingSwitchOrTappingItsLabelStoresAtOnce() {
        ActivityAppSettings activity = open();
        // Nothing is stored at first, so the first tap turns it on and the second turns it off;
        // each state is saved at once, without leaving the screen.
        Screens.click(activity, R.id.switch_auto_connect);
        assertTrue(sp.getBoolean("auto_connect", false));
        Screens.click(activity, R.id.switch_auto_connect);
        assertFalse(sp.getBoolean("auto_connect", true));

        for (int i = 0; i < SWITCHES.length; i++) {
            // The label ids are in the same order as SWITCHES, so tapping label i must toggle
            // switch i and its key.
            Screens.click(activity, new int[]{R.id.txt_auto_login, R.id.txt_auto_connect, R.id.txt_auto_start}[i]);
            assertTrue(on(activity, SWITCHES[i]));
            assertTrue(sp.getBoolean(SWITCH_KEYS[i], false));
        }
        // A second tap on a label toggles its switch back off and stores false.
        Screens.click(activity, R.id.txt_auto_start);
        assertFalse(on(activity, R.id.switch_auto_start));
        assertFalse(sp.getBoolean("auto_start", true));
    }

    @Test
    public void restoreDefaultsAsksThenClearsEverything() throws IOException {
        storeEverything();
        ActivityAppSettings activity = open();
        String question = "Would you like to restore to default settings?";
        // Cancel must leave the file, the stored email and the switches as they were.
        answer(activity, R.id.txt_restore_default_setting, question, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settingFile.exists());
        assertEquals("ann@example.org", sp.getString("email", null));
        assertTrue(on(activity, R.id.switch_auto_login));

        answer(activity, R.id.txt_restore_default_setting, question, DialogInterface.BUTTON_POSITIVE);
        assertCleared(activity);
        // Confirming also deletes the cached login, but restore defaults keeps the screen open,
        // unlike remove application data.
        assertFalse(loginFile.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removeApplicationDataClearsThenReturnsOk() throws IOException {
        storeEverything();
        ActivityAppSettings activity = open();
        answer(activity, R.id.txt_remove_application_data,
                "Warning! You are about to delete all the saved by ExampleVPN app on your device. Do you want to proceed?",
                DialogInterface.BUTTON_POSITIVE);
        assertCleared(activity);
        assertFalse(loginFile.exists());
        // Remove data clears the same stores and then closes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingOtherwiseReturnsCanceled() {
        ActivityAppSettings activity = open();
        Screens.click(activity, R.id.txt_remove_application_data);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        Screens.click(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
        // Leaving with back after a declined removal reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
