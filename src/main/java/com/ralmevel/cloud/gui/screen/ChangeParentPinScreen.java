/*
 * Screen for setting the parent-control PIN. It builds a PIN entry group titled for creating or
 * changing the PIN and checks that the entry is exactly four digits. It then passes the entry to
 * the ParentControlManager, going back one screen on success and showing a popup on failure. The
 * group is rebuilt in a posted runnable on construction and on every show, and the createNewPin
 * flag is read when that runnable runs.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.parent.PinParentControlGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.parent.ParentBaseException;
import com.ralmevel.cloud.managers.parent.ParentControlManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class ChangeParentPinScreen extends BaseScreen {
   @SuppressWarnings("unused")
   private static final String LOG_TAG = ChangeParentPinScreen.class.getSimpleName();
   private ParentControlManager manager = RalmevelApp.parent();
   private PinParentControlGroup parentControlGroup;
   private boolean createNewPin = false;

   public ChangeParentPinScreen() {
      init();
   }

   @Override
   public void show() {
      super.show();
      // The screen is reused: build the group again so it shows the current title and an empty field.
      init();
   }

   @Override
   public void dispose() {
      super.dispose();
   }

   /**
    * Replaces the stage's main root group, so anything typed into the previous group is discarded.
    * The back button is both the start and the current highlight, so focus begins there.
    */
   private void init() {
      GdxUtils.postRunnable(new Runnable() {
         @Override
         public void run() {
            final RalmevelApp app = RalmevelApp.getInstance();
            final RalmevelStage stage = getRalmevelStage();

            parentControlGroup = new PinParentControlGroup(tr(createNewPin ? "create_new_pin" : "change_pin"),
               app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
            stage.setMainRootGroup(parentControlGroup);
            stage.setMoveGroupForInputActor(true);

            final MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
            backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
               @Override
               public void onTriggered(BaseActor sender) {
                  performBackButton();
               }
            });

            parentControlGroup.setBackButton(backActor);
            parentControlGroup.setStartHighlightActor(backActor);
            parentControlGroup.setHighlightActor(backActor);
            parentControlGroup.setPinListener(new PinParentControlGroup.PinListener() {

               @Override
               public void onPinChanged(final String newPin) {
                  // isNumeric and length both accept null, and this check rejects it. "0042"
                  // passes, while "12a4" or "123" shows the invalid-PIN popup.
                  if (StringUtils.isNumeric(newPin) && StringUtils.length(newPin) == 4) {
                     try {
                        // The result arrives through the completion. A ParentBaseException thrown
                        // during the call is shown with its own message instead.
                        manager.updatePin(newPin, new BoolCompletion() {
                           @Override
                           public void onCompleted(boolean success, Exception error) {
                              if (success) {
                                 AbstractScreen.getKernel().previousScreen(true);
                              } else {
                                 RalmevelApp.getInstance().showPopup(LF.trg("error_header"), error, 1);
                              }
                           }
                        });
                     } catch (ParentBaseException e) {
                        e.printStackTrace();
                        RalmevelApp.getInstance().showPopup(tr("invalid_pin", "title"), e.getMessage(), 5);
                     }
                  } else {
                     RalmevelApp.getInstance().showPopup(tr("invalid_pin", "title"), tr("invalid_pin", "msg"),
                        5);
                  }
               }

               @Override
               public void onCancel() {
                  // Cancel takes the same path as the back button.
                  getRalmevelStage().onBackPressed();
               }
            });

            parentControlGroup.updateZIndex();
         }
      });
   }

   /**
    * Read only when the posted build runs, so set it before show() to get the matching title.
    */
   public void setCreateNewPin(boolean createNewPin) {
      this.createNewPin = createNewPin;
   }

   public boolean isCreateNewPin() {
      return createNewPin;
   }
}
