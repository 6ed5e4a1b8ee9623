/*
 * Implements the Android InputConnection for GLView, with two modes chosen by fullEditor. Without
 * it, nearly every call goes straight to BaseInputConnection, except that deleting surrounding
 * text becomes key events. With it, edits land in a lazily created ProxyEditable that wraps the
 * base editable, and each mutating call is bracketed by beginMethod and endMethod. The proxy's
 * text-changed callback reports the new selection, and the extracted text when it is monitored,
 * back to the InputMethodManager. It also pushes a StateInfo to the active connector through
 * RalmevelAndroidInput. ConnectorInfo supplies the starting text, selection and text filter, and
 * editor actions are mapped onto IInputConnector.Action values.
 */
package com.ralmevel.cloud.android.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.ralmevel.cloud.gui.keyboard.IInputConnector;

public class RalmevelInputConnector2  extends BaseInputConnection {
    private static final String TAG = RalmevelInputConnector2.class.getSimpleName();

    /**
     * Shared empty array used to clear the proxy's filters when the connector has no text filter.
     */
    private static final InputFilter[] NO_FILTERS = new InputFilter[] {};

    private final boolean fullEditor;
    @NonNull
    private final GLView targetView;
    @NonNull
    private final RalmevelAndroidInput androidInput;

    /**
     * Null until ensureProxyEditable first runs. updateState does nothing while it is null, which
     * is why ensureProxyEditable applies connectorInfo when it creates the proxy.
     */
    private ProxyEditable proxyEditable;

    /**
     * Set by getExtractedText when the input method asks to monitor extracted text. Once set it
     * stays set, and every later text change or updateState then pushes the full text under
     * extractedTextToken.
     */
    private boolean needUpdateExtractedText = false;
    private int extractedTextToken;
    @Nullable
    private ConnectorInfo connectorInfo;

    public RalmevelInputConnector2(
            @NonNull GLView targetView,
            boolean fullEditor,
            @NonNull RalmevelAndroidInput androidInput,
            @Nullable ConnectorInfo connectorInfo) {
        super(targetView, fullEditor);
        this.fullEditor = fullEditor;
        this.targetView = targetView;
        this.androidInput = androidInput;
        this.connectorInfo = connectorInfo;
    }

    /**
     * Order matters here. proxyEditable is assigned before updateState, because updateState only
     * acts on a non-null proxy. The text-changed listener is attached only after the connector's
     * initial text and selection have been loaded.
     */
    private ProxyEditable ensureProxyEditable() {
        if (proxyEditable == null) {
            proxyEditable = new ProxyEditable(super.getEditable());
            if (connectorInfo != null) {
                updateState(connectorInfo);
            }
            proxyEditable.setOnTextChanged(new ProxyEditable.OnTextChanged() {
                @Override
                public void onTextChanged(ProxyEditable proxyEditable, String resultText, int cursorPos, int selectionPos) {
                    // Example: cursor 7 and selection 3 give lo 3 and hi 7. Both the selection and
                    // the candidates range passed to updateSelection become 3..7, so the input
                    // method gets ordered bounds whichever end the cursor sits at.
                    int lo = Math.min(cursorPos, selectionPos);
                    int hi = Math.max(cursorPos, selectionPos);

                    InputMethodManager imm = (InputMethodManager) targetView
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.updateSelection(targetView, lo, hi, lo, hi);

                    if (needUpdateExtractedText) {
                        imm.updateExtractedText(targetView, extractedTextToken, getExtractedText(null));
                    }

                    // The new state is stored on connectorInfo so updateState, which reads
                    // connectorState, sees the latest text. It is then forwarded to the game-side
                    // connector, which is posted and not applied immediately.
                    if (connectorInfo != null) {
                        IInputConnector.StateInfo si = new IInputConnector.StateInfo(
                                resultText,
                                cursorPos,
                                selectionPos
                        );
                        connectorInfo.connectorState = si;
                        androidInput.updateConnectorState(connectorInfo.activeConnector, si);
                    }
                }
            });
        }

        return proxyEditable;
    }

    /**
     * Builds a full snapshot, not a partial one: partial offsets of -1 tell the input method the
     * whole text is sent, starting at offset 0, together with the proxy's current selection.
     * Passing null allocates a new ExtractedText.
     */
    private ExtractedText getExtractedText(ExtractedText outText) {
        if (outText == null) {
            outText = new ExtractedText();
        }
        outText.text = ensureProxyEditable().toString();
        outText.partialStartOffset = -1;
        outText.partialEndOffset = -1;
        outText.startOffset = 0;
        outText.selectionStart = ensureProxyEditable().getSelectionStart();
        outText.selectionEnd = ensureProxyEditable().getSelectionEnd();
        outText.flags = 0;
        return outText;
    }

    /**
     * Replaces the connector and applies it at once when the proxy exists. Otherwise it is stored
     * and applied when the proxy is first created.
     */
    public void setConnectorInfo(@NonNull final ConnectorInfo ci) {
        connectorInfo = ci;
        updateState(ci);
    }

    /**
     * With a connectorState, the proxy takes its text, cursor and selection; without one, the
     * proxy is reset. The resulting selection is stored in the view's edit attributes as the
     * initial selection and sent to the input method, and the extracted text is pushed if it is
     * monitored. Finally the filter is replaced by one ProxyInputFilter, or by none.
     */
    private void updateState(@NonNull ConnectorInfo ci) {
        if (proxyEditable != null) {
            if (ci.connectorState != null) {
                // Logs only the length, for example "<12 chars>", so the text itself stays out of
                // the log; a null text logs 0.
                Log.i(TAG, "stateInfo.text = <" + (ci.connectorState.text == null ? 0 : ci.connectorState.text.length()) + " chars>");
                proxyEditable.setText(ci.connectorState.text);
                proxyEditable.setSelection(ci.connectorState.cursorPosition, ci.connectorState.selectionPos);

            } else {
                proxyEditable.reset();

            }
            final int selStart = proxyEditable.getSelectionStart();
            final int selEnd = proxyEditable.getSelectionEnd();

            targetView.getEditAttributes().initialSelStart = selStart;
            targetView.getEditAttributes().initialSelEnd = selEnd;


            InputMethodManager imm = (InputMethodManager) targetView
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.updateSelection(targetView, selStart, selEnd, selStart, selEnd);

            if (needUpdateExtractedText) {
                imm.updateExtractedText(targetView, extractedTextToken, getExtractedText(null));
            }
            if (ci.textFilter != null) {
                proxyEditable.setFilters(new InputFilter[] {createInputFilter(ci.textFilter)});

            } else {
                proxyEditable.setFilters(NO_FILTERS);

            }
        }
    }

    @Override
    public Editable getEditable() {
        // Non-full connections use BaseInputConnection's own editable. Full ones use the proxy,
        // creating it on first use.
        return !fullEditor ? super.getEditable() : ensureProxyEditable();
    }

    @Override
    public boolean beginBatchEdit() {
        boolean result;
        if (!fullEditor) {
            result = super.beginBatchEdit();
        }
        else {
            ensureProxyEditable().beginBatchMode();
            result = true;
        }
        return result;
    }

    @Override
    public boolean endBatchEdit() {
        boolean result;
        if (!fullEditor) {
            result = super.endBatchEdit();
        }
        else {
            ensureProxyEditable().endBatchMode();
            result = true;
        }
        return result;
    }

    @Override
    public void closeConnection() {
        super.closeConnection();
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return !fullEditor ? super.commitCompletion(text) : false;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        return !fullEditor ? super.commitCorrection(correctionInfo) : false;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        boolean result;
        if (!fullEditor) {
            result = super.commitText(text, newCursorPosition);
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.commitText(text, newCursorPosition);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        boolean result;
        if (!fullEditor) {
            // This path sends key events instead of editing: leftLength 3 and rightLength 1
            // give three DELs and one FORWARD_DEL. It always returns true.
            for (int i = 0; i < leftLength; i++) {
                sendDownUpKeyEventForBackwardCompatibility(KeyEvent.KEYCODE_DEL);
            }
            for (int i = 0; i < rightLength; i++) {
                sendDownUpKeyEventForBackwardCompatibility(KeyEvent.KEYCODE_FORWARD_DEL);
            }
            result = true;
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.deleteSurroundingText(leftLength, rightLength);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int leftLength, int rightLength) {
        boolean result;
        if (!fullEditor) {
            result = super.deleteSurroundingTextInCodePoints(leftLength, rightLength);
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.deleteSurroundingTextInCodePoints(leftLength, rightLength);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean finishComposingText() {
        boolean result;
        if (!fullEditor) {
            result = super.finishComposingText();
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.finishComposingText();
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        return super.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (!fullEditor) {
            return super.getExtractedText(request, flags);
        }

        if ((flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
            needUpdateExtractedText = true;
            extractedTextToken = request.token;
        }
        return getExtractedText(null);
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
       return super.getTextBeforeCursor(length, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
       return super.getSelectedText(flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
       return super.getTextAfterCursor(length, flags);
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        final boolean result;
        if (fullEditor && connectorInfo != null) {

            switch (actionCode) {
                case EditorInfo.IME_ACTION_PREVIOUS: {
                    if (DeviceInfo.isAmazonFireTv(targetView.getContext())) {
                        androidInput.performAction(connectorInfo.activeConnector, IInputConnector.Action.OK);
                    }
                    else {
                        androidInput.performAction(connectorInfo.activeConnector, IInputConnector.Action.Previous);
                    }
                    break;
                }
                case EditorInfo.IME_ACTION_NEXT: {
                    androidInput.performAction(connectorInfo.activeConnector, IInputConnector.Action.Next);
                    break;
                }
                default: {
                    if (DeviceInfo.isAmazonFireTv(targetView.getContext()) && actionCode == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        androidInput.performAction(connectorInfo.activeConnector, IInputConnector.Action.NextOk);
                    }
                    else {
                        androidInput.performAction(connectorInfo.activeConnector, IInputConnector.Action.OK);
                    }
                    break;
                }
            }

            result = true;
        }
        else {
            result = super.performEditorAction(actionCode);
        }
        return result;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return false;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return false;
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        return super.requestCursorUpdates(cursorUpdateMode);
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        boolean result;
        if (!fullEditor) {
            result = super.setComposingText(text, newCursorPosition);
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.setComposingText(text, newCursorPosition);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        boolean result;
        if (!fullEditor) {
            result = super.setComposingRegion(start, end);
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.setComposingRegion(start, end);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean setSelection(int start, int end) {
        boolean result;
        if (!fullEditor) {
            result = super.setSelection(start, end);
        }
        else {
            ensureProxyEditable().beginMethod();
            result = super.setSelection(start, end);
            ensureProxyEditable().endMethod();
        }
        return result;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        return super.reportFullscreenMode(enabled);
    }

    @Override
    public String toString() {
        return proxyEditable != null ? proxyEditable.toString() : "";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendDownUpKeyEventForBackwardCompatibility(int code) {
        final long eventTime = SystemClock.uptimeMillis();
        super.sendKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        super.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                KeyEvent.ACTION_UP, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    private InputFilter createInputFilter(IInputConnector.TextFilter textFilter) {
        // Returns null for a null filter; updateState only calls it with a non-null one.
        return textFilter != null ? new ProxyInputFilter(textFilter) : null;
    }

    /**
     * Adapts IInputConnector.TextFilter to Android's InputFilter.
     */
    private class ProxyInputFilter implements InputFilter {
        @NonNull
        private final IInputConnector.TextFilter filter;

        private ProxyInputFilter(@NonNull IInputConnector.TextFilter filter) {
            this.filter = filter;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted slice source[start, end) goes to accept; for example, typing "ab"
            // passes "ab". dest and the replaced range are not consulted. Under the InputFilter
            // contract, a null return keeps the insertion as typed and an empty one drops it.
            CharSequence inserted = source.subSequence(start, end);
            return filter.accept(inserted);
        }
    }
}
