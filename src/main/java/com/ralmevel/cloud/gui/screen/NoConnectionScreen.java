/*
 * Builds a fallback menu of three command tiles in one row, with a description text below them, on
 * a tile grid that becomes the stage's main root group. The tiles restart from the init screen,
 * open the device settings, or end the whole session and go to login. The constructor calls
 * initialize, which creates the grid and only then calls createActors, because every actor is
 * added to that grid.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.ralmevel.api.ApiFacade;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TextActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class NoConnectionScreen extends BaseScreen{
	
	private MenuActor logoutActor;
	private MenuActor reloadActor;
	private TextActor descriptionActor;
	private MenuActor settingsActor;
	
	private TileBaseGroup rootGroup;
	
	public NoConnectionScreen(){
		initialize();
	}
	
	/**
	 * Each actor is built only while its field is still null, so a repeated call adds nothing
	 * twice. The tiles take first grid values 0, 1 and 2 with second value 0; the description
	 * takes second value 1 and gives 3 where each tile gives 1.
	 */
	private void createActors(){
		RalmevelApp app = RalmevelApp.getInstance();
		if (reloadActor == null){
			reloadActor = new MenuActor(tr("reload"), getRegion("interface", "preloader"), app.getAppSkin());
			reloadActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					// The back stack is cleared before the init screen is shown, so it opens with
					// no earlier screens behind it.
					AbstractScreen.getKernel().clearBackStack();
					AbstractScreen.getKernel().showScreen(InitScreen.class);
				}
			});
			rootGroup.addActor(reloadActor, 0, 0, 1, 1);
		}
		if (settingsActor == null){
			settingsActor = new MenuActor(tr("system_settings"), getRegion("interface", "setting"), app.getAppSkin());
			settingsActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.mainSettingsOption);
				}
			});
			rootGroup.addActor(settingsActor, 1, 0, 1, 1);
		}
		if (logoutActor == null){
			logoutActor = new MenuActor(tr("logout"), getRegion("interface", "lock"), app.getAppSkin());
			logoutActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					// The session is ended and the cleared operator saved before the data manager
					// is reset. Cached and pending API requests are dropped and the subscription
					// ended, and only after that is the token set to null.
					RalmevelApp.getDataManager().logout();
					RalmevelApp.getDataManager().setCloudOperator(null);
					RalmevelApp.getDataManager().saveSettings();
					RalmevelApp.resetDataManager();
					ApiFacade.api().resetRequestCache();
					ApiFacade.api().cancelAllRequest();
					RalmevelApp.getInstance().unsubscribe();
					ApiFacade.api().setToken(null);
					
					AbstractScreen.getKernel().clearBackStack();
					AbstractScreen.getKernel().showScreen(LoginScreen.class, true);
				}
			});
			rootGroup.addActor(logoutActor, 2, 0, 1, 1);
		}
		if (descriptionActor == null){
			descriptionActor = new TextActor(app.getAppSkin());
			descriptionActor.setText(tr("description"));
			rootGroup.addActor(descriptionActor, 0, 1, 3, 1);
		}
	}
	
	private void initialize(){
		RalmevelApp app = RalmevelApp.getInstance();
		RalmevelStage stage = getRalmevelStage();
		
		// The grid is sized from the app's minimum tile count and the main screen size.
		rootGroup = new TileBaseGroup(app.getAppSkin(), TileBaseGroupStyle.class, app.getMinTileCount(), getMainScreenSize());
		rootGroup.setKeyboardManager(stage);
		stage.setMainRootGroup(rootGroup);
		createActors();
	}

}
