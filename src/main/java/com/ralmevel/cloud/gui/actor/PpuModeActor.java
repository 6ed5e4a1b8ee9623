/*
 * Menu button that cycles a display density mode among "small", "medium" and "large", showing the
 * translated name. The chosen name is saved in libGDX Preferences. applySettingByName turns it
 * into Config.MIN_EPG_ROW_COUNT and Config.MIN_TILE_COUNT, and loadAndApplyCurentPPUSettings
 * applies the saved value the same way. A trigger moves to the next mode, applies and saves it,
 * restarts the app and later reopens the settings screen. It observes the localization facade so
 * the label is retranslated on a language change.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.localization.LocalizationFacade;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.MainScreen;
import com.ralmevel.cloud.gui.screen.SettingScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class PpuModeActor extends MenuActor implements Observer {
    private static final String TAG = PpuModeActor.class.getSimpleName();

    private List<String> modesNames;
    private int currentIndex = -1;

    public PpuModeActor(Skin skin) {
        super("", RalmevelApp.getInstance().getDrawableRegion("interface", "ppu"), skin);
        initModeList();
        setText(tr(modesNames.get(currentIndex)));
        LocalizationFacade.defaultLocalizationFacade().addObserver(this);
    }

    @Override
    public void internalDispose() {
        LocalizationFacade.defaultLocalizationFacade().deleteObserver(this);
        super.internalDispose();
    }

    private void initModeList() {
        modesNames = new ArrayList<>();
        modesNames.add("small");
        modesNames.add("medium");
        modesNames.add("large");

        String currentMode = getCurrentPPUSettings();
        currentIndex = modesNames.indexOf(currentMode);
        // A stored name outside the list falls back to index 1, "medium", and is written back.
        if (currentIndex == -1) {
            currentIndex = 1; //middle
            savePPUSettings();
        }
    }

    @Override
    protected void update() {
        super.update();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable == LocalizationFacade.defaultLocalizationFacade()) {
            // Rebuilds the list and rereads the stored mode before retranslating, so currentIndex
            // again matches the saved preference.
            initModeList();
            setText(tr(modesNames.get(currentIndex)));
        }
    }

    void savePPUSettings() {
        // Must match the preferences name built in getCurrentPPUSettings, or the saved mode would
        // not be read back.
        String prefName = RalmevelApp.class.getCanonicalName() + ".ppuSettings";
        Preferences preferences = Gdx.app.getPreferences(prefName);

        preferences.putString("currentPPU", modesNames.get(currentIndex));

        // flush persists the change in libGDX Preferences, so the mode survives the restart that
        // follows.
        preferences.flush();
    }

    static String getCurrentPPUSettings() {
        String prefName = RalmevelApp.class.getCanonicalName() + ".ppuSettings";
        // Falls back to "medium" when nothing has been saved yet.
        String currentPPU = Gdx.app.getPreferences(prefName).getString("currentPPU", "medium");
        return currentPPU;
    }

    @Override
    public void trigger() {
        if (modesNames != null) {
            int oldIndex = currentIndex;
            currentIndex++;
            if (currentIndex == modesNames.size()) {
                currentIndex = 0;
            }
            // With three modes the index always changes, so each trigger applies a new mode.
            if (oldIndex != currentIndex) {
                setText(tr(modesNames.get(currentIndex)));

                // Config is updated in memory before the preference is saved and before the
                // restart below.
                applySettingByName(modesNames.get(currentIndex));

                savePPUSettings();
                // Without a running app or current screen there is no restart, but the new mode is
                // still applied and saved.
                if (RalmevelApp.getInstance()!=null && RalmevelApp.getInstance().getScreen() != null) {
                    RalmevelApp.getInstance().restart();
                    // After 500 ms the settings screen is shown again, once the restart's start
                    // has reached the main screen (checked every 100 ms). java.util.Timer runs this
                    // on its own background thread, not the render thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!(RalmevelApp.getInstance().getScreen() instanceof MainScreen)) return;
                            timer.cancel();
                            // The screen change is handed to GdxUtils.postRunnable instead of
                            // being called directly on the timer thread.
                            GdxUtils.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                            RalmevelApp.getInstance().showScreen(SettingScreen.class, true);
                                }
                            });
                        }
                    }, 500, 100);

                }
            }
        }
    }

    public static void loadAndApplyCurentPPUSettings() {
        String settingName = getCurrentPPUSettings();
        applySettingByName(settingName);
    }

    /**
     * "small" gives 10 rows and 5 tiles, "large" gives 6 rows and 3 tiles, and any other name,
     * including "medium", gives 8 rows and 4 tiles.
     */
    static void applySettingByName(String ppuSettingName) {
        if (ppuSettingName.equals("small")) {
            Config.MIN_EPG_ROW_COUNT = 10;
            Config.MIN_TILE_COUNT = 5;
        } else if (ppuSettingName.equals("large")) {
            Config.MIN_EPG_ROW_COUNT = 6;
            Config.MIN_TILE_COUNT = 3;
        } else {
            Config.MIN_EPG_ROW_COUNT = 8;
            Config.MIN_TILE_COUNT = 4;
        }
    }
}
