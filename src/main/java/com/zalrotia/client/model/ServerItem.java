package com.zalrotia.client.model;

/**
 * One server as loaded at login. server_attr2 is its load in percent.
 */
public class ServerItem {
    public String server_name;
    public String server_tag;
    /**
     * Held as text: a value that is not a number shows no badge, and a negative one shows "-".
     */
    public String server_attr2;
    public String countryName;
    public String flagName;
}
