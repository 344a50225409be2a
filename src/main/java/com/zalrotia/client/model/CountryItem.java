package com.zalrotia.client.model;

import java.util.ArrayList;

/**
 * The servers of one country, with the name of its flag drawable.
 */
public class CountryItem {
    public String key;
    public String countryName;
    public String resourceName;
    /**
     * The servers of this country; their number is the count shown on its row.
     */
    public ArrayList<ServerItem> pServers;
}
