package com.ralmevel.cloud.android.internal;

import com.ralmevel.cloud.gui.keyboard.IInputConnector;

/**
 * Bundles the active connector, its state and its text filter, which GLView passes to each new
 * RalmevelInputConnector2.
 */
class ConnectorInfo {
    IInputConnector activeConnector;
    IInputConnector.StateInfo connectorState;
    IInputConnector.TextFilter textFilter;

    ConnectorInfo(IInputConnector activeConnector, IInputConnector.StateInfo connectorState, IInputConnector.TextFilter textFilter) {
        this.activeConnector = activeConnector;
        this.connectorState = connectorState;
        this.textFilter = textFilter;
    }
}
