/*
 * Menu button that cycles the screen safety margin through a fixed list of values (0 and 120),
 * shown with a "px" suffix. At construction it looks up the app's current margin value in the
 * list; if it is not there, it falls back to the second entry and saves that. A trigger only opens
 * a confirmation dialog naming the next value. Confirming it moves to that value, stores it in the
 * app and restarts the application. The Observer callback does nothing.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.localization.LF;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.MenuActor;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MarginModeActor extends MenuActor implements Observer
{
    private static final String TAG = MarginModeActor.class.getSimpleName();

    private List<Integer> modesNames;
    private int currentIndex = -1;
    /**
     * Mirrors the list value at currentIndex; savePPUSettings writes it to the app.
     */
    private float marginPercent = 0;


    public MarginModeActor(Skin skin)
    {
        super("", RalmevelApp.getInstance().getDrawableRegion("interface", "overscan"), skin);
        initModeList();
        setText(String.valueOf(modesNames.get(currentIndex)) + "px");
    }

    private void initModeList()
    {
        modesNames = new ArrayList<>();

        loadMarginParams();

        marginPercent = getCurrentPPUSettings();
        // The cast drops any fraction, so 120.7 matches 120. A value such as 60 is not found, so
        // index 1 (120) is chosen and saved.
        int find = (int) marginPercent;
        currentIndex = modesNames.indexOf(find);
        if (currentIndex == -1)
        {
            currentIndex = 1;
            savePPUSettings();
        }
    }

    private void loadMarginParams()
    {
        try
        {
            // Parsed from a fixed string into [0, 120]; if parsing throws, the catch rebuilds the
            // same two values, so the list is never left half filled.
            String[] strings = "0 120".split(" ");
            for (String itemAsString : strings)
            {
                int intItem = Integer.parseInt(itemAsString);
                modesNames.add(intItem);
            }
        } catch (Exception e)
        {
            modesNames.clear();
            modesNames.add(0);
            modesNames.add(120);

        }
    }

    @Override
    protected void update()
    {
        super.update();
    }

    @Override
    public void update(Observable observable, Object o)
    {

    }

    private void savePPUSettings()
    {
        // Reads currentIndex, so callers must set the index before saving.
        marginPercent = modesNames.get(currentIndex);
        RalmevelApp.getInstance().setScreenMarginsPercent(marginPercent);
    }

    private static float getCurrentPPUSettings()
    {
        return RalmevelApp.getInstance().getScreenMarginsPercent();
    }

    @Override
    public void trigger()
    {
        RalmevelApp.getInstance().showMessage(tr("safe_margin", "title"),
                String.format(tr("safe_margin", "msg"),
                        modesNames.get(getNextIndex()).toString()),
                LF.trg("ok"),
                null,
                LF.trg("cancel"),
                new RalmevelApp.MessageBox.Listener()
                {
                    @Override
                    public void positiveTapped()
                    {
                        // Only the OK button applies the change; the neutral label is null and
                        // cancel does nothing.
                        applyChanges();
                    }

                    @Override
                    public void neutralTapped()
                    {
                    }

                    @Override
                    public void negativeTapped()
                    {
                    }
                });
    }

    private int getNextIndex()
    {
        // Example with two modes at index 1: 1 becomes 2, equals the size and wraps to 0.
        int resutlt = currentIndex;
        resutlt++;
        if (resutlt == modesNames.size())
        {
            resutlt = 0;
        }
        return resutlt;
    }


    public void applyChanges()
    {
        if (modesNames != null)
        {
            int oldIndex = currentIndex;
            currentIndex = getNextIndex();
            // With two entries the next index always differs from the old one, so each
            // confirmation changes the margin.
            if (oldIndex != currentIndex)
            {

                setText(String.valueOf(modesNames.get(currentIndex)) + "px");
                marginPercent = modesNames.get(currentIndex);

                // The value is stored in the app before the restart, so the restarted application
                // sees the new margin.
                savePPUSettings();
                RalmevelApp.getInstance().restartAplication();

            }
        }

    }

}
