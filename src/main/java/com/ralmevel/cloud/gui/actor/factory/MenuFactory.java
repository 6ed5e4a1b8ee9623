/*
 * Builds the GUI's menu buttons, returning a new MenuActor on each call with its icon taken from
 * the "interface" drawable regions of the running RalmevelApp instance. Buttons with a caption are
 * TranslationMenuActor instances. Each gets a caption key, MenuFactory.class as the lookup scope
 * and the default LocalizationFacade, so its text comes from localization rather than a literal.
 */
package com.ralmevel.cloud.gui.actor.factory;

import com.galleza.localization.LF;
import com.galleza.localization.LocalizationFacade;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TranslationMenuActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;

public class MenuFactory {

	private static String tr(String... path){
		return LF.tr(MenuFactory.class, path);
	}

	public static MenuActor createBackButton(Skin skin) {
		return new TranslationMenuActor(skin, "back", MenuFactory.class, RalmevelApp.getInstance()
				.getDrawableRegion("interface", "back"), LocalizationFacade.defaultLocalizationFacade());
	}

	/**
	 * Play and favourite buttons pass an empty title to a plain MenuActor, so they carry no
	 * caption text and take no part in localization.
	 */
	public static MenuActor createPlayButton(Skin skin) {
		return new MenuActor("", RalmevelApp.getInstance().getDrawableRegion("interface", "play"), skin);
	}

	public static MenuActor createFavButton(Skin skin) {
		return new MenuActor("", RalmevelApp.getInstance().getDrawableRegion("interface", "add_favorite"), skin);
	}

	public static MenuActor createSearchButton(Skin skin) {
		return new TranslationMenuActor(skin, "search", MenuFactory.class, RalmevelApp.getInstance().getDrawableRegion(
				"interface", "search"), LocalizationFacade.defaultLocalizationFacade());
	}

	/**
	 * The caption key "channels" and the icon region "kanali" are separate strings looked up
	 * independently, as with packages and services below.
	 */
	public static MenuActor createChannelButton(Skin skin) {
		return new TranslationMenuActor(skin, "channels", MenuFactory.class, RalmevelApp.getInstance()
				.getDrawableRegion("interface", "kanali"), LocalizationFacade.defaultLocalizationFacade());
	}

	public static MenuActor createPackagesButton(Skin skin) {
		return new TranslationMenuActor(skin, "packages", MenuFactory.class, RalmevelApp.getInstance()
				.getDrawableRegion("interface", "paketi"), LocalizationFacade.defaultLocalizationFacade());
	}

	public static MenuActor createServicesButton(Skin skin) {
		return new TranslationMenuActor(skin, "services", MenuFactory.class, RalmevelApp.getInstance()
				.getDrawableRegion("interface", "servisi"), LocalizationFacade.defaultLocalizationFacade());
	}

}
