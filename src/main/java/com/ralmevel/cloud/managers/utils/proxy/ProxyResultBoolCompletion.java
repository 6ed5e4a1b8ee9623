/*
 * Defers a ResultBoolCompletion callback by enqueueing a Runnable on the IQueue. When the queue
 * runs that task, it forwards the result, success flag and exception unchanged to the wrapped
 * listener.
 */
package com.ralmevel.cloud.managers.utils.proxy;

import com.ralmevel.cloud.managers.utils.IQueue;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

public class ProxyResultBoolCompletion implements ResultBoolCompletion {

    private final IQueue queue;
    private final ResultBoolCompletion proxed;
    
    public ProxyResultBoolCompletion(IQueue queue, ResultBoolCompletion proxed) {

        this.queue = queue;
        this.proxed = proxed;
    }
    
    @Override
    public void onCompleted(final boolean result, final boolean successful, final Exception exception) {

        this.queue.enqueue(new Runnable() {
            
            @Override
            public void run() {
                
                proxed.onCompleted(result, successful, exception);
            }
        });
    }
}
