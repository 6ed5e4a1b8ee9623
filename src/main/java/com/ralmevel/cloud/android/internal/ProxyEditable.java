/*
 * Wraps an Editable so that edits made through it are recorded and reported as a whole to one
 * OnTextChanged listener. Every mutating call forwards to the wrapped Editable and sets isChanged;
 * commit then sends the text and selection once and clears the flag. Callers bracket edits with
 * beginBatchMode and endBatchMode, which nest by counting and commit when the count returns to
 * zero. Or they call endMethod, which commits only outside a batch. Selection is read and written
 * on the wrapped Editable directly.
 */
package com.ralmevel.cloud.android.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;

import com.ralmevel.cloud.utils.MathUtils;

public class ProxyEditable implements Editable {

    public interface OnTextChanged {
        void onTextChanged(ProxyEditable editable, String text, int newSelectionStart, int newSelectionEnd);
    }

    /**
     * Can be replaced through setProxedEditable. Changes made to it directly, not through this
     * wrapper, never set isChanged.
     */
    @NonNull
    private Editable proxedEditable;

    private boolean isChanged = false;

    public ProxyEditable(@NonNull Editable editable) {
        proxedEditable = editable;
    }

    @Override
    public Editable replace(int st, int en, CharSequence source, int start, int end) {
        proxedEditable.replace(st, en, source, start, end);
        isChanged = true;

        // Returns this wrapper, not the wrapped Editable, so chained calls keep being recorded.
        return this;
    }

    @Override
    public Editable replace(int st, int en, CharSequence text) {
        proxedEditable.replace(st, en, text);
        isChanged = true;

        return this;
    }

    @Override
    public Editable insert(int where, CharSequence text, int start, int end) {
        proxedEditable.insert(where, text, start, end);
        isChanged = true;

        return this;
    }

    @Override
    public Editable insert(int where, CharSequence text) {
        proxedEditable.insert(where, text);
        isChanged = true;

        return this;
    }

    @Override
    public Editable delete(int st, int en) {
        proxedEditable.delete(st, en);
        isChanged = true;

        return this;
    }

    @Override
    public Editable append(CharSequence text) {
        proxedEditable.append(text);
        isChanged = true;

        return this;
    }

    @Override
    public Editable append(CharSequence text, int start, int end) {
        proxedEditable.append(text, start, end);
        isChanged = true;

        return this;
    }

    @Override
    public Editable append(char text) {
        proxedEditable.append(text);
        isChanged = true;

        return this;
    }

    @Override
    public void clear() {
        proxedEditable.clear();
        isChanged = true;

    }

    @Override
    public void clearSpans() {
        proxedEditable.clearSpans();
        isChanged = true;

    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Unlike the other setters, changing filters does not mark the text as changed.
        proxedEditable.setFilters(filters);

    }

    @Override
    public InputFilter[] getFilters() {
        return proxedEditable.getFilters();
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        proxedEditable.getChars(start, end, dest, destoff);
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        proxedEditable.setSpan(what, start, end, flags);
        // Span changes count as changes too, but only when made through this wrapper. setSelection
        // below writes spans on the wrapped Editable, so it does not set the flag.
        isChanged = true;
    }

    @Override
    public void removeSpan(Object what) {
        proxedEditable.removeSpan(what);
        isChanged = true;
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return proxedEditable.getSpans(start, end, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        return proxedEditable.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        return proxedEditable.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return proxedEditable.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return proxedEditable.nextSpanTransition(start, limit, type);
    }

    @Override
    public int length() {
        return proxedEditable.length();
    }

    @Override
    public char charAt(int index) {
        return proxedEditable.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return proxedEditable.subSequence(start, end);
    }

    @NonNull
    public Editable getProxedEditable() {
        return proxedEditable;
    }

    public void setProxedEditable(@NonNull Editable proxedEditable) {
        this.proxedEditable = proxedEditable;
    }

    public boolean hasChanged() {
        return isChanged;
    }



    /**
     * Kept empty; pairing it with endMethod leaves batchMode as it was.
     */
    public void beginMethod() {
    }
    public void endMethod() {
        if (batchMode == 0) {
            commit();
        }
    }


    private int batchMode = 0;
    public void beginBatchMode() {
        // Calls must pair with endBatchMode; a commit happens only when the count comes back to
        // exactly zero.
        batchMode++;
    }
    public void endBatchMode() {
        batchMode--;
        if (batchMode == 0) {
            commit();
        }
    }

    public void commit() {
        final String text = proxedEditable.toString();

        if (isChanged && onTextChanged != null) {
            // Selection.getSelectionStart returns -1 when the wrapped Editable has no selection
            // span, and that value is passed on as is.
            final int selectionStart = Selection.getSelectionStart(proxedEditable);
            final int selectionEnd = Selection.getSelectionEnd(proxedEditable);

            // cursorAtEnd decides which end is the cursor. If setSelection ends up with cursor 7
            // and other end 3 after restriction, the span is set to 3..7 and cursorAtEnd is true,
            // so 7 is sent as the cursor and 3 as the anchor. With cursor 3 and other end 7, the
            // order is reversed.
            final int selToSend = cursorAtEnd ? selectionEnd : selectionStart;
            final int anchorToSend = cursorAtEnd ? selectionStart : selectionEnd;

            onTextChanged.onTextChanged(this, text, selToSend, anchorToSend);
            isChanged = false;
        }
    }

    /**
     * Clears without notifying the listener, since the clears go to the wrapped Editable and
     * isChanged is reset; cursorAtEnd keeps its last value.
     */
    public void reset() {
        proxedEditable.clear();
        proxedEditable.clearSpans();
        isChanged = false;
        batchMode = 0;
    }

    @Nullable
    public OnTextChanged getOnTextChanged() {
        return onTextChanged;
    }

    public void setOnTextChanged(@Nullable OnTextChanged onTextChanged) {
        this.onTextChanged = onTextChanged;
    }

    @Nullable
    private OnTextChanged onTextChanged;


    /**
     * Writes the wrapped Editable directly, so isChanged is not set and the next commit does not
     * report this text.
     */
    public void setText(@NonNull CharSequence text) {
        proxedEditable.clear();
        proxedEditable.append(text);
    }

    public int getSelectionStart() {
        return Selection.getSelectionStart(proxedEditable);
    }

    public int getSelectionEnd() {
        return Selection.getSelectionEnd(proxedEditable);
    }

    private boolean cursorAtEnd = true;

    public void setSelection(int cursorPosition, int selectionPos) {
        int start = cursorPosition;
        int end = selectionPos;

        start = MathUtils.restrictValue(start, 0, length());
        end = MathUtils.restrictValue(end, 0, length());

        int minPos = Math.min(start, end);
        int maxPos = Math.max(start, end);

        // A collapsed selection, where both positions are equal, counts as the cursor being at the
        // end.
        cursorAtEnd = start == maxPos;

        Selection.setSelection(proxedEditable, minPos, maxPos);
    }

    @Override
    @NonNull
    public String toString() {
        return proxedEditable.toString();
    }
}
