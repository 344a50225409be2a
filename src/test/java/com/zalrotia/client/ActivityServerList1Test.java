package com.zalrotia.client;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrotia.client.model.ServerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityServerList1Test {

    private static ServerItem server(String name, String tag, String load, String country) {
        ServerItem item = new ServerItem();
        item.server_name = name;
        item.server_tag = tag;
        item.server_attr2 = load;
        item.countryName = country;
        return item;
    }

    @Before
    public void setUp() {
        ActivityDashboard.myServer = new ArrayList<>(Arrays.asList(
                server("NL-1", "Amsterdam", "35", "Netherlands"),
                server("DE-1", "Berlin", "abc", "Germany"),
                server("NL-2", "Rotterdam", "5", "Netherlands")));
        ActivityDashboard.lolstring = "";
        ActivityDashboard.m_status = ActivityDashboard.Status.Disconnected;
    }

    private static ActivityServerList1 open(int tab) {
        Intent intent = new Intent().putExtra("currentTab", tab);
        return Robolectric.buildActivity(ActivityServerList1.class, intent).setup().get();
    }

    /** The shown text of each row that shows any, after a layout pass tall enough for all. */
    private static List<String> rows(ActivityServerList1 activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.txtTitle, R.id.txtViewFastest, R.id.txtViewCountryName,
                    R.id.txt_server_percent, R.id.txt_server_count}) {
                TextView text = recycler.getChildAt(i).findViewById(id);
                if (text != null && text.isShown() && text.length() > 0) {
                    row.append(row.length() > 0 ? " " : "").append(text.getText());
                }
            }
            if (row.length() > 0) rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void serverTabListsSections() {
        ActivityServerList1 activity = open(ActivityDashboard.TAB_VPN);
        assertEquals(Arrays.asList("Fastest", "Fastest Server", "Available Servers",
                "NL-1 65%", "DE-1", "NL-2 95%"), rows(activity, R.id.scroll_servers));
    }
}
