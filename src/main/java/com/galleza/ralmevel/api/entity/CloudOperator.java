package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

/**
 * A service operator. Also stored and read back with libGDX Json, so it keeps plain fields, an
 * array (not a generic list) of clients and a no-arg constructor.
 */
public class CloudOperator {

    public static final String PLATFORM = "android";

    public long id;
    public String ext_id;
    public String title;
    public String description;
    public String subscribe_url;
    public Client[] clients;

    /**
     * The sign-in client of this platform.
     */
    public static class Client {
        public String platform;
        public String client_id;
        public String icon_url;
    }

    /**
     * The client of this platform, else the first one, else null.
     */
    private Client currentClient() {
        if (clients == null || clients.length == 0) {
            return null;
        }
        for (Client c : clients) {
            if (PLATFORM.equals(c.platform)) {
                return c;
            }
        }
        return clients[0];
    }

    public String getCurrentClientID() {
        Client c = currentClient();
        return c != null ? c.client_id : null;
    }

    public String getCurrentClientIconUrl() {
        Client c = currentClient();
        return c != null ? c.icon_url : null;
    }

    /**
     * May be null.
     */
    public String getSubscribeURL() {
        return subscribe_url;
    }

    public static class OperatorsList extends ArrayList<CloudOperator> {
    }

    public static class CloudOperators extends Result {
        public OperatorsList operators;
    }
}
