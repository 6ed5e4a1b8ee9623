package com.galleza.ralmevel.api.impl;

import java.util.Observable;

/**
 * Observable whose notifyObservers always delivers: it sets the changed flag first, so a holder of
 * a plain Observable reference can notify too.
 */
public class ApiObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
