/*
 * Implements ApiInterface directly on java.util.Observable, so callers can register listeners and
 * push data to them through notifyObservers.
 */
package com.galleza.ralmevel.api.impl;

import com.galleza.ralmevel.api.query.Query;

import java.util.Observable;
import java.util.Observer;

public class LoadObservable extends Observable implements ApiInterface {
    
    @Override
    public void request(Query q) {
        
    }
    
    @Override
    public void cancelAllRequest() {
        
    }
    
    @Override
    public void clearCache() {
        
    }
    
    @Override
    public void register(Observer observer) {
        // Observable.addObserver throws NullPointerException for null and ignores an observer that
        // is already registered.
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
    
    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable skips notification unless the changed flag is set, and it clears
        // the flag afterwards, so setting it first lets each call reach the observers.
        setChanged();
        super.notifyObservers(data);
    }
}
