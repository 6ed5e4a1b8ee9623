/*
 * Menu item whose label is a localized text that follows language changes. The constructors
 * translate the key through a localization facade, falling back to the default facade and to this
 * class as the lookup scope. They then register the item as an observer of that facade. When the
 * facade notifies, the key is translated again and set as the text, and internalDispose
 * unregisters the observer.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.localization.LocalizationFacade;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.common.MenuActor;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class TranslationMenuActor extends MenuActor implements Observer {
	private String trText;
	private Class<?> trClass;
	private LocalizationFacade facade;

    private static LocalizationFacade getFacade(LocalizationFacade facade) {
		return (facade == null) ? LocalizationFacade.defaultLocalizationFacade() : facade;
	}

	private static Class<?> getClass(Class<?> cls) {
		return (cls == null) ? TranslationMenuActor.class : cls;
	}

	/**
	 * An empty or null key yields "" without a lookup; otherwise the key is translated in the
	 * scope of cls, or of this class when cls is null.
	 */
	private static String translate(LocalizationFacade facade, Class<?> cls, String text) {
		return (StringUtils.isEmpty(text)) ? "" : getFacade(facade).translate(getClass(cls), text);
	}
	
	/**
	 * The super call needs the already translated text, so the static helpers resolve the facade
	 * and class before the fields exist. The same defaults are then stored for later lookups.
	 */
	public TranslationMenuActor(Skin skin, String text, Class<?> cls, Drawable focusDrawable, final LocalizationFacade facade) {
		super(translate(facade, cls, text), focusDrawable, skin);
		trText = text;
		trClass = getClass(cls);
		this.facade = getFacade(facade);
		this.facade.addObserver(this);
	}
	public TranslationMenuActor(Skin skin, String text, Class<?> cls, TextureRegion focusDrawable, final LocalizationFacade facade) {
		super(translate(facade, cls, text), focusDrawable, skin);
		trText = text;
		trClass = getClass(cls);
		this.facade = getFacade(facade);
		this.facade.addObserver(this);
	}

	@Override
	public void internalDispose() {
		if (this.facade != null) this.facade.deleteObserver(this);
		super.internalDispose();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other Observable are ignored. The stored key, not the shown text,
		// is translated again.
		if (o == this.facade) setText(tr(this.trText));
	}

	@Override
	public String tr(String... text) {
		// tr and trd resolve through this item's own facade and scope class instead of the base
		// defaults.
		return this.facade.translate(this.trClass, text);
	}

	@Override
	public String trd(String defValue, String... text) {
		return this.facade.translateWithDefault(this.trClass, defValue, text);
	}
}
