package com.zalrotia.client.model;

/**
 * A "Fastest" entry: its title and its drawable's id.
 */
public class FastestServerItem {
    public String title;
    /**
     * A drawable id, unlike CountryItem's resourceName, which is a name.
     */
    public int resourceId;
}
