package com.zalrotia.client.model;

import java.util.ArrayList;

/**
 * The three sections of the country list. The lists are only ever refilled, never replaced.
 */
public class RecyclerCountryItem {
    /**
     * Final, so anyone holding these lists sees each refill without being handed new ones.
     */
    public final ArrayList<ServerItem> pFavoriteServers = new ArrayList<>();
    public final ArrayList<CountryItem> pAvailableCountry = new ArrayList<>();
    public final ArrayList<FastestServerItem> pFastestServers = new ArrayList<>();
}
