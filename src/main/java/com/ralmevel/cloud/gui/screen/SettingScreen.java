/*
 * Builds a settings menu as a tile grid. Its tiles open other screens, the purchases page or the
 * OS settings, and their labels are rebuilt when the language changes. createActors does both
 * jobs. On the first call, from init, it creates each tile and adds it to rootActor. On later
 * calls, made by update when the localization facade notifies, it only resets the text of tiles
 * that already exist. Which tiles appear depends on recording support, iOS, Fire TV and the OS
 * layout.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.galleza.localization.LocalizationFacade;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.LanguageActor;
import com.ralmevel.cloud.gui.actor.MarginModeActor;
import com.ralmevel.cloud.gui.actor.PpuModeActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;
import com.ralmevel.cloud.utils.PassthroughAuth;

import java.util.Observable;
import java.util.Observer;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class SettingScreen extends BaseScreen implements Observer, LanguageActor.ChangeLanguageListener {

	private static final String LOG_TAG = SettingScreen.class.getSimpleName();

	private TileBaseGroup rootActor;
	private MenuActor authActor;
	private MenuActor purchasedActor;
    private MenuActor parentControlActor;
	private MenuActor versionActor;
	private MenuActor recordActor;
	private MenuActor notificationActor;
	private MenuActor remindersActor;
    private MenuActor osBrowserActor;
    private MenuActor osSettingsActor;
	private PpuModeActor ppuModeSwitcher;
	private MarginModeActor marginModeActor;

	private LanguageActor langActor;

	/**
	 * True while a parental PIN check is pending, so repeated clicks do not start a second check.
	 */
	private boolean parentControlProgress = false;

	private MenuActor backActor = null;

	public SettingScreen() {
		init();
		initShowcaseForBackground("promo_background_slider", 10, 3);
	}

	@Override
	public void show() {
		super.show();

		// Registered here and removed in hide, so the facade only triggers update while this
		// screen is shown.
		LocalizationFacade.defaultLocalizationFacade().addObserver(this);
	}

	@Override
	public void hide() {
		super.hide();

		LocalizationFacade.defaultLocalizationFacade().deleteObserver(this);
	}

	/**
	 * The login screen is shown first, then looked up so it can be marked as opened from settings.
	 */
	private void performAuth() {
		getKernel().showScreen(LoginScreen.class, true);
        LoginScreen screen = getKernel().getScreen(LoginScreen.class);
        screen.setFromSettings(true);
	}

	/**
	 * Can be called repeatedly: a tile is created and placed only while its field is null, and
	 * otherwise only its label is translated again.
	 */
	private void createActors() {

		if (backActor == null) {
			backActor = MenuFactory.createBackButton(RalmevelApp.getInstance().getAppSkin());

			backActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					performBackButton();
				}
			});
			rootActor.setBackButton(backActor);
			rootActor.setHighlightActor(backActor);
			rootActor.setStartHighlightActor(backActor);
		}

		// First-row tiles take positions 1, 2 and so on, in the order they are created. With
		// recording, reminders lands at 4 and the version tile at 5; without it they land at 3 and
		// 4.
		int curColumn = 1;

		if (authActor == null) {
			authActor = new MenuActor(tr("authorization"),
					new TextureRegionDrawable(getRegion("interface", "lock")),
					RalmevelApp.getInstance().getAppSkin());

			authActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					performAuth();
				}
			});

			rootActor.addActor(authActor, curColumn++, 0);
		} else {
			authActor.setText(tr("authorization"));
		}

		if (purchasedActor == null) {
			purchasedActor = new MenuActor(tr("purchased"),
					new TextureRegionDrawable(getRegion("interface", "price")),
					RalmevelApp.getInstance().getAppSkin());

			purchasedActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					// Opens the purchases page through PassthroughAuth instead of switching
					// screens.
					PassthroughAuth.openURL("purchases");

				}
			});

			rootActor.addActor(purchasedActor, curColumn++, 0);
		} else {
			purchasedActor.setText(tr("purchased"));
		}

        // The recording tile is added only where recording is supported; otherwise the later
        // first-row tiles move up by one position.
        if (RalmevelApp.records().canRecord()) {
            if (recordActor == null) {
                recordActor = new MenuActor(tr("record"),
                        new TextureRegionDrawable(getRegion("interface", "record")),
                        RalmevelApp.getInstance().getAppSkin());

                recordActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                    @Override
                    public void onMenuActorClicked(MenuActor actor) {
                        AbstractScreen.getKernel().showScreen(RecordScreen.class, true);
                        getStatusBar().addToHeader(tr("record"));
                    }
                });

                rootActor.addActor(recordActor, curColumn++, 0);
            } else {
                recordActor.setText(tr("record"));
            }
        }

        if (remindersActor == null) {
            remindersActor = new MenuActor(tr("reminders"),
                    new TextureRegionDrawable(getRegion("interface", "rem")),
                    RalmevelApp.getInstance().getAppSkin());

            remindersActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                @Override
                public void onMenuActorClicked(MenuActor actor) {
                    AbstractScreen.getKernel().showScreen(ReminderScreen.class, true);
                    getStatusBar().addToHeader(tr("reminders"));
                }
            });

            rootActor.addActor(remindersActor, curColumn++, 0);
        } else {
            remindersActor.setText(tr("reminders"));
        }

		// The version label comes from a format pattern returned by tr, with the app version
		// filled in on every refresh.
		if (versionActor == null) {
			versionActor = new MenuActor(
					String.format(tr("version"), RalmevelApp.getInstance().getVersion()),
					new TextureRegionDrawable(getRegion("interface", "stb")),
					RalmevelApp.getInstance().getAppSkin());

			rootActor.addActor(versionActor, curColumn++, 0);
		} else {
			versionActor.setText(String.format(tr("version"), RalmevelApp.getInstance().getVersion()));
		}

		// The second row uses second index 1, with parent control at 0 and the PPU switcher at 1.
		// The margin switcher takes 2 except on iOS, and notifications takes 3, or 2 on iOS.
		curColumn = 0;
        int secondColumn = 1;
		if (parentControlActor == null) {
			parentControlActor = new MenuActor(tr("parent_control"),
					new TextureRegionDrawable(getRegion("interface", "parent")),
					RalmevelApp.getInstance().getAppSkin());

			parentControlActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
				@Override
				public void onMenuActorClicked(MenuActor actor) {
					// Clicks made while a check is pending are dropped. The callback clears the
					// flag first, whether or not the check succeeded.
					if (!parentControlProgress) {
						parentControlProgress = true;
                        RalmevelApp.parent().checkPinExists(new ResultBoolCompletion() {
                            @Override
                            public void onCompleted(boolean result, boolean successful, Exception exception) {
                                parentControlProgress = false;
                                if (successful) {
                                    // If a PIN exists the PIN screen opens; otherwise ParentScreen
                                    // opens directly. Either way the header gets the parental
                                    // control title.
                                    if (result) {
                                        getKernel().showScreen(PinParentScreen.class, true);
                                    } else {
                                        AbstractScreen.getKernel().showScreen(ParentScreen.class, true);
                                    }
                                    getStatusBar().addToHeader(tr("parent_control"));
                                } else {
                                    // On failure no screen opens and the exception is shown in a
                                    // popup instead.
                                    RalmevelApp.getInstance().showPopup(LF.trg("error_header"), exception, 5);
                                }
                            }
                        });
					}
				}
			});

			rootActor.addActor(parentControlActor, curColumn++, secondColumn);
		} else {
			parentControlActor.setText(tr("parent_control"));
		}

		RalmevelApp app = RalmevelApp.getInstance();
		// The PPU and margin switchers have no else branch, so a language change leaves them as
		// they were first built.
		if (ppuModeSwitcher == null) {
			ppuModeSwitcher = new PpuModeActor(app.getAppSkin());
			rootActor.addActor(ppuModeSwitcher, curColumn++, secondColumn);
		}

        if (! RalmevelApp.isIos()) {
            if (marginModeActor == null) {
                marginModeActor = new MarginModeActor(app.getAppSkin());
                rootActor.addActor(marginModeActor, curColumn++, secondColumn);
            }
        }

        if (notificationActor == null) {
            notificationActor = new MenuActor(tr("notifications"),
                    new TextureRegionDrawable(getRegion("interface", "5")),
                    RalmevelApp.getInstance().getAppSkin());

            notificationActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                @Override
                public void onMenuActorClicked(MenuActor actor) {
                    AbstractScreen.getKernel().showScreen(NotificationScreen.class, true);
                    getStatusBar().addToHeader(tr("notifications"));
                }
            });

            rootActor.addActor(notificationActor, curColumn++, secondColumn);
        } else {
            notificationActor.setText(tr("notifications"));
        }

        // The third row is built only outside iOS. OS Settings sits at 0, and Browser at 1 unless
        // the device is a Fire TV or the OS reports a TV layout.
        curColumn = 0;
        secondColumn = 2;
        if (! RalmevelApp.isIos()) {
            if (osSettingsActor == null) {
                osSettingsActor = new MenuActor("OS Settings",
                    new TextureRegionDrawable(getRegion("interface", "wi-fi")),
                    RalmevelApp.getInstance().getAppSkin());

                osSettingsActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                    @Override
                    public void onMenuActorClicked(MenuActor actor) {
                        RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.mainSettingsOption);
                    }
                });

                rootActor.addActor(osSettingsActor, curColumn++, secondColumn);
            } else {
                // These labels are fixed English strings, so a refresh sets the same text again.
                osSettingsActor.setText("OS Settings");
            }

            if (! RalmevelApp.isAmazonFireTv() && RalmevelApp.getInstance().getOsInfo().getLayout() != RalmevelApp.OsInfo.Layout.TV) {
                curColumn = 1;
                if (osBrowserActor == null) {
                    osBrowserActor = new MenuActor("Browser", new TextureRegionDrawable(getRegion("interface", "50")),
                            RalmevelApp.getInstance().getAppSkin());

                    osBrowserActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                        @Override
                        public void onMenuActorClicked(MenuActor actor) {
                            RalmevelApp.getInstance().showOsSettings(RalmevelApp.GoOsSettings.Options.openOSBrowserOption);
                        }
                    });

                    rootActor.addActor(osBrowserActor, curColumn++, secondColumn);
                } else {
                    osBrowserActor.setText("Browser");
                }
            }
        }

		rootActor.updateZIndex();
	}

	/**
	 * The grid gets the stage as its keyboard manager and becomes the stage root before
	 * createActors fills it.
	 */
	private void init() {
		RalmevelApp app = RalmevelApp.getInstance();
		RalmevelStage stage = getRalmevelStage();

		rootActor = new TileBaseGroup(app.getAppSkin(), TileBaseGroupStyle.class, app.getMinTileCount(), getMainScreenSize());
		rootActor.setKeyboardManager(stage);

		stage.setMainRootGroup(rootActor);

		createActors();

		rootActor.updateZIndex();
	}

	/**
	 * Only notifications from the default localization facade rebuild the tiles; any other
	 * observable is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable == LocalizationFacade.defaultLocalizationFacade()) {
			createActors();
		}
	}

	/**
	 * Sends a language change reported by a LanguageActor through the same refresh as a facade
	 * notification.
	 */
	@Override
	public void onLanguageChanged() {
		update(LocalizationFacade.defaultLocalizationFacade(), null);
	}
}
