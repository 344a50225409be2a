/*
 * Tests ActivityServerList1 over six fixed servers placed in ActivityDashboard.myServer; setUp
 * also resets the other static dashboard fields, since the screen reads and writes them and they
 * outlive each test. Rows are read by forcing a tall layout of a RecyclerView and joining the
 * visible texts of known views, so a row reads like "NL-1 65% free". pick, star and answer perform
 * taps and dialog choices and then drain the main looper. The tests then check
 * ActivityDashboard.lolstring, DISCONNECT_VPN_SERVERLIST, favourites stored under keys like
 * "0_NL-1" and the saved SELECTED_TAB. The cases cover sections, load badges, grouping by country,
 * favourites, search, switching while connected, the two-favourites rule, television paging and
 * the network check.
 */
package com.zalrotia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotia.client.model.ServerItem;

import de.zalrotia.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityServerList1Test {

    private static final int VPN = ActivityDashboard.TAB_VPN;
    private static final String TWO_FAVOURITES = "Please mark at least 2 servers as favourites in order to use Fastest Favourite";
    private static final String CONFIRM = "Currently connected to another server. Are you sure you want to change the server?";

    private SharedPreferences sp;

    private static ServerItem server(String name, String tag, String load, String country, String flag) {
        ServerItem item = new ServerItem();
        item.server_name = name;
        item.server_tag = tag;
        item.server_attr2 = load;
        item.countryName = country;
        item.flagName = flag;
        return item;
    }

    @Before
    public void setUp() {
        // The loads cover odd cases: "-20" shows "-", "abc" shows no badge, and numbers show 100
        // minus the load as free, so 35 gives 65% free and 5 gives 95%. Flag names include null,
        // "unknown" and "no_such_flag", and the two "ibDNS" names are the only ones kept on the
        // DNS tab.
        ActivityDashboard.myServer = new ArrayList<>(Arrays.asList(
                server("NL-1", "Amsterdam", "35", "Netherlands", "unknown"),
                server("NL-2", "Rotterdam", "5", "Netherlands", null),
                server("NL-ibDNS", "dns", "-20", "Netherlands", "unknown"),
                server("DE-1", "Berlin", "abc", "Germany", "no_such_flag"),
                server("US-1", "New York", "70", "United States", "unknown"),
                server("US-ibDNS", "dns", "50", "United States", "unknown")));
        // Static fields persist from one test to the next in the same JVM, so every field the
        // screen reads is reset here.
        ActivityDashboard.lolstring = "";
        ActivityDashboard.m_status = ActivityDashboard.Status.Disconnected;
        ActivityDashboard.mService = null;
        ActivityDashboard.DISCONNECT_VPN_SERVERLIST = 0;
        // No tunnel is active by default; the connected-switch test turns it on.
        VpnStatus.setVPNActive(false);
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static ActivityServerList1 open(int tab) {
        // The screen takes its tab from the "currentTab" extra.
        Intent intent = new Intent().putExtra("currentTab", tab);
        return Robolectric.buildActivity(ActivityServerList1.class, intent).setup().get();
    }

    /** The shown text of a row: title, name, badge or count. */
    private static String describe(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.txtTitle, R.id.txtViewFastest, R.id.txtViewCountryName,
                R.id.txt_server_percent, R.id.txt_server_free, R.id.txt_server_count}) {
            TextView view = row.findViewById(id);
            // Only views that are shown and hold text count, so DE-1, whose load does not parse,
            // reads just "DE-1".
            if (view != null && view.isShown() && view.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(view.getText());
            }
        }
        return text.toString();
    }

    /** Every row, after a layout pass tall enough for all of them. */
    private static List<View> children(ActivityServerList1 activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // A RecyclerView only creates views for rows that fit, so an exact 1000 by 20000 measure
        // and layout makes room for every row before the children are read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        return rows;
    }

    private static List<String> rows(ActivityServerList1 activity, int recyclerId) {
        List<String> rows = new ArrayList<>();
        for (View row : children(activity, recyclerId)) {
            // Rows with no visible text are dropped, so the expected lists hold only what a user
            // reads.
            if (!describe(row).isEmpty()) rows.add(describe(row));
        }
        return rows;
    }

    /** The first row whose text starts with the name, or the last one when a favourite shows it too. */
    private static View row(ActivityServerList1 activity, int recyclerId, String name, boolean last) {
        View found = null;
        for (View row : children(activity, recyclerId)) {
            // A favourite server appears twice, once under Favourites and once under Available;
            // last false returns the first match (Favourites) and last true returns the later one
            // (Available).
            if (describe(row).startsWith(name) && (found == null || last)) found = row;
        }
        return found;
    }

    /** Taps the name of the row that starts with it. */
    private static void pick(ActivityServerList1 activity, int recyclerId, String name) {
        View row = row(activity, recyclerId, name, true);
        // Fastest rows have txtViewFastest, while server and country rows use txtViewCountryName,
        // so whichever the row has is tapped.
        View label = row.findViewById(R.id.txtViewFastest);
        (label != null ? label : row.findViewById(R.id.txtViewCountryName)).performClick();
        // Runs work posted by the tap, such as a dialog or finish, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void star(ActivityServerList1 activity, int recyclerId, String name, boolean favouriteRow) {
        // favouriteRow true finds the first match, which is in the Favourites section; false finds
        // the last, which is in the Available section.
        row(activity, recyclerId, name, !favouriteRow).findViewById(R.id.imgFavorite).performClick();
    }

    private static String header(ActivityServerList1 activity, int headerId) {
        LinearLayout header = activity.findViewById(headerId);
        // Gives "" when the header is hidden or empty, which happens when the current choice does
        // not belong to this tab.
        return header.isShown() && header.getChildCount() > 0 ? describe(header.getChildAt(0)) : "";
    }

    private static String latestMessage() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // null when no dialog has been shown yet, so a test can assert that a tap asked nothing.
        return dialog == null ? null : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int color(View view) {
        // The cast assumes a plain colour background; any other drawable throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void noServerDataToastsAndCloses() {
        ActivityDashboard.myServer = null;
        // Only create runs; the toast and finish must already happen there, before start or
        // resume.
        ActivityServerList1 activity = Robolectric.buildActivity(ActivityServerList1.class).create().get();
        assertEquals("There is no server data, please login again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverTabListsSectionsWithLoadBadgesAndShades() {
        ActivityServerList1 activity = open(VPN);
        assertEquals("Server List (VPN)", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearTab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_page_down).getVisibility());
        // The order is Fastest, then Available Servers in list order, each with 100 minus its load
        // as free: 35 to 65%, 5 to 95%, 70 to 30%, and 50 to 50%.
        assertEquals(Arrays.asList("Fastest", "Fastest Server", "Available Servers", "NL-1 65% free",
                "NL-2 95% free", "NL-ibDNS -", "DE-1", "US-1 30% free", "US-ibDNS 50% free"),
                rows(activity, R.id.scroll_servers));

        // Badge colours follow the load: 35 is #FDBB2F, 5 is #1D9016 and 70 is #FF003F.
        assertEquals(Color.parseColor("#FDBB2F"), color(row(activity, R.id.scroll_servers, "NL-1", false).findViewById(R.id.linearServerAttr)));
        assertEquals(Color.parseColor("#1D9016"), color(row(activity, R.id.scroll_servers, "NL-2", false).findViewById(R.id.linearServerAttr)));
        assertEquals(Color.parseColor("#FF003F"), color(row(activity, R.id.scroll_servers, "US-1", false).findViewById(R.id.linearServerAttr)));
        // Neighbouring rows take turns between white and #F7F7F7.
        assertEquals(Color.WHITE, color(row(activity, R.id.scroll_servers, "NL-1", false)));
        assertEquals(Color.parseColor("#F7F7F7"), color(row(activity, R.id.scroll_servers, "NL-2", false)));

        Screens.click(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleFollowsTabAndDnsTabKeepsOnlyIbDnsServers() {
        ActivityServerList1 proxy = open(ActivityDashboard.TAB_PROXY);
        assertEquals("Server List (PROXY)", ((TextView) proxy.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, proxy.findViewById(R.id.linearTab).getVisibility());

        ActivityServerList1 dns = open(ActivityDashboard.TAB_DNS);
        assertEquals("Server List (SMARTDNS)", ((TextView) dns.findViewById(R.id.txtTitle)).getText().toString());
        // The DNS tab hides the server and country tabs, drops the Fastest section and keeps only
        // the two ibDNS servers.
        assertEquals(View.GONE, dns.findViewById(R.id.linearTab).getVisibility());
        assertEquals(Arrays.asList("Available Servers", "NL-ibDNS -", "US-ibDNS 50% free"), rows(dns, R.id.scroll_servers));
    }

    @Test
    public void countryTabGroupsCountriesByServerCount() {
        ActivityServerList1 activity = open(VPN);
        Screens.click(activity, R.id.txtTabCountry);
        assertEquals(View.GONE, activity.findViewById(R.id.linearServerContainer).getVisibility());
        // Countries are sorted by server count, high to low: Netherlands 3 (its ibDNS server
        // included), United States 2, Germany 1.
        assertEquals(Arrays.asList("Fastest", "Fastest Server", "Available Countries",
                "Netherlands 3", "United States 2", "Germany 1"), rows(activity, R.id.scroll_country));
        assertTrue(row(activity, R.id.scroll_country, "Netherlands", false).findViewById(R.id.imgViewFlag).isShown());
        // The Netherlands row shows its flag, while Germany, whose only server names
        // "no_such_flag", shows none.
        assertFalse(row(activity, R.id.scroll_country, "Germany", false).findViewById(R.id.imgViewFlag).isShown());
    }

    @Test
    public void starMarksAndUnmarksFavouritesOnServerTab() {
        ActivityServerList1 activity = open(VPN);
        star(activity, R.id.scroll_servers, "NL-1", false);
        // Favourites are stored in "user_info" as true under "0_" plus the server name.
        assertTrue(sp.getBoolean("0_NL-1", false));
        ImageView availableStar = row(activity, R.id.scroll_servers, "NL-1", true).findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorite_checked, shadowOf(availableStar.getDrawable()).getCreatedFromResId());
        // One favourite is enough to add a Favourites section above Fastest and a Fastest
        // Favourite entry to the Fastest section.
        assertEquals(Arrays.asList("Favourites", "NL-1 65% free", "Fastest", "Fastest Server", "Fastest Favourite"),
                rows(activity, R.id.scroll_servers).subList(0, 5));
        // Tapping the star on the Available row again does not unmark it; NL-1 still shows twice.
        star(activity, R.id.scroll_servers, "NL-1", false);
        assertEquals(2, rows(activity, R.id.scroll_servers).stream().filter(r -> r.startsWith("NL-1")).count());

        // Unmarking from the Favourites row clears the stored flag and removes the section again.
        star(activity, R.id.scroll_servers, "NL-1", true);
        assertFalse(sp.getBoolean("0_NL-1", true));
        assertEquals(Arrays.asList("Fastest", "Fastest Server", "Available Servers"),
                rows(activity, R.id.scroll_servers).subList(0, 3));
        availableStar = row(activity, R.id.scroll_servers, "NL-1", true).findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorite_unchecked, shadowOf(availableStar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unmarkingOnCountryTabSurvivesRebuild() {
        // Favourites stored before the screen opens show on the country tab in server list order.
        sp.edit().putBoolean("0_NL-1", true).putBoolean("0_US-1", true).commit();
        ActivityServerList1 activity = open(VPN);
        Screens.click(activity, R.id.txtTabCountry);
        assertEquals(Arrays.asList("Favourites", "NL-1 65% free", "US-1 30% free", "Fastest", "Fastest Server",
                "Fastest Favourite"), rows(activity, R.id.scroll_country).subList(0, 6));

        star(activity, R.id.scroll_country, "NL-1", true);
        assertFalse(sp.getBoolean("0_NL-1", true));
        // Leaving the tab and coming back rebuilds the country list, so the unmark must hold
        // through that rebuild.
        Screens.click(activity, R.id.txtTabServer);
        Screens.click(activity, R.id.txtTabCountry);
        assertEquals(Arrays.asList("Favourites", "US-1 30% free", "Fastest"), rows(activity, R.id.scroll_country).subList(0, 3));

        star(activity, R.id.scroll_country, "US-1", true);
        Screens.click(activity, R.id.txtTabServer);
        Screens.click(activity, R.id.txtTabCountry);
        assertEquals("Fastest", rows(activity, R.id.scroll_country).get(0));
        // With no favourites left, both the Favourites section and the Fastest Favourite entry are
        // gone.
        assertFalse(rows(activity, R.id.scroll_country).contains("Fastest Favourite"));
    }

    @Test
    public void searchKeepsMatchesByNameOrTagAndClearingRestores() {
        // Making NL-1 the current choice fills the header, which the search then hides while it
        // filters.
        ActivityDashboard.lolstring = "NL-1";
        ActivityServerList1 activity = open(VPN);
        TextView search = activity.findViewById(R.id.edt_search_key);
        List<String> all = rows(activity, R.id.scroll_servers);

        // The match ignores case and checks the tag too: "berlin" finds DE-1 through "Berlin", and
        // the Fastest section is hidden during a search.
        search.setText("berlin");
        assertEquals(Arrays.asList("Available Servers", "DE-1"), rows(activity, R.id.scroll_servers));
        assertEquals("", header(activity, R.id.linearSelectedServer));
        search.setText("");
        assertEquals(all, rows(activity, R.id.scroll_servers));
        assertEquals("NL-1 65% free", header(activity, R.id.linearSelectedServer));

        search.setText("NL-1");
        // A shorter query widens the results again, so each filter runs over the full list, not
        // over the last result.
        search.setText("NL-");
        assertEquals(Arrays.asList("Available Servers", "NL-1 65% free", "NL-2 95% free", "NL-ibDNS -"),
                rows(activity, R.id.scroll_servers));
        search.setText("");

        Screens.click(activity, R.id.txtTabCountry);
        // On the country tab the query is matched against country names: "uni" keeps United
        // States, and "n" keeps all three in count order.
        search.setText("uni");
        assertEquals(Arrays.asList("Available Countries", "United States 2"), rows(activity, R.id.scroll_country));
        search.setText("n");
        assertEquals(Arrays.asList("Available Countries", "Netherlands 3", "United States 2", "Germany 1"),
                rows(activity, R.id.scroll_country));
        search.setText("");
        // Clearing the search brings back all six rows of the country tab.
        assertEquals(6, rows(activity, R.id.scroll_country).size());
    }

    @Test
    public void pickingWhileDisconnectedStoresChoiceAndTab() {
        ActivityServerList1 activity = open(VPN);
        // While disconnected, a pick stores the name, saves the tab and closes the screen without
        // asking.
        pick(activity, R.id.scroll_servers, "US-1");
        assertEquals("US-1", ActivityDashboard.lolstring);
        assertEquals(activity.TAB_SERVERS, sp.getInt("SELECTED_TAB", -1));
        assertTrue(activity.isFinishing());

        activity = open(VPN);
        // Fastest entries store their title as the choice.
        pick(activity, R.id.scroll_servers, "Fastest Server");
        assertEquals("Fastest Server", ActivityDashboard.lolstring);

        activity = open(VPN);
        Screens.click(activity, R.id.txtTabCountry);
        pick(activity, R.id.scroll_country, "Germany");
        assertEquals("Germany", ActivityDashboard.lolstring);
        assertEquals(activity.TAB_COUNTRY, sp.getInt("SELECTED_TAB", -1));
        assertTrue(activity.isFinishing());

        // The PROXY tab opens on the saved country tab, but the DNS tab shows the server list
        // regardless.
        assertEquals(View.VISIBLE, open(ActivityDashboard.TAB_PROXY).findViewById(R.id.linearCountryContainer).getVisibility());
        assertEquals(View.VISIBLE, open(ActivityDashboard.TAB_DNS).findViewById(R.id.linearServerContainer).getVisibility());
    }

    @Test
    public void pickingAnotherServerWhileConnectedAsksThenStopsTunnel() {
        List<Boolean> stops = new ArrayList<>();
        // IOpenVPNServiceInternal is given as a lambda that records each boolean the screen passes
        // to it.
        ActivityDashboard.mService = replace -> stops.add(replace);
        VpnStatus.setVPNActive(true);
        ActivityDashboard.m_status = ActivityDashboard.Status.Connected;
        ActivityDashboard.lolstring = "NL-1";
        ActivityServerList1 activity = open(VPN);

        // Picking the server that is already chosen neither asks nor closes the screen.
        pick(activity, R.id.scroll_servers, "NL-1");
        assertNull(latestMessage());
        assertFalse(activity.isFinishing());

        pick(activity, R.id.scroll_servers, "US-1");
        assertEquals(CONFIRM, latestMessage());
        // Declining keeps the old choice and leaves the reconnect flag at 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NL-1", ActivityDashboard.lolstring);
        assertEquals(0, ActivityDashboard.DISCONNECT_VPN_SERVERLIST);

        pick(activity, R.id.scroll_servers, "US-1");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("US-1", ActivityDashboard.lolstring);
        assertEquals(1, ActivityDashboard.DISCONNECT_VPN_SERVERLIST);
        // Confirming stores the new choice, sets the flag to 1 and calls the service once with
        // false.
        assertEquals(Arrays.asList(false), stops);
        // A progress dialog shows next, and the screen closes only after a delay that has passed
        // within two seconds.
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmedSwitchWithoutTunnelStopsNothing() {
        List<Boolean> stops = new ArrayList<>();
        ActivityDashboard.mService = replace -> stops.add(replace);
        // Connecting still asks before a switch, but the VPN was set inactive in setUp, so the
        // service is never called.
        ActivityDashboard.m_status = ActivityDashboard.Status.Connecting;
        ActivityServerList1 activity = open(VPN);
        Screens.click(activity, R.id.txtTabCountry);
        pick(activity, R.id.scroll_country, "Germany");
        assertEquals(CONFIRM, latestMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Germany", ActivityDashboard.lolstring);
        assertEquals(1, ActivityDashboard.DISCONNECT_VPN_SERVERLIST);
        assertTrue(stops.isEmpty());
    }

    @Test
    public void fastestFavouriteNeedsTwoFavourites() {
        sp.edit().putBoolean("0_NL-1", true).commit();
        ActivityServerList1 activity = open(VPN);
        // With only one favourite the entry is listed, but picking it shows the two-favourites
        // dialog and the screen stays open.
        pick(activity, R.id.scroll_servers, "Fastest Favourite");
        assertEquals(TWO_FAVOURITES, latestMessage());
        assertFalse(activity.isFinishing());

        // Starring US-1 on its Available row makes two favourites, so the next pick goes through
        // and closes the screen.
        star(activity, R.id.scroll_servers, "US-1", false);
        pick(activity, R.id.scroll_servers, "Fastest Favourite");
        assertEquals("Fastest Favourite", ActivityDashboard.lolstring);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerShowsAndPicksCurrentChoice() {
        ActivityDashboard.lolstring = "NL-1";
        ActivityServerList1 activity = open(VPN);
        // The header repeats the chosen server's row; tapping it acts as a pick, closes the screen
        // and saves the server tab.
        assertEquals("NL-1 65% free", header(activity, R.id.linearSelectedServer));
        ((LinearLayout) activity.findViewById(R.id.linearSelectedServer)).getChildAt(0)
                .findViewById(R.id.txtViewCountryName).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.TAB_SERVERS, sp.getInt("SELECTED_TAB", -1));

        ActivityDashboard.lolstring = "Netherlands";
        activity = open(VPN);
        // A country choice puts no header on the server tab, only on the country tab.
        assertEquals("", header(activity, R.id.linearSelectedServer));
        Screens.click(activity, R.id.txtTabCountry);
        assertEquals("Netherlands 3", header(activity, R.id.linearSelectedCountry));

        ActivityDashboard.lolstring = "Fastest Favourite";
        activity = open(VPN);
        assertEquals("Fastest Favourite", header(activity, R.id.linearSelectedServer));
        ((LinearLayout) activity.findViewById(R.id.linearSelectedServer)).getChildAt(0)
                .findViewById(R.id.txtViewFastest).performClick();
        // The header's Fastest Favourite keeps the two-favourites rule; no favourites are stored
        // here.
        assertEquals(TWO_FAVOURITES, latestMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void televisionShowsPageButtonsAndMovesFocus() {
        Screens.television();
        ActivityServerList1 activity = open(VPN);
        // In television mode the page buttons show and the back image gets the focus selector.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_page_down).getVisibility());
        assertEquals(R.drawable.image_selector,
                shadowOf(activity.findViewById(R.id.imgBack).getBackground()).getCreatedFromResId());

        RecyclerView recycler = activity.findViewById(R.id.scroll_servers);
        Screens.click(activity, R.id.btn_page_down);
        // Gives the scroll a second to settle before its offset is read; page down leaves the top
        // and page up goes back to 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(recycler.computeVerticalScrollOffset() > 0);
        Screens.click(activity, R.id.btn_page_up);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, recycler.computeVerticalScrollOffset());

        activity.findViewById(R.id.imgBack).requestFocus();
        // onKeyDown returns true and moves the focus: right from the back image goes to page down,
        // and left from the search field goes to page up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(activity.findViewById(R.id.btn_page_down).isFocused());
        activity.findViewById(R.id.edt_search_key).requestFocus();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(activity.findViewById(R.id.btn_page_up).isFocused());
    }

    @Test
    public void internetIsAvailableOnlyWithAConnectedNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's default setup reports a connected network.
        assertTrue(ActivityServerList1.isInternetAvailable(app));
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Marking both the mobile and the Wi-Fi network as disconnected makes the check fail.
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(ActivityServerList1.isInternetAvailable(app));
    }
}
