package com.zalrotia.client.model;

import java.util.ArrayList;

/**
 * The three sections of the server list. The lists are only ever refilled, never replaced.
 */
public class RecyclerServerItem {
    /**
     * Final, so anyone holding these lists sees each refill without being handed new ones.
     */
    public final ArrayList<ServerItem> pFavoriteServers = new ArrayList<>();
    public final ArrayList<ServerItem> pAvailableServers = new ArrayList<>();
    public final ArrayList<FastestServerItem> pFastestServers = new ArrayList<>();
}
