/*
 * Shows a platform keyboard from KeyboardInfo, optionally bound to a connector with a returned
 * holder, hides it, and reports visibility to one listener.
 */
package com.ralmevel.cloud.gui.keyboard;

public interface INativeKeyboard
{
  void setListener(Listener listener);

  Listener getListener();

  void showKeyboard1(IKeyboardManager.KeyboardInfo info);

  IKeyboardManager.KeyboardHolder showKeyboard2(IInputConnector connector, IKeyboardManager.KeyboardInfo info);

  void hideKeyboard();

  interface Listener
  {
    void keyboardShown();

    void keyboardHidden();
  }
}
