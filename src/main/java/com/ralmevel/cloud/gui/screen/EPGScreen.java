/*
 * Shows the program guide. An EPGGroup and its back button are built on a posted runnable, the
 * group becomes the stage's main root, and the current guide is loaded with the back button
 * highlighted. Continuous rendering runs only between show and hide.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.epg.EPGGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

public class EPGScreen extends BaseScreen {
	private final static String LOG_TAG = EPGScreen.class.getSimpleName();
	
	private EPGGroup group;
	private MenuActor backButton;
	   
	public EPGScreen() {
		super();

		init();
		setBackGroundType(BackGroundType.BACK_GROUND_TYPE_STATIC);
	}
	
	public void init() {
		// Posted, so the actors are built later on the render thread; group and backButton stay
		// null until then.
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp app = RalmevelApp.getInstance();
				RalmevelStage stage = getRalmevelStage();			
				stage.setAnimated(false);
				
				// Returning 0 from getDiffForMoving overrides the group's movement offset.
				group = new EPGGroup(app.getAppEPGSkin(), app.getMinEPGRowCount(), getMainScreenSize()){
					@Override
					public float getDiffForMoving(){
						return 0f;
					}
				};
				stage.setMainRootGroup(group);
				stage.setHideBackButtonWhenMoving(false);
				backButton = new MenuActor("", 
						RalmevelApp.getInstance().getDrawableRegion("interface", "back"),
						RalmevelApp.getInstance().getAppEPGSkin());
				backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener(){
					@Override
					public void onMenuActorClicked(MenuActor actor) {
						performBackButton();
					}
				});
				
				// The back button is the start highlight, the back target and the current
				// highlight, so focus begins on it.
				group.setStartHighlightActor(backButton);
				group.setBackButton(backButton);
				group.setHighlight(backButton);
				group.loadCurrentEpg();				
			}
		});
	}
	
	@Override
	public boolean onBackButton() {		
		return super.onBackButton();
	}
	
	@Override
	public void show(){
		super.show();
		
		// Registered under this screen as key; hide stops it with the same key.
		RalmevelApp.getInstance().startContinuousRendering(this);
	}
	
	@Override
	public void hide(){
		super.hide();		
		
		RalmevelApp.getInstance().stopContinuousRendering(this);		
	}
}
