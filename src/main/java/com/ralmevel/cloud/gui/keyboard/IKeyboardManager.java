package com.ralmevel.cloud.gui.keyboard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralmevel.cloud.utils.KeyboardObserver;

import java.util.List;

/*
* API of keyboard.
* */
public interface IKeyboardManager {

    /*
    * to push listener to the stack of listeners.
    * */
    public void pushListener(IKeyboardListener listener);

    /*
    * removed listener from that stack
    * */
    public void popListener(IKeyboardListener listener);

    /*
    * change one listener to another one
    * */
    public void changeListener(IKeyboardListener old, IKeyboardListener _new);

    /*
    * return top listener from the stack of listeners
    * */
    public IKeyboardListener getTopListener();

    /*
    * return all available listeners
    * */
    public List<IKeyboardListener> getListeners();

    //<editor-fold desc="KeyboardType">

    enum KeyboardType {
        DEFAULT,
        TEXT,
        PHONE,
        NUMBERS,
        NUMBER_AND_SYMBOLS,
        EMAIL,
    }

    //</editor-fold>

    //<editor-fold desc="EnterType">

    enum EnterType {
        DEFAULT,
        DONE,
        GO,
        NEXT,
        SEARCH
    }
    //</editor-fold>

    //<editor-fold desc="InputConnector">

    public interface KeyboardHolder {

        /**
         * Returned by requestKeyboard2 so the caller can refresh the connector state or hide the
         * keyboard.
         */
        void updateConnectorState();

        void hide();
    }
    //</editor-fold>

    public void freeKeyboard();

    //<editor-fold desc="KeyboardInfo">

    public final static class KeyboardInfo {

        /**
         * The no-arg constructor leaves DEFAULT, DEFAULT and a non-password keyboard. The fields
         * are public and can be reassigned.
         */
        public KeyboardType keyboardType = KeyboardType.DEFAULT;
        public EnterType enterType = EnterType.DEFAULT;
        public boolean isPassword = false;

        public KeyboardInfo() {
        }

        /**
         * Values are stored exactly as passed, nulls included.
         */
        public KeyboardInfo(KeyboardType keyboardType, EnterType enterType, boolean isPassword) {
            this.keyboardType = keyboardType;
            this.enterType = enterType;
            this.isPassword = isPassword;
        }

        @Override
        public String toString()
        {
            // Yields, for example, "keyboardType = {TEXT enterType=DONE isPassword=false}". The
            // brace opens after "= ", not before the name.
            return "keyboardType = {" + keyboardType + " enterType=" + enterType + " isPassword=" + isPassword + "}";
        }
    }
    //</editor-fold>

    /*
    * show the Keyboard.
    * */
    public void requestKeyboard1(KeyboardInfo info);

    /*
    * show the Keyboard for the given connector.
    * */
    public KeyboardHolder requestKeyboard2(IInputConnector connector, KeyboardInfo info);

    /*
    * show Keyboard for the Actor.
    * */
    public void showKeyboardForActor(Actor actor, KeyboardInfo info);

    /**
     * These observers are separate from the IKeyboardListener stack managed by push and pop.
     */
    void subscribe(KeyboardObserver.Listener keyboardListener);

    void unsubscribe(KeyboardObserver.Listener keyboardListener);
}
