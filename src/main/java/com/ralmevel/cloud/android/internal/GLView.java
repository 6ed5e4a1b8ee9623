/*
 * GL surface view that answers the IME's request for an input connection with a new
 * RalmevelInputConnector2, built from state set beforehand: the input type and IME options, which
 * are copied into the EditorInfo, and the ConnectorInfo. The setters only store values for the
 * next connection. updateInputConnector also pushes the new ConnectorInfo into the connector
 * already handed out. resetConnectionInfo returns that state to zero and null before the next
 * connection.
 */
package com.ralmevel.cloud.android.internal;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

public class GLView extends GLSurfaceView20{

    private static String TAG = GLView.class.getSimpleName();
    private RalmevelInputConnector2 connector;

    public GLView(Context context, ResolutionStrategy resolutionStrategy, int targetGLESVersion) {
        super(context, resolutionStrategy, targetGLESVersion);
    }

    public GLView(Context context, ResolutionStrategy resolutionStrategy) {
        super(context, resolutionStrategy);
    }

    public GLView(Context context, boolean translucent, int depth, int stencil, ResolutionStrategy resolutionStrategy) {
        super(context, translucent, depth, stencil, resolutionStrategy);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final boolean fireTV = DeviceInfo.isAmazonFireTv(getContext());
        Log.i(TAG, "onCreateInputConnection(" + outAttrs + ")");

        // Both values stay 0 until the setters run. The EditorInfo object itself is kept so
        // callers can read it later through getEditAttributes.
        outAttrs.inputType = inputType;
        outAttrs.imeOptions = imeOptions;
        editAttributes = outAttrs;

        // The boolean is true only on a Fire TV with connectorInfo set. Gdx.input must be a
        // RalmevelAndroidInput, or the cast throws ClassCastException.
        connector = new RalmevelInputConnector2(this, fireTV && connectorInfo != null, (RalmevelAndroidInput) Gdx.input, connectorInfo);

        // Each call replaces the stored connector, so updateInputConnector reaches only the most
        // recent one.
        return connector;
    }


    private int inputType;
    private int imeOptions;
    private EditorInfo editAttributes;
    private ConnectorInfo connectorInfo;

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
    }

    public EditorInfo getEditAttributes() {
        return editAttributes;
    }

    public void setEditAttributes(EditorInfo editAttributes) {
        this.editAttributes = editAttributes;
    }

    public ConnectorInfo getConnectorInfo() {
        return connectorInfo;
    }

    public void setConnectorInfo(ConnectorInfo connectorInfo) {
        this.connectorInfo = connectorInfo;
    }

    public void updateInputConnector(ConnectorInfo ci) {
        this.connectorInfo = ci;

        if (connector != null) {
            connector.setConnectorInfo(ci);
        }
    }

    /**
     * Leaves the current connector and editAttributes untouched; only the next
     * onCreateInputConnection sees the cleared values.
     */
    public void resetConnectionInfo() {
        connectorInfo = null;
        imeOptions = 0;
        inputType = 0;
    }
}
