package com.galleza.ralmevel.api;

import com.galleza.ralmevel.api.query.Query;

/**
 * What every API observer receives: the query, its tag, and either the parsed response or the
 * error. successful stays true unless the transport reports a failure.
 */
public class NotificationMessage<T> {
    public Query query;
    public Object tag;
    public T response;
    public Exception error;
    public boolean successful = true;
    public int code;
    public byte[] data;

    public NotificationMessage(Query query) {
        this.query = query;
        this.tag = query != null ? query.tag : null;
    }
}
