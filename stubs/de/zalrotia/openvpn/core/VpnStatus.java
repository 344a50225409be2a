package de.zalrotia.openvpn.core;

import android.util.Log;

/**
 * Stand-in for the OpenVPN core's status, which is not part of this project. No tunnel runs here,
 * so none is up unless setVPNActive says so.
 */
public class VpnStatus {

    private static boolean vpnActive;

    public static boolean isVPNActive() {
        return vpnActive;
    }

    public static void setVPNActive(boolean active) {
        vpnActive = active;
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "VPN core error", e);
    }
}
