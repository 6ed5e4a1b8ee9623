/*
 * Defers a BoolCompletion callback. Instead of calling the wrapped listener at once, onCompleted
 * wraps the call in a Runnable and enqueues it on the given IQueue, so the listener runs only when
 * that queue executes the task.
 */
package com.ralmevel.cloud.managers.utils.proxy;

import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.IQueue;

public class ProxyBoolCompletion implements BoolCompletion {
    
    private final IQueue queue;
    private final BoolCompletion proxed;

    public ProxyBoolCompletion(IQueue queue, BoolCompletion proxed) {
        
        this.queue = queue;
        this.proxed = proxed;
    }
    
    @Override
    public void onCompleted(final boolean successful, final Exception exception) {

        this.queue.enqueue(new Runnable() {
            
            @Override
            public void run() {
                
                proxed.onCompleted(successful, exception);
            }
        });
    }

}
