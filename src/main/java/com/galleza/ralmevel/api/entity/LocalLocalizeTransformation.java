/*
 * Turns a key into display text in the context of a class; IDENTITY returns the key unchanged for
 * callers that need no translation.
 */
package com.galleza.ralmevel.api.entity;

public interface LocalLocalizeTransformation {
    String translate(Class imp,String key);
    public static final LocalLocalizeTransformation IDENTITY = new LocalLocalizeTransformation() {
        @Override
        public String translate(Class imp,String key) {
            return key;
        }
    };
}
