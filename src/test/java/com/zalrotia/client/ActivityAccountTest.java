package com.zalrotia.client;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountTest {

    private ActivityAccount open(String packages) {
        Intent intent = new Intent().putExtra("package", packages);
        return Robolectric.buildActivity(ActivityAccount.class, intent).setup().get();
    }

    @Test
    public void listsEveryValueOfEveryPackageAsARow() {
        ActivityAccount activity = open("[{\"name\":\"Gold\",\"days\":30},{\"name\":\"Proxy\"}]");
        LinearLayout rows = activity.findViewById(R.id.linearActivePackages);
        assertEquals(3, rows.getChildCount());
        assertEquals("Proxy", ((TextView) rows.getChildAt(2).findViewById(R.id.txtPackageName)).getText().toString());
    }
}
