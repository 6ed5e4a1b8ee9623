/*
 * Generic version of the boolean proxies. onCompleted captures the typed result, success flag and
 * error in a Runnable and enqueues it, so the wrapped ResultObjectCompletion<T> is invoked only
 * when the IQueue executes the task.
 */
package com.ralmevel.cloud.managers.utils.proxy;

import com.ralmevel.cloud.managers.utils.IQueue;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;

public class ProxyResultObjectCompletion<T> implements ResultObjectCompletion<T> {

    private final IQueue queue;
    private final ResultObjectCompletion<T> proxed;
    
    public ProxyResultObjectCompletion(IQueue queue, ResultObjectCompletion<T> proxed) {
        
        this.queue = queue;
        this.proxed = proxed;
    }
    
    @Override
    public void onCompleted(final T result, final boolean successful, final Exception error) {

        this.queue.enqueue(new Runnable() {
            
            @Override
            public void run() {
                proxed.onCompleted(result, successful, error);
            }
        });
    }
}
