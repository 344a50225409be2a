package com.zalrotia.client;

import com.zalrotia.client.model.ServerItem;

import de.zalrotia.openvpn.core.IOpenVPNServiceInternal;

import java.util.ArrayList;

/**
 * State shared between the app's screens: the loaded servers, the chosen one and the connection.
 */
public class ActivityDashboard {

    /**
     * Passed as the "currentTab" extra of the server list, whose title reads VPN, PROXY or
     * SMARTDNS for these three values.
     */
    public static final int TAB_VPN = 0;
    public static final int TAB_PROXY = 1;
    public static final int TAB_DNS = 2;

    public enum Status {
        Disconnected,
        Connecting,
        Connected
    }

    /**
     * Static, so it outlives any one screen; tests reset it and the fields below before each case.
     */
    public static Status m_status = Status.Disconnected;

    // The selected server name, country name or fastest title; empty until one is picked.
    public static String lolstring = "";

    // Null until the servers are loaded at login.
    public static ArrayList<ServerItem> myServer;

    // The bound VPN service, null while unbound.
    public static IOpenVPNServiceInternal mService;

    // Set to 1 when the server list asks the dashboard to reconnect to a newly picked server.
    public static int DISCONNECT_VPN_SERVERLIST = 0;
}
