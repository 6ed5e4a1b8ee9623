/*
 * Maps path strings registered with addMapping to screen classes and, on showScreen, asks the
 * application singleton to show the mapped class, searching an insertion-ordered list linearly.
 */
package com.ralmevel.cloud.gui.actor.command.ui;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class SimpleMapperController implements IUIController {
    private static final String TAG = SimpleMapperController.class.getSimpleName();

    private class Data {
        public String path;
        public Class<? extends AbstractScreen> clazz;
    }

    private List<Data> mapping = new ArrayList<SimpleMapperController.Data>();

    /**
     * Returns the first match, so with duplicate paths the earliest registration wins;
     * StringUtils.equals lets a null path match a mapping stored with a null path.
     */
    private Data findByPath(String path) {
        for (Data data : mapping) {
            if (StringUtils.equals(data.path, path))
                return data;
        }
        return null;
    }

    public void addMapping(String path, Class<? extends AbstractScreen> clazz) {
        Data d = new Data();
        d.path = path;
        d.clazz = clazz;
        mapping.add(d);
    }

    @Override
    public boolean showScreen(String path) {
        boolean result = true;
        Data d = findByPath(path);

        if (d != null && d.clazz != null) {
            RalmevelApp.getInstance().showScreen(d.clazz, true);
        }
        else {
            GdxUtils.error(TAG, "nothing found for path: " + path);
            result = false;
        }

        return result;
    }

}
