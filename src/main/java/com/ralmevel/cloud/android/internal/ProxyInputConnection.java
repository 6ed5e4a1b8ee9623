/*
 * Holds one InputConnection, given at construction, and no other state. Each result, including
 * null or false, therefore comes from that connection alone, and the wrapper only adds log lines
 * tagged with this class's simple name. Each call is forwarded synchronously, so it runs on the
 * caller's thread and in the caller's order.
 */
package com.ralmevel.cloud.android.internal;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

/**
 * Logging pass-through. Each call is logged at info level with its arguments (text as its length only), then forwarded
 * unchanged, and the wrapped connection's result is returned.
 */
class ProxyInputConnection implements InputConnection {
    private static String TAG = ProxyInputConnection.class.getSimpleName();

    private InputConnection realInputConnection;

    ProxyInputConnection(InputConnection realInputConnection) {
        this.realInputConnection = realInputConnection;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        Log.i(TAG, "getTextBeforeCursor(" +n+ ", " +flags + ")");
        // Only n and flags are logged, never the returned text; the same holds for
        // getTextAfterCursor and getSelectedText.
        return realInputConnection.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        Log.i(TAG, "getTextAfterCursor(" +n+ ", " +flags + ")");
        return realInputConnection.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        Log.i(TAG, "getSelectedText(" +flags + ")");
        return realInputConnection.getSelectedText(flags);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        Log.i(TAG, "getCursorCapsMode(" +reqModes + ")");
        return realInputConnection.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        Log.i(TAG, "getExtractedText(" +request+ ", " +flags + ")");
        // The request is logged through its toString, and the extracted text that comes back is
        // not logged.
        return realInputConnection.getExtractedText(request, flags);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Log.i(TAG, "deleteSurroundingText(" +beforeLength+ ", " +afterLength + ")");
        // Lengths here are counts of UTF-16 chars before and after the cursor. The code-point
        // variant below counts whole code points, so a surrogate pair counts as two here and as
        // one there.
        return realInputConnection.deleteSurroundingText(beforeLength, afterLength);
    }

    /**
     * TargetApi, here and on the later methods marked the same way, only silences lint about
     * newer-API calls. It adds no runtime version check, so the call always forwards to whatever
     * the wrapped connection implements.
     */
    @TargetApi(24)
    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Log.i(TAG, "deleteSurroundingTextInCodePoints(" +beforeLength+ ", " +afterLength + ")");
        return realInputConnection.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Only the length of the composing text is written to the log. The same holds for commitText.
        Log.i(TAG, "setComposingText(<" + (text == null ? 0 : text.length()) + " chars>, " +newCursorPosition + ")");
        return realInputConnection.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        Log.i(TAG, "setComposingRegion(" +start+ ", " +end + ")");
        return realInputConnection.setComposingRegion(start, end);
    }

    @Override
    public boolean finishComposingText() {
        Log.i(TAG, "finishComposingText()");
        return realInputConnection.finishComposingText();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // A null text logs as 0 chars, just as an empty one does, and is still forwarded as null.
        Log.i(TAG, "commitText(<" + (text == null ? 0 : text.length()) + " chars>, " +newCursorPosition + ")");
        return realInputConnection.commitText(text, newCursorPosition);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        Log.i(TAG, "commitCompletion(" +text + ")");
        return realInputConnection.commitCompletion(text);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        Log.i(TAG, "commitCorrection(" +correctionInfo + ")");
        return realInputConnection.commitCorrection(correctionInfo);
    }

    @Override
    public boolean setSelection(int start, int end) {
        Log.i(TAG, "setSelection(" +start+ ", " +end + ")");
        // start and end are forwarded as given, even when start is greater than end; ordering is
        // left to the wrapped connection.
        return realInputConnection.setSelection(start, end);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        // The action code is an EditorInfo IME action, such as the values enterButtonFrom maps
        // enter types to.
        Log.i(TAG, "performEditorAction(" +editorAction + ")");
        return realInputConnection.performEditorAction(editorAction);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        Log.i(TAG, "performContextMenuAction(" +id + ")");
        return realInputConnection.performContextMenuAction(id);
    }

    @Override
    public boolean beginBatchEdit() {
        Log.i(TAG, "beginBatchEdit()");
        // Batch nesting is left to the wrapped connection. Each begin and end is logged
        // separately, so unmatched pairs show up in the log.
        return realInputConnection.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        Log.i(TAG, "endBatchEdit()");
        return realInputConnection.endBatchEdit();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        Log.i(TAG, "sendKeyEvent(" +event + ")");
        // The whole KeyEvent is logged through its toString, including its key code.
        return realInputConnection.sendKeyEvent(event);
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        Log.i(TAG, "clearMetaKeyStates(" +states + ")");
        // states is a bit mask of meta key states and is passed through unchanged.
        return realInputConnection.clearMetaKeyStates(states);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        Log.i(TAG, "reportFullscreenMode(" +enabled + ")");
        return realInputConnection.reportFullscreenMode(enabled);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        Log.i(TAG, "performPrivateCommand(" +action+ ", " +data + ")");
        // The Bundle is logged through its toString, which may include its keys and values.
        return realInputConnection.performPrivateCommand(action, data);
    }

    @TargetApi(21)
    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        Log.i(TAG, "requestCursorUpdates(" +cursorUpdateMode + ")");
        return realInputConnection.requestCursorUpdates(cursorUpdateMode);
    }

    @TargetApi(24)
    @Override
    public Handler getHandler() {
        Log.i(TAG, "getHandler()");
        // The handler comes straight from the wrapped connection, null included.
        return realInputConnection.getHandler();
    }

    @TargetApi(24)
    @Override
    public void closeConnection() {
        Log.i(TAG, "closeConnection()");
        // Returns nothing, so failures inside the wrapped connection surface only as exceptions.
        realInputConnection.closeConnection();
    }

    @TargetApi(25)
    @Override
    public boolean commitContent(@NonNull InputContentInfo inputContentInfo, int flags, @Nullable Bundle opts) {
        Log.i(TAG, "commitContent(" +inputContentInfo+ ", " +flags+ ", " +opts + ")");
        // flags and opts go through unchanged, and the content info is logged through its
        // toString.
        return realInputConnection.commitContent(inputContentInfo, flags, opts);
    }
}
