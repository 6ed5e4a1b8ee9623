/*
 * Lets callers observe or consume key and touch events around the normal dispatch of a frame
 * layout. Each event first goes to an optional pre-interceptor. If that does not consume it, the
 * usual FrameLayout dispatch to the children runs, and if the event is still unhandled, an
 * optional post-interceptor gets it. The first stage that returns true stops the chain, and that
 * true is returned to the parent.
 */
package com.ralmevel.cloud.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptorFrameLayout extends FrameLayout {

    /**
     * Callback pair for both event kinds. Returning true marks the event as handled and skips the
     * remaining stages.
     */
    public interface Interceptor {
        boolean onKeyEvent(KeyEvent keyEvent);
        boolean onTouchEvent(MotionEvent motionEvent);
    }

    private Interceptor preInterceptor;
    private Interceptor postInterceptor;

    public InterceptorFrameLayout(@NonNull Context context) {
        super(context);
    }

    public InterceptorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InterceptorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPreInterceptor(Interceptor preInterceptor) {
        this.preInterceptor = preInterceptor;
    }

    public Interceptor getPreInterceptor() {
        return preInterceptor;
    }

    public void setPostInterceptor(Interceptor postInterceptor) {
        this.postInterceptor = postInterceptor;
    }

    public Interceptor getPostInterceptor() {
        return postInterceptor;
    }

    /**
     * Example: if the pre-interceptor returns true for a key, the children never see it. If it
     * returns false and no child handles the key, the post-interceptor gets a last chance.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;

        if (preInterceptor != null) {
            result = preInterceptor.onKeyEvent(event);
        }

        if (!result) {
            result = super.dispatchKeyEvent(event);
        }

        if (!result && postInterceptor != null) {
            result = postInterceptor.onKeyEvent(event);
        }

        return result;
    }

    /**
     * Same three-stage order as for keys. A touch consumed by the pre-interceptor never reaches
     * the children's dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = false;

        if (preInterceptor != null) {
            result = preInterceptor.onTouchEvent(ev);
        }

        if (!result) {
            result = super.dispatchTouchEvent(ev);
        }

        if (!result && postInterceptor != null) {
            result = postInterceptor.onTouchEvent(ev);
        }

        return result;
    }
}
