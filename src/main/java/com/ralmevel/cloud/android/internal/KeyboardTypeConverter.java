/*
 * Translates a keyboard description into Android EditorInfo values: an InputType bit mask for the
 * requested keyboard, and an IME action for the enter key.
 */
package com.ralmevel.cloud.android.internal;

import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;

public class KeyboardTypeConverter {
    public static int keyboardTypeFrom(@NonNull IKeyboardManager.KeyboardInfo keyboardInfo, boolean useIme) {
        int type = 0;
        // Switching on a null keyboardType throws NullPointerException. EMAIL and every type other
        // than PHONE and NUMBERS yield class 0 unless useIme is true.
        switch (keyboardInfo.keyboardType) {
            case PHONE:
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case NUMBERS:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case EMAIL:
                if (useIme) {
                    type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                }
                break;
            default:
                if (useIme) {
                    type = InputType.TYPE_CLASS_TEXT;
                }
                break;
        }

        // ORed onto whatever class was chosen, including 0. For example, TYPE_CLASS_TEXT 0x1 |
        // TYPE_TEXT_VARIATION_PASSWORD 0x80 = 0x81. The number class takes its own password variation.
        if (keyboardInfo.isPassword) {
            // Example: NUMBERS with isPassword gives TYPE_CLASS_NUMBER 0x2 |
            // TYPE_NUMBER_VARIATION_PASSWORD 0x10 = 0x12.
            type |= keyboardInfo.keyboardType == IKeyboardManager.KeyboardType.NUMBERS
                    ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        return type;
    }

    public static int enterButtonFrom(@NonNull IKeyboardManager.KeyboardInfo keyboardInfo) {
        // Enter types other than the four handled ones return IME_NULL; a null enterType throws
        // NullPointerException at the switch.
        int action = EditorInfo.IME_NULL;
        switch (keyboardInfo.enterType) {
            case NEXT:
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            case DONE:
                action = EditorInfo.IME_ACTION_DONE;
                break;
            case GO:
                action = EditorInfo.IME_ACTION_GO;
                break;
            case SEARCH:
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
        }
        return action;
    }
}
