package com.zalrotia.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.leaking.slideswitch.SlideSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppSettingsTest {

    private SharedPreferences sp;

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private ActivityAppSettings open() {
        return Robolectric.buildActivity(ActivityAppSettings.class).setup().get();
    }

    private static boolean on(ActivityAppSettings activity, int id) {
        return ((SlideSwitch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void switchesStartFromStoredValues() {
        sp.edit().putBoolean("auto_login", true).putBoolean("auto_start", false).commit();
        ActivityAppSettings activity = open();
        assertTrue(on(activity, R.id.switch_auto_login));
        assertFalse(on(activity, R.id.switch_auto_connect));
        assertFalse(on(activity, R.id.switch_auto_start));
    }
}
