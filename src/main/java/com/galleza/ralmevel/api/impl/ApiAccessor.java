/*
 * Base for API implementations that provides ApiInterface's observer methods by delegating to
 * ApiObservable, while subclasses publish through fire.
 */
package com.galleza.ralmevel.api.impl;

import com.galleza.ralmevel.api.NotificationMessage;

import java.util.Observer;

public abstract class ApiAccessor extends ApiObservable implements ApiInterface {

    @Override
    public void register(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public void unregister(Observer observer) {
        super.deleteObserver(observer);
    }

    @Override
    public void unregisterAll() {
        super.deleteObservers();
    }

    /**
     * Passes msg to the inherited notifyObservers so that registered observers can receive it.
     */
    protected void fire(NotificationMessage<?> msg) {
        super.notifyObservers(msg);
    }
}
