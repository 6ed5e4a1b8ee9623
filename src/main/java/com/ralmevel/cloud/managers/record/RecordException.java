/*
 * Checked exception for record-manager errors. Its tr and trd look up translations through LF
 * scoped to the runtime class, so a subclass reads keys under its own class name first.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;

/**
 * Base type for record-manager errors; messages are translated under the class's own keys.
 */
public class RecordException extends Exception implements ITranslate {

    public RecordException() {
        super();
    }

    public RecordException(String detailMessage) {
        super(detailMessage);
    }

    public RecordException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RecordException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String tr(String... path) {
        // Per LFTest, a class-scoped lookup also finds keys under a superclass. This throws when
        // the path has no entry.
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        // Returns defaultValue instead of throwing when the path has no entry.
        return LF.trd(getClass(), defaultValue, path);
    }

}
