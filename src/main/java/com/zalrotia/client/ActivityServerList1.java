/*
 * Shows the servers in the static list ActivityDashboard.myServer in two tabs, one grouped by
 * country and one flat, and writes the user's pick to ActivityDashboard.lolstring before closing.
 * onCreate picks the starting tab from the intent's currentTab extra and the stored SELECTED_TAB
 * preference. setTab then rebuilds that tab's data (initCountryData or initServerData), its
 * selected-item header and its RecyclerView adapter. The search box refills and filters the same
 * data objects the adapters were built with, then asks them to redraw. Every pick goes through
 * selectServer, which closes at once when no connection is active or connecting and otherwise asks
 * before stopping the VPN.
 */
package com.zalrotia.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotia.client.activities.BaseActivity;
import com.zalrotia.client.adapter.RecyclerViewCountryListAdapter;
import com.zalrotia.client.adapter.RecyclerViewServerListAdapter;
import com.zalrotia.client.model.CountryItem;
import com.zalrotia.client.model.FastestServerItem;
import com.zalrotia.client.model.RecyclerCountryItem;
import com.zalrotia.client.model.RecyclerServerItem;
import com.zalrotia.client.model.ServerItem;

import de.zalrotia.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One onClick handles the two tab buttons, both page buttons and the back image, telling them
 * apart by comparing the clicked view with each field.
 */
public class ActivityServerList1 extends BaseActivity implements View.OnKeyListener, View.OnClickListener{
    /**
     * Request codes that onActivityResult compares against requestCode; each must stay distinct so
     * one result cannot be taken for another.
     */
    private static final int SELECT_PROFILE = 43;
    private static final int IMPORT_PROFILE = 231;
    private static final int FILE_PICKER_RESULT_KITKAT = 392;
    private static final int START_VPN_CONFIG = 92;

    public static final int AlertDialogExitNotify = 0x90001;
    public static final int NetDisconnectedNotify = 0x90002;

    ImageView imgBack;
    TextView txtTitle;
    EditText edt_search_key;
    Button btn_page_up, btn_page_down;
    LinearLayout linearTab, linearSelectedServer, linearSelectedCountry, linearCountryContainer, linearServerContainer;

    Button txtTabCountry, txtTabServer;
    TextView txtSelectedCountry, txtSelectedServer;
    RecyclerView recyclerCountry, recyclerServers;

    /**
     * Starts true and is set by makeSelectedServer to whether lolstring names a server in
     * myServer; the two Fastest names leave it unchanged. searchServer reads it to decide whether
     * the header comes back when the query is cleared.
     */
    boolean bSelectedServer = true;
    /**
     * Country-tab counterpart of bSelectedServer, set by makeSelectedCountry and read by
     * searchServer on an empty query.
     */
    boolean bSelectedCountry = true;
    /**
     * These values are saved under SELECTED_TAB in the preferences and read back on the next
     * opening, so they must stay stable across runs.
     */
    int TAB_COUNTRY = 0;
    int TAB_SERVERS = 1;

    /**
     * Progress dialog shown during the two-second disconnect delay in selectServer; the delayed
     * runnable cancels it and sets it back to null.
     */
    private ProgressDialog m_waitdlg;
    RecyclerViewCountryListAdapter mCountryAdapter;
    RecyclerViewServerListAdapter mServerAdapter;
    /**
     * Never reassigned after onCreate: the adapter is built with this object once and later only
     * notified, so every change must be made to its lists in place.
     */
    private RecyclerServerItem pServerData;
    private RecyclerCountryItem pCountryData;

    /**
     * Starts at -1 so the first setTab call never matches the current tab and always builds one;
     * while it is -1, searchServer does nothing.
     */
    int nCurrentTab = -1;
    public String extra;

    public SharedPreferences spGlobal;
    public SharedPreferences.Editor edGlobal;

    /**
     * Servers grouped by countryName, built on the first initCountryData call and kept for the
     * life of the activity, so later changes to myServer do not regroup it.
     */
    Map<String, ArrayList<ServerItem>> mapCountry;

    /**
     * The dashboard tab that opened this list; it chooses the filtering in initServerData and
     * prefixes every favourite key in the preferences.
     */
    int nServerTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("zalroTia", "onCreate serverList.");

        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, so the inflated views
        // take its attributes.
        setTheme(R.style.blinkt_lolTheme);
        setContentView(R.layout.activity_server_list);

        // Falls back to the VPN tab when the caller passes no currentTab extra.
        nServerTab = getIntent().getIntExtra("currentTab", ActivityDashboard.TAB_VPN);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        edt_search_key = (EditText) findViewById(R.id.edt_search_key);

        linearTab = (LinearLayout) findViewById(R.id.linearTab);
        txtTabCountry = (Button) findViewById(R.id.txtTabCountry);
        txtTabServer = (Button) findViewById(R.id.txtTabServer);

        linearServerContainer = (LinearLayout) findViewById(R.id.linearServerContainer);
        linearSelectedServer = (LinearLayout) findViewById(R.id.linearSelectedServer);
        txtSelectedServer = (TextView) findViewById(R.id.txtSelectedServer);
        recyclerServers = (RecyclerView) findViewById(R.id.scroll_servers);

        linearCountryContainer = (LinearLayout) findViewById(R.id.linearCountryContainer);
        linearSelectedCountry = (LinearLayout) findViewById(R.id.linearSelectedCountry);
        txtSelectedCountry = (TextView) findViewById(R.id.txtSelectedCountry);
        recyclerCountry = (RecyclerView) findViewById(R.id.scroll_country);


        btn_page_up = (Button) findViewById(R.id.btn_page_up);
        btn_page_down = (Button) findViewById(R.id.btn_page_down);


        txtTabCountry.setOnClickListener(this);
        txtTabServer.setOnClickListener(this);

        imgBack.setOnClickListener(this);

        btn_page_down.setOnClickListener(this);
        btn_page_up.setOnClickListener(this);


        // On a television UI the back image gets a selector background, so a D-pad user can see it
        // has focus, and the page buttons are shown for scrolling; on other devices both are plain
        // or hidden.
        final UiModeManager uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);

        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            imgBack.setBackgroundResource(R.drawable.image_selector);
        } else {
            imgBack.setBackgroundResource(0);
        }

        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            btn_page_down.setVisibility(View.VISIBLE);
            btn_page_up.setVisibility(View.VISIBLE);
        } else {
            btn_page_down.setVisibility(View.GONE);
            btn_page_up.setVisibility(View.GONE);
        }

        // Checked after the views are found but before any list is built: without server data
        // every init method would fail on myServer, so the activity shows a message and closes
        // instead.
        if (ActivityDashboard.myServer == null) {
            Toast.makeText(this, "There is no server data, please login again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Each change to the text reruns searchServer on the whole field, so filtering is live and
        // every query starts from a full refill rather than from the last result.
        edt_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchServer(edt_search_key.getText().toString());
            }
        });

        edt_search_key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard and consumes the key; the search has already run
                // on each text change, so nothing else is needed here.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            hideKeyboard(ActivityServerList1.this);

                            return true;
                    }
                }
                return false;
            }
        });

        // Both data holders must exist before setTab below, which fills them and hands them to the
        // adapters.
        pServerData = new RecyclerServerItem();
        recyclerServers.setHasFixedSize(true);
        recyclerServers.setLayoutManager(new LinearLayoutManager(this));

        pCountryData = new RecyclerCountryItem();
        recyclerCountry.setHasFixedSize(true);
        recyclerCountry.setLayoutManager(new LinearLayoutManager(this));

        // The user_info preferences hold both the last tab under SELECTED_TAB and the favourite
        // flags; edGlobal is reused for every write, and each write is committed synchronously.
        spGlobal = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        edGlobal = spGlobal.edit();


        // VPN and PROXY lists offer both tabs and reopen the one saved last, with the server tab
        // as default; any other source is limited to the server tab and the tab bar is hidden.
        if (nServerTab == ActivityDashboard.TAB_VPN || nServerTab == ActivityDashboard.TAB_PROXY) {
            setTab(spGlobal.getInt("SELECTED_TAB", TAB_SERVERS));
            linearTab.setVisibility(View.VISIBLE);
        } else {
            setTab(TAB_SERVERS);
            linearTab.setVisibility(View.GONE);
        }

        if (nServerTab == ActivityDashboard.TAB_VPN) txtTitle.setText("Server List (VPN)");
        else if (nServerTab == ActivityDashboard.TAB_PROXY) txtTitle.setText("Server List (PROXY)");
        else if (nServerTab == ActivityDashboard.TAB_DNS) txtTitle.setText("Server List (SMARTDNS)");
    }

    /**
     * Fills pCountryData with one CountryItem per distinct countryName, sorted by server count
     * with the largest first, plus the Fastest entries and the favourites. Example: servers in
     * countries A, A and B give A with two servers ahead of B with one. Unlike initServerData, it
     * groups all of myServer whatever nServerTab is.
     */
    private void initCountryData() {
        // Grouping happens only once; later calls reuse the map and only rebuild the three lists
        // below.
        if (mapCountry == null) {
            mapCountry = new HashMap<String, ArrayList<ServerItem>>();

            for (ServerItem serverItem : ActivityDashboard.myServer) {
                String strCountryName = serverItem.countryName;
                if (mapCountry.containsKey(strCountryName)) {
                    ArrayList<ServerItem> pList = mapCountry.get(strCountryName);
                    pList.add(serverItem);
                } else {
                    ArrayList<ServerItem> pList = new ArrayList<>();
                    pList.add(serverItem);

                    mapCountry.put(strCountryName, pList);
                }
            }
        }

        // Clearing first lets the method run again and again: searchServer calls it on every
        // keystroke and then trims the lists, so no entry from an earlier query may survive.
        pCountryData.pFastestServers.clear();
        pCountryData.pAvailableCountry.clear();
        pCountryData.pFavoriteServers.clear();

        Set<String> keySet = mapCountry.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ArrayList<ServerItem> pList = mapCountry.get(key);
            CountryItem pItem = new CountryItem();

            // get(0) always finds an element, because a list is only put in the map together with
            // its first server.
            pItem.key = key;
            pItem.countryName = pList.get(0).countryName;
            pItem.resourceName = pList.get(0).flagName;
            pItem.pServers = pList;

            pCountryData.pAvailableCountry.add(pItem);
        }

        // Descending server count; Collections.sort is stable, so countries with equal counts keep
        // the HashMap's iteration order, which is not defined.
        Collections.sort(pCountryData.pAvailableCountry, new Comparator<CountryItem>() {
            @Override
            public int compare(CountryItem lhs, CountryItem rhs) {
                if (lhs.pServers.size() > rhs.pServers.size())
                    return -1;
                else if (lhs.pServers.size() < rhs.pServers.size())
                    return 1;

                return 0;
            }
        });

        // These titles are also the names passed to selectServer and compared with lolstring, so
        // they must match the literals in makeSelectedServer, makeSelectedCountry and the click
        // handlers.
        String[] strFastestServers = new String[]{
                "Fastest Server",
                "Fastest Favourite",
        };

        int[] nResourceIDs = new int[]{
                R.drawable.fastest_server,
                R.drawable.fastest_favorite,
        };

        // Fastest Server is always offered on the country tab.
        FastestServerItem pFastestItem = new FastestServerItem();
        pFastestItem.title = strFastestServers[0];
        pFastestItem.resourceId = nResourceIDs[0];

        pCountryData.pFastestServers.add(pFastestItem);

        // Favourites are looked up across all of myServer under the key
        // "<nServerTab>_<server_name>", so a server starred from one dashboard tab is not a
        // favourite on another.
        for (int nIndex = 0; nIndex < ActivityDashboard.myServer.size(); nIndex++) {
            ServerItem pServerItem = ActivityDashboard.myServer.get(nIndex);
            if (spGlobal.getBoolean(nServerTab + "_" + pServerItem.server_name, false)) {
                pCountryData.pFavoriteServers.add(ActivityDashboard.myServer.get(nIndex));
            }
        }

        // Fastest Favourite appears as soon as one favourite exists, although its click handlers
        // still demand at least two.
        if (pCountryData.pFavoriteServers.size() > 0) {
            pFastestItem = new FastestServerItem();
            pFastestItem.title = strFastestServers[1];
            pFastestItem.resourceId = nResourceIDs[1];

            pCountryData.pFastestServers.add(pFastestItem);
        }
    }

    /**
     * Refills pServerData for the current nServerTab. VPN and PROXY get every server; other tabs
     * get only servers whose name contains ibDNS and lose the Fastest Server entry. Favourites are
     * then chosen from that list, so a server dropped by the ibDNS filter never shows as a
     * favourite.
     */
    private void initServerData() {
        pServerData.pFastestServers.clear();
        pServerData.pAvailableServers.clear();
        pServerData.pFavoriteServers.clear();

        String[] strFastestServers = new String[]{
                "Fastest Server",
                "Fastest Favourite",
        };

        int[] nResourceIDs = new int[]{
                R.drawable.fastest_server,
                R.drawable.fastest_favorite,
        };

        FastestServerItem pItem = new FastestServerItem();
        pItem.title = strFastestServers[0];
        pItem.resourceId = nResourceIDs[0];

        pServerData.pFastestServers.add(pItem);

        if (nServerTab == ActivityDashboard.TAB_VPN || nServerTab == ActivityDashboard.TAB_PROXY) {
            pServerData.pAvailableServers.addAll(ActivityDashboard.myServer);
        } else {
            for (int nIndex=0; nIndex<ActivityDashboard.myServer.size(); nIndex++) {
                ServerItem pServerItem = ActivityDashboard.myServer.get(nIndex);
                if (pServerItem.server_name.contains("ibDNS")) {
                    pServerData.pAvailableServers.add(pServerItem);
                }
            }

            // Removes the Fastest Server entry added above; Fastest Favourite can still be added
            // below when favourites exist.
            pServerData.pFastestServers.clear();
        }

        // Favourites come from pAvailableServers, not from myServer, so the ibDNS filter applies
        // to them too.
        for (int nIndex = 0; nIndex < pServerData.pAvailableServers.size(); nIndex++) {
            ServerItem pServerItem = pServerData.pAvailableServers.get(nIndex);
            if (spGlobal.getBoolean(nServerTab + "_" + pServerItem.server_name, false)) {
                pServerData.pFavoriteServers.add(pServerData.pAvailableServers.get(nIndex));
            }
        }

        if (pServerData.pFavoriteServers.size() > 0) {
            pItem = new FastestServerItem();
            pItem.title = strFastestServers[1];
            pItem.resourceId = nResourceIDs[1];

            pServerData.pFastestServers.add(pItem);
        }
    }

    /**
     * Moves D-pad focus toward the page buttons. Right from a focused ImageView, such as the back
     * image, goes to page down. Left from a focused TextView that is not a Button goes to page up;
     * EditText is a TextView, so left in the search box jumps to page up. Button also extends
     * TextView, which is why Buttons are excluded first. Every other key or focus falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null focus fails every instanceof test below and reaches the default handling.
        View view = getWindow().getCurrentFocus();

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (!(view instanceof Button)) {
                if (view instanceof ImageView) {
                    btn_page_down.requestFocus();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!(view instanceof Button)) {
                if (view instanceof TextView) {
                    if (view != txtTabServer) {
                        btn_page_up.requestFocus();
                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the whole server list each time the activity becomes visible.
        Log.d("Start", ActivityDashboard.myServer.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.i("zalroTia", "onPause ServerList.");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("zalroTia", "onResume ServerList.");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i("zalroTia", "onDestroy ServerList.");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Cancelled or failed results are ignored before any extra is read.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == START_VPN_CONFIG) {
            String configuredVPN = resultIntent.getStringExtra("de.zalrotia.openvpn.profileUUID");
        } else if (requestCode == SELECT_PROFILE) {
            String data = resultIntent.getStringExtra("RESULT_PATH");
            Uri uri = new Uri.Builder()
                    .path(data)
                    .scheme("file")
                    .build();

        } else if (requestCode == IMPORT_PROFILE) {
            String profileuuid = resultIntent.getStringExtra("de.zalrotia.openvpn.profileUUID");
        } else if (requestCode == FILE_PICKER_RESULT_KITKAT) {
            if (resultIntent != null) {
                Uri returnUri = resultIntent.getData();
            }
        }
    }

    /**
     * Returns true when any network known to ConnectivityManager is in the CONNECTED state; a
     * missing service or a null list counts as offline, and so does an empty list.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] netInfoList = connectivityManager.getAllNetworkInfo();
        if (netInfoList == null) {
            return false;
        }

        for (int i = 0; i < netInfoList.length; i++) {
            if (netInfoList[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * Builds and binds the adapter on first use; later calls only notify it, which relies on
     * pServerData having been changed in place. Focus then goes back to the search box so typing
     * can continue.
     */
    private void makeServerList() {
        if (mServerAdapter == null) {
            mServerAdapter = new RecyclerViewServerListAdapter(ActivityServerList1.this, pServerData, nServerTab, new RecyclerViewServerListAdapter.ServerListEventListener() {
                @Override
                public void onClickAvailableServer(int nIndex) {
                    // Saving the tab before selectServer makes the next opening of this screen
                    // start on the tab the pick came from.
                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();

                    // The index refers to the current, possibly filtered, list, so it must come
                    // from the same pServerData lists the adapter draws.
                    selectServer(pServerData.pAvailableServers.get(nIndex).server_name);
                }

                @Override
                public void onClickFavoriteServer(int nIndex) {
                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();

                    selectServer(pServerData.pFavoriteServers.get(nIndex).server_name);
                }

                @Override
                public void onClickFastestServer(int nIndex) {
                    // "Fastest Favourite" picks among the favourites, so it needs at least two.
                    if (pServerData.pFastestServers.get(nIndex).title.equals("Fastest Favourite") && pServerData.pFavoriteServers.size() < 2) {
                        // Both buttons of this notice only dismiss it; returning before
                        // selectServer leaves the selection and the saved tab unchanged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServerList1.this);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        builder.setMessage("Please mark at least 2 servers as favourites in order to use Fastest Favourite").setPositiveButton("OK", listener).show();
                        return;
                    }

                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();
                    // The title itself is the selection, so a Fastest pick stores Fastest Server
                    // or Fastest Favourite in lolstring rather than a real server name.
                    selectServer(pServerData.pFastestServers.get(nIndex).title);
                }
            });

            recyclerServers.setAdapter(mServerAdapter);
        } else {
            mServerAdapter.notifyDataSetChanged();
        }

        edt_search_key.requestFocus();
    }

    /**
     * Applies a pick by name. When the status is neither Connected nor Connecting it stores the
     * name and closes at once. Otherwise picking the name already stored does nothing, while a
     * different name asks for confirmation; Yes stores the name, stops the VPN if one is running,
     * sets DISCONNECT_VPN_SERVERLIST and closes after a two-second progress dialog.
     */
    public void selectServer(final String server_name) {
        // Only Connected and Connecting count as busy; every other status takes the quick path.
        if (ActivityDashboard.m_status != ActivityDashboard.Status.Connected && ActivityDashboard.m_status != ActivityDashboard.Status.Connecting) {
            ActivityDashboard.lolstring = server_name;
            finish();
        } else {
            // lolstring must be non-null here, since equals is called on it; this comparison is
            // what makes a repeat pick of the current server do nothing.
            if (!ActivityDashboard.lolstring.equals(server_name)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();

                                // The name is stored before the VPN is stopped, so it is already
                                // set when the stop begins.
                                ActivityDashboard.lolstring = server_name;

                                // A stop request is sent only when the VPN reports active and the
                                // service reference exists; a RemoteException is logged through
                                // VpnStatus and the flow still goes on to the delay below.
                                if (VpnStatus.isVPNActive() && ActivityDashboard.mService != null) {
                                    try {
                                        boolean konfigurationVersionChanged = false;
                                        ActivityDashboard.mService.stopVPN(konfigurationVersionChanged);
                                    } catch (RemoteException e) {
                                        VpnStatus.logException(e);
                                    }
                                }

                                // Set even when no stop request was sent above.
                                ActivityDashboard.DISCONNECT_VPN_SERVERLIST = 1;
                                // Indeterminate and not cancelable, so the user cannot dismiss it
                                // during the fixed 2000 ms before the activity closes.
                                m_waitdlg = ProgressDialog.show(ActivityServerList1.this, "VPN Status", "Disconnecting...", true, false);

                                // Created on the UI thread, so the Handler runs the runnable
                                // there. It finishes first and then cancels the dialog; any
                                // exception from a dialog whose window is already gone is
                                // swallowed, and m_waitdlg is cleared in every case.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();

                                        try {
                                            if (m_waitdlg != null && m_waitdlg.isShowing())
                                                m_waitdlg.cancel();
                                        } catch (Exception e) {

                                        } finally {
                                            m_waitdlg = null;
                                        }
                                    }
                                }, 2000);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServerList1.this);
                final AlertDialog dialog;

                if (ActivityDashboard.m_status == ActivityDashboard.Status.Connecting) {
                    dialog = builder.setMessage("Currently connected to another server. Are you sure you want to change the server?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
                } else {
                    dialog = builder.setMessage("Currently connected to another server. Are you sure you want to change the server?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
                }

                // Button colours are applied in an OnShowListener because getButton only returns
                // the buttons once the dialog has been created.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialoginterface) {
                        Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        b.setTextColor(getResources().getColor(R.color.btn_non_color));

                        b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        b.setTextColor(getResources().getColor(R.color.btn_non_color));
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Rebuilds the server-tab header for the current selection in lolstring. The two Fastest names
     * get the fastest row with the matching icon. Any other name is looked up in myServer by exact
     * server_name and shown with its flag and load badge only when found. Clicking the header
     * picks the same name again through selectServer.
     */
    private void makeSelectedServer() {
        // Cleared first because this runs on every switch to the server tab, and rows would
        // otherwise pile up.
        linearSelectedServer.removeAllViews();

        if (ActivityDashboard.lolstring.equals("Fastest Favourite")) {
            txtSelectedServer.setVisibility(View.VISIBLE);
            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.item_fastest, linearSelectedServer, false);

            ImageView imgFastest = (ImageView) viewItem.findViewById(R.id.imgFastest);
            imgFastest.setImageDrawable(getResources().getDrawable(R.drawable.fastest_favorite));

            final TextView txtViewFastest = (TextView) viewItem.findViewById(R.id.txtViewFastest);
            txtViewFastest.setText(ActivityDashboard.lolstring);
            txtViewFastest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // As in the list, "Fastest Favourite" needs at least two favourites on the
                    // server tab.
                    if (pServerData.pFavoriteServers.size() < 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServerList1.this);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        builder.setMessage("Please mark at least 2 servers as favourites in order to use Fastest Favourite").setPositiveButton("OK", listener).show();
                        return;
                    }

                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();
                    selectServer("Fastest Favourite");
                }
            });

            linearSelectedServer.addView(viewItem);
        } else if (ActivityDashboard.lolstring.equals("Fastest Server")) {
            txtSelectedServer.setVisibility(View.VISIBLE);

            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.item_fastest, linearSelectedServer, false);

            ImageView imgFastest = (ImageView) viewItem.findViewById(R.id.imgFastest);
            imgFastest.setImageDrawable(getResources().getDrawable(R.drawable.fastest_server));

            final TextView txtViewFastest = (TextView) viewItem.findViewById(R.id.txtViewFastest);
            txtViewFastest.setText(ActivityDashboard.lolstring);
            txtViewFastest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();
                    selectServer("Fastest Server");
                }
            });

            linearSelectedServer.addView(viewItem);
        } else {
            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.item_selected_server, linearSelectedServer, false);

            ImageView imgViewFlag = (ImageView) viewItem.findViewById(R.id.imgViewFlag);
            TextView txtViewCountryName = (TextView) viewItem.findViewById(R.id.txtViewCountryName);

            LinearLayout linearServerAttr = (LinearLayout) viewItem.findViewById(R.id.linearServerAttr);
            TextView txt_server_percent = (TextView) viewItem.findViewById(R.id.txt_server_percent);
            TextView txt_server_free = (TextView)viewItem.findViewById(R.id.txt_server_free);

            imgViewFlag.setVisibility(View.GONE);

            // Reset before the lookup so a name matching no server, for example a country name
            // picked on the country tab, leaves the header hidden.
            bSelectedServer = false;

            for (int nIndex = 0; nIndex < ActivityDashboard.myServer.size(); nIndex++) {
                if (ActivityDashboard.myServer.get(nIndex).server_name.equals(ActivityDashboard.lolstring)) {
                    bSelectedServer = true;
                    String drawable = ActivityDashboard.myServer.get(nIndex).flagName;
                    // getIdentifier returns 0 when no drawable of that name exists, so the flag
                    // stays hidden for a null or unknown flagName.
                    if (drawable != null && getResources().getIdentifier(drawable, "drawable", getPackageName()) != 0) {
                        imgViewFlag.setVisibility(View.VISIBLE);
                        imgViewFlag.setImageResource(getResources().getIdentifier("drawable/" + drawable, null, getPackageName()));
                    }

                    try {
                        // server_attr2 is read as a number and subtracted from 100: 5 gives 95 on
                        // green, 30 gives 70 on yellow (50 up to 90), and 60 gives 40 on red.
                        double dblServerAttr = Double.parseDouble(ActivityDashboard.myServer.get(nIndex).server_attr2);
                        dblServerAttr = 100 - dblServerAttr;

                        if (dblServerAttr >= 90) {
                            linearServerAttr.setBackgroundColor(Color.parseColor("#1D9016"));
                        } else if (dblServerAttr >= 50) {
                            linearServerAttr.setBackgroundColor(Color.parseColor("#FDBB2F"));
                        } else {
                            linearServerAttr.setBackgroundColor(Color.parseColor("#FF003F"));
                        }

                        // The cast truncates toward zero, so 72.8 shows 72%. Only a result of 101
                        // or more, which needs a negative server_attr2, shows a dash and hides the
                        // free label; the colour was already chosen above, so that case is green.
                        int nServerAttr = (int)dblServerAttr;

                        if (nServerAttr > 100) {
                            txt_server_percent.setText("-");
                            txt_server_free.setVisibility(View.GONE);
                        } else {
                            txt_server_percent.setText(nServerAttr + "%");
                            txt_server_free.setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        linearServerAttr.setVisibility(View.GONE);
                    }

                    // The first exact name match wins and ends the scan.
                    break;
                }
            }

            // The text is set even when nothing matched, but the row is attached only when a match
            // was found.
            txtViewCountryName.setText(ActivityDashboard.lolstring);
            if (bSelectedServer) {
                txtSelectedServer.setVisibility(View.VISIBLE);

                linearSelectedServer.addView(viewItem);
            } else {
                txtSelectedServer.setVisibility(View.GONE);
            }

            txtViewCountryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edGlobal.putInt("SELECTED_TAB", TAB_SERVERS).commit();
                    selectServer(ActivityDashboard.lolstring);
                }
            });
        }
    }

    /**
     * Every query first refills the lists from the source with initServerData or initCountryData;
     * a non-empty one then removes the entries that do not match.
     */
    private void searchServer(String name) {
        if (nCurrentTab == TAB_SERVERS) {
            // An empty query restores the header as bSelectedServer says, which makeSelectedServer
            // set when the tab was last built.
            if (name.length() == 0) {
                if (bSelectedServer) {
                    txtSelectedServer.setVisibility(View.VISIBLE);
                    linearSelectedServer.setVisibility(View.VISIBLE);
                } else {
                    txtSelectedServer.setVisibility(View.GONE);
                    linearSelectedServer.setVisibility(View.GONE);
                }

                initServerData();
                makeServerList();
            } else {
                txtSelectedServer.setVisibility(View.GONE);
                linearSelectedServer.setVisibility(View.GONE);

                initServerData();
                // Fastest entries are dropped while a query is active, so only real servers
                // remain.
                pServerData.pFastestServers.clear();

                // The loops run backwards so remove(index) never shifts an entry still to be
                // checked. A server stays if its server_name or server_tag contains the query,
                // ignoring case: the query "de" keeps a server named "Germany-DE1" and one tagged
                // "Desktop".
                for (int nIndex = pServerData.pFavoriteServers.size() - 1; nIndex >= 0; nIndex--) {
                    if ((!pServerData.pFavoriteServers.get(nIndex).server_name.toLowerCase().contains(name.toLowerCase())) &&
                            (!pServerData.pFavoriteServers.get(nIndex).server_tag.toLowerCase().contains(name.toLowerCase()))) {
                        pServerData.pFavoriteServers.remove(nIndex);
                    }
                }

                for (int nIndex = pServerData.pAvailableServers.size() - 1; nIndex >= 0; nIndex--) {
                    if ((!pServerData.pAvailableServers.get(nIndex).server_name.toLowerCase().contains(name.toLowerCase())) &&
                            (!pServerData.pAvailableServers.get(nIndex).server_tag.toLowerCase().contains(name.toLowerCase())))
                        pServerData.pAvailableServers.remove(nIndex);
                }

                makeServerList();
            }
        } else if (nCurrentTab == TAB_COUNTRY) {
            if (name.length() == 0) {
                if (bSelectedCountry) {
                    txtSelectedCountry.setVisibility(View.VISIBLE);
                    linearSelectedCountry.setVisibility(View.VISIBLE);
                } else {
                    txtSelectedCountry.setVisibility(View.GONE);
                    linearSelectedCountry.setVisibility(View.GONE);
                }

                initCountryData();
                makeCountryList();
            } else {
                txtSelectedCountry.setVisibility(View.GONE);
                linearSelectedCountry.setVisibility(View.GONE);

                initCountryData();
                pCountryData.pFastestServers.clear();

                for (int nIndex = pCountryData.pFavoriteServers.size() - 1; nIndex >= 0; nIndex--) {
                    if ((!pCountryData.pFavoriteServers.get(nIndex).server_name.toLowerCase().contains(name.toLowerCase())) &&
                            (!pCountryData.pFavoriteServers.get(nIndex).server_tag.toLowerCase().contains(name.toLowerCase())))
                        pCountryData.pFavoriteServers.remove(nIndex);
                }

                // Countries are kept when their countryName contains the query, ignoring case.
                for (int nIndex = pCountryData.pAvailableCountry.size() - 1; nIndex >= 0; nIndex--) {
                    if ((!pCountryData.pAvailableCountry.get(nIndex).countryName.toLowerCase().contains(name.toLowerCase())) &&
                            (!pCountryData.pAvailableCountry.get(nIndex).countryName.toLowerCase().contains(name.toLowerCase())))
                        pCountryData.pAvailableCountry.remove(nIndex);
                }

                makeCountryList();
            }
        }
    }

    /**
     * Switches tabs and rebuilds the one shown; choosing the tab already shown returns at once, so
     * tapping the active tab keeps any search result. A switch runs init, header and list in that
     * order: makeSelectedCountry reads mapCountry, which initCountryData builds, and the adapter
     * must see filled data. The query is not applied again, so text left in the search box does
     * not filter the new tab.
     */
    void setTab(final int nTab) {
        if (nCurrentTab == nTab) return;

        nCurrentTab = nTab;

        // Both containers are hidden first so only the chosen one ends up visible.
        linearCountryContainer.setVisibility(View.GONE);
        linearServerContainer.setVisibility(View.GONE);

        if (nCurrentTab == TAB_COUNTRY) {
            txtTabCountry.setBackground(getResources().getDrawable(R.drawable.server_list_tab_left_selector_selected));
            txtTabCountry.setTextColor(getResources().getColor(R.color.tab_text_selector_selected));

            txtTabServer.setBackground(getResources().getDrawable(R.drawable.server_list_tab_right_selector));
            txtTabServer.setTextColor(getResources().getColor(R.color.tab_text_selector));

            linearCountryContainer.setVisibility(View.VISIBLE);

            initCountryData();

            makeSelectedCountry();
            makeCountryList();
        } else if (nCurrentTab == TAB_SERVERS) {
            txtTabCountry.setBackground(getResources().getDrawable(R.drawable.server_list_tab_left_selector));
            txtTabCountry.setTextColor(getResources().getColor(R.color.tab_text_selector));

            txtTabServer.setBackground(getResources().getDrawable(R.drawable.server_list_tab_right_selector_selected));
            txtTabServer.setTextColor(getResources().getColor(R.color.tab_text_selector_selected));

            linearServerContainer.setVisibility(View.VISIBLE);

            initServerData();

            makeSelectedServer();
            makeServerList();
        }
    }

    /**
     * Country-tab counterpart of makeSelectedServer. It compares lolstring with each group's
     * countryName, ignoring case, and shows that group's flag and server count; a server name that
     * equals no country leaves the header hidden. The scan does not stop at a match, so with keys
     * "Spain" and "spain" both would match and the later one in map order sets the flag and count.
     */
    private void makeSelectedCountry() {
        linearSelectedCountry.removeAllViews();

        if (ActivityDashboard.lolstring.equals("Fastest Favourite")) {
            txtSelectedCountry.setVisibility(View.VISIBLE);
            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.item_fastest, linearSelectedCountry, false);

            ImageView imgFastest = (ImageView) viewItem.findViewById(R.id.imgFastest);
            imgFastest.setImageDrawable(getResources().getDrawable(R.drawable.fastest_favorite));

            final TextView txtViewFastest = (TextView) viewItem.findViewById(R.id.txtViewFastest);
            txtViewFastest.setText(ActivityDashboard.lolstring);
            txtViewFastest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This uses the country tab's favourites, which come from all servers.
                    if (pCountryData.pFavoriteServers.size() < 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServerList1.this);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        builder.setMessage("Please mark at least 2 servers as favourites in order to use Fastest Favourite").setPositiveButton("OK", listener).show();
                        return;
                    }

                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    selectServer("Fastest Favourite");
                }
            });

            linearSelectedCountry.addView(viewItem);
        } else if (ActivityDashboard.lolstring.equals("Fastest Server")) {
            txtSelectedCountry.setVisibility(View.VISIBLE);

            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.item_fastest, linearSelectedCountry, false);

            ImageView imgFastest = (ImageView) viewItem.findViewById(R.id.imgFastest);
            imgFastest.setImageDrawable(getResources().getDrawable(R.drawable.fastest_server));

            final TextView txtViewFastest = (TextView) viewItem.findViewById(R.id.txtViewFastest);
            txtViewFastest.setText(ActivityDashboard.lolstring);
            txtViewFastest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    selectServer("Fastest Server");
                }
            });

            linearSelectedCountry.addView(viewItem);
        } else {
            View viewItem = LayoutInflater.from(ActivityServerList1.this).inflate(R.layout.itemcountry, linearSelectedCountry, false);

            ImageView imgViewFlag = (ImageView) viewItem.findViewById(R.id.imgViewFlag);
            TextView txtViewCountryName = (TextView) viewItem.findViewById(R.id.txtViewCountryName);
            TextView txtServerCount = (TextView) viewItem.findViewById(R.id.txt_server_count);

            imgViewFlag.setVisibility(View.GONE);

            // Reset before the scan so a name with no matching country hides the header.
            bSelectedCountry = false;

            Set<String> keySet = mapCountry.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<ServerItem> pList = mapCountry.get(key);
                if (pList.get(0).countryName.equalsIgnoreCase(ActivityDashboard.lolstring)) {
                    bSelectedCountry = true;

                    String drawable = pList.get(0).flagName;
                    if (drawable != null && getResources().getIdentifier(drawable, "drawable", getPackageName()) != 0) {
                        imgViewFlag.setVisibility(View.VISIBLE);
                        imgViewFlag.setImageResource(getResources().getIdentifier("drawable/" + drawable, null, getPackageName()));
                    }

                    // The count is the number of servers grouped under that key; three servers in
                    // one country show 3.
                    txtServerCount.setText(pList.size() + "");
                }
            }

            txtViewCountryName.setText(ActivityDashboard.lolstring);
            if (bSelectedCountry) {
                txtSelectedCountry.setVisibility(View.VISIBLE);

                linearSelectedCountry.addView(viewItem);
            } else {
                txtSelectedCountry.setVisibility(View.GONE);
            }

            txtViewCountryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    selectServer(ActivityDashboard.lolstring);
                }
            });
        }
    }

    /**
     * Same create-or-notify pattern as makeServerList, for the country adapter and pCountryData.
     */
    private void makeCountryList() {
        if (mCountryAdapter == null) {
            mCountryAdapter = new RecyclerViewCountryListAdapter(ActivityServerList1.this, pCountryData, nServerTab, new RecyclerViewCountryListAdapter.CountryListEventListener() {
                @Override
                public void onClickAvailableCountry(int nPosition) {
                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    // A country pick stores the country name itself as the selection, not one of
                    // its servers.
                    selectServer(pCountryData.pAvailableCountry.get(nPosition).countryName);
                }

                @Override
                public void onClickFavoriteServer(int nIndex) {
                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    selectServer(pCountryData.pFavoriteServers.get(nIndex).server_name);
                }

                @Override
                public void onClickFastestServer(int nIndex) {
                    // Uses the country tab's favourites, which are chosen from all of myServer,
                    // for the two-favourite check.
                    if (pCountryData.pFastestServers.get(nIndex).title.equals("Fastest Favourite") && pCountryData.pFavoriteServers.size() < 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServerList1.this);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        builder.setMessage("Please mark at least 2 servers as favourites in order to use Fastest Favourite").setPositiveButton("OK", listener).show();
                        return;
                    }

                    edGlobal.putInt("SELECTED_TAB", TAB_COUNTRY).commit();
                    selectServer(pCountryData.pFastestServers.get(nIndex).title);
                }
            });

            recyclerCountry.setAdapter(mCountryAdapter);
        } else {
            mCountryAdapter.notifyDataSetChanged();
        }

        edt_search_key.requestFocus();
    }

    /**
     * For up and down it requests focus again on the view that already holds it, and returns false
     * so the key is still handled normally.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        View v = getWindow().getCurrentFocus();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            v.requestFocus();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            v.requestFocus();
        }

        return false;
    }

    /**
     * Tabs go through setTab, which returns early when the tab is already shown. The page buttons
     * scroll the current tab's list by its getScrollY value plus or minus 300 pixels, posted to
     * the view's queue so the scroll runs after any pending layout.
     */
    @Override
    public void onClick(View view) {
        if (view == txtTabCountry) {
            setTab(TAB_COUNTRY);
        } else if (view == txtTabServer) {
            setTab(TAB_SERVERS);
        } else if (view == btn_page_down) {
            if (nCurrentTab == TAB_SERVERS) {
                recyclerServers.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerServers.smoothScrollBy(0, recyclerServers.getScrollY() + 300);
                    }
                });
            } else {
                recyclerCountry.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerCountry.smoothScrollBy(0, recyclerCountry.getScrollY() + 300);
                    }
                });
            }
        } else if (view == btn_page_up) {
            if (nCurrentTab == TAB_SERVERS) {
                recyclerServers.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerServers.smoothScrollBy(0, recyclerServers.getScrollY() - 300);
                    }
                });
            } else {
                recyclerCountry.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerCountry.smoothScrollBy(0, recyclerCountry.getScrollY() - 300);
                    }
                });
            }
        } else if (view == imgBack) {
            // The back image closes without changing the selection.
            finish();
        }
    }
}
