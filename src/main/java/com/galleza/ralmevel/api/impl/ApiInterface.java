/*
 * Contract for an API source: observers register for its notifications, queries enter through
 * request, and pending requests and cache can be cleared.
 */
package com.galleza.ralmevel.api.impl;

import com.galleza.ralmevel.api.query.Query;

import java.util.Observer;

public interface ApiInterface {

    void register(Observer observer);

    void unregister(Observer observer);

    void unregisterAll();

    void cancelAllRequest();

    void clearCache();

    void request(Query query);
}
