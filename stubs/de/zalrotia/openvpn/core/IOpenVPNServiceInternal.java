package de.zalrotia.openvpn.core;

import android.os.RemoteException;

/**
 * Stand-in for the binder of the OpenVPN core's service, which is not part of this project: the
 * one call the screens make on it.
 */
public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;
}
