/*
 * Screen listing cloud operators for the user to pick from. The constructor builds nothing. init
 * must be called with the operator list, and it posts the build of an OperatorsGroup that becomes
 * the stage's main root group. Only when no list is passed does the group get a back button and
 * start position (1, 0).
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.entity.CloudOperator;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.favorite.OperatorsGroup;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class ChooseOperatorScreen extends BaseScreen {
   private static final String TAG = LoginScreen.class.getSimpleName();

   private OperatorsGroup genresGroup;

   private long categoryId;

   public ChooseOperatorScreen() {
      super();
   }

   /**
    * Each call replaces the stage's root group with a new one. A null list still builds a group,
    * which then gets the back button and highlight setup.
    */
   public void init(final CloudOperator.OperatorsList operators) {
      GdxUtils.postRunnable(new Runnable() {
         @Override
         public void run() {
            final RalmevelApp app = RalmevelApp.getInstance();
            final RalmevelStage stage = getRalmevelStage();

            genresGroup =
               new OperatorsGroup(app.getAppSkin(), app.getMinTileCount(), getMainScreenSize(), operators);
            stage.setMainRootGroup(genresGroup);
            if (operators == null) {
               final MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
               backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                  @Override
                  public void onTriggered(BaseActor sender) {
                     performBackButton();
                  }
               });
               genresGroup.setStartHighlightActor(backActor);
               genresGroup.setHighlightActor(backActor);
               genresGroup.setBackButton(backActor);
               genresGroup.setStartPos(1, 0);
            }
            genresGroup.updateZIndex();

         }
      });
   }

   public void setCategoryId(long categoryId) {
      this.categoryId = categoryId;
   }

}
