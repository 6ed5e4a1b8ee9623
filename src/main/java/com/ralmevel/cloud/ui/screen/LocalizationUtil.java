/*
 * Wraps the facade's available localizations as combo-box values, built lazily on first request.
 * Each localization is prepared, and any that throws ParseLocaleException is left out.
 * getCurrentLocalization finds the wrapper whose localization equals the facade's current
 * implementation.
 */
package com.ralmevel.cloud.ui.screen;

import com.galleza.localization.LocalizationFacade;
import com.galleza.localization.exception.ParseLocaleException;
import com.galleza.localization.impl.ILocalization;
import com.ralmevel.cloud.ui.actors.ComboBox;

import java.util.ArrayList;
import java.util.List;

public class LocalizationUtil {
	private final LocalizationFacade localizationFacade;
	private final List<ILocalization> localizations;
	private LocalizationValue[] localizationNames;

	public LocalizationUtil(LocalizationFacade localizationFacade) {
		this.localizationFacade = localizationFacade;
		this.localizations = localizationFacade.getAvailableLocalizations();
	}

	/**
	 * Runs its work only while localizationNames is null. The array is sized to the localizations
	 * that prepared successfully.
	 */
	private void prepareLocalizationNames() {
		if (localizationNames == null) {
			final List<ILocalization> l = new ArrayList<ILocalization>(localizations.size());
			for (final ILocalization localization : localizations) {
				try {
					localization.prepare();
					l.add(localization);
				} catch (ParseLocaleException e) {
					e.printStackTrace();
				}
			}

			localizationNames = new LocalizationValue[l.size()];
			for (int i = 0; i < l.size(); i++) {
				final ILocalization localization = l.get(i);
				localizationNames[i] = new LocalizationValue(localization);
			}
		}
	}

	public LocalizationValue getCurrentLocalization() {
		prepareLocalizationNames();

		for (final LocalizationValue localizationValue : localizationNames) {
			if (localizationValue.localization.equals(localizationFacade.getImpl()))
				return localizationValue;
		}

		// Reached when the current localization is not among the prepared ones, for example after
		// its parse failed.
		return null;
	}

	public LocalizationValue[] getLocalizationNames() {
		prepareLocalizationNames();
		return localizationNames;
	}

	public static class LocalizationValue implements ComboBox.ValueInterface {
		public final ILocalization localization;

		public LocalizationValue(ILocalization localization) {
			this.localization = localization;
		}

		@Override
		public String value() {
			return localization.getName();
		}

		/**
		 * Equality and hashCode both delegate to the wrapped localization, so separate wrappers of
		 * equal localizations compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LocalizationValue)
				return localization.equals(((LocalizationValue) obj).localization);

			return false;
		}

		@Override
		public int hashCode() {
			return localization.hashCode();
		}
	}
}
