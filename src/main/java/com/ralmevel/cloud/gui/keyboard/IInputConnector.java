/*
 * Lets a keyboard edit an external element's text by adding text, selection, cursor, action,
 * filter and snapshot access to the IKeyboardListener key callbacks. StateInfo captures text,
 * cursor and selection as one snapshot, compared by value, for setStateInfo and getStateInfo.
 */
package com.ralmevel.cloud.gui.keyboard;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/*
* InputConnector is a bridge between external object and keyboard.
* */
public interface IInputConnector extends IKeyboardListener {

    //<editor-fold desc="InputConnector">

    enum Action {
        OK, Next, NextOk, Previous
    }
    //</editor-fold>

    //<editor-fold desc="StateInfo">

    /*
    * to save and restore a state of any element on screen
    * */
    public class StateInfo {
        public final CharSequence text;
        public final int selectionPos;
        public final int cursorPosition;

        /**
         * Parameters come as cursor then selection, the reverse of the field order, so callers
         * must not swap them.
         */
        public StateInfo(CharSequence text, int cursorPosition, int selectionPos)
        {
            // Converting to String makes equals compare content and keeps the snapshot unchanged
            // if a StringBuilder passed in is edited later; null text throws NullPointerException.
            this.text = text.toString();
            this.selectionPos = selectionPos;
            this.cursorPosition = cursorPosition;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StateInfo stateInfo = (StateInfo) o;
            return new EqualsBuilder()
                    .append(selectionPos, stateInfo.selectionPos)
                    .append(cursorPosition, stateInfo.cursorPosition)
                    .append(text, stateInfo.text)
                    .isEquals();
        }

        @Override
        public int hashCode()
        {
            // Hashes the same three fields that equals compares, so equal snapshots get equal
            // hashes; HashCodeBuilder requires both seeds to be odd.
            return new HashCodeBuilder(17, 37)
                    .append(text)
                    .append(selectionPos)
                    .append(cursorPosition)
                    .toHashCode();
        }
    }
    //</editor-fold>

    //<editor-fold desc="SelectionInfo">

    public class SelectionInfo {
        public final int startPos;
        public final int endPos;
        public final CharSequence text;

        public SelectionInfo(int startPos, int endPos, CharSequence text)
        {
            this.startPos = startPos;
            this.endPos = endPos;
            // The text is kept as given, unlike in StateInfo, so a mutable sequence edited later
            // changes what getSelectedText returns.
            this.text = text;
        }

        /**
         * Needs 0 <= startPos <= endPos <= text length, else IndexOutOfBoundsException; for
         * "hello" with 1 and 3 it returns "el".
         */
        public CharSequence getSelectedText() { return text.subSequence(startPos, endPos); }
    }
    //</editor-fold>

    //<editor-fold desc="TextFilter">

    public interface TextFilter {
        String accept(CharSequence newString);
    }

    //</editor-fold>

    public Actor getKeyboardEventActor();
    public void setText(CharSequence text);
    public CharSequence getText();
    public SelectionInfo getSelectionInfo();
    public boolean setSelection(int selectionStart, int selectionEnd);
    public boolean setCursorPos(int cursorPosition);
    public int getCursorPos();
    public void performAction(Action action);
    public TextFilter getTextFilter();
    public void setStateInfo(StateInfo stateInfo);
    public StateInfo getStateInfo();
}
