/*
 * Maps locale names to JSON files inside one directory and builds an unloaded FileLocalization for
 * each. Callers must call prepare() on a result before using it.
 */
package com.galleza.localization.impl;

import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.List;

public class FileLocalizationProvider implements ILocalizationProvider {

    private FileHandle dir;

    public FileLocalizationProvider(FileHandle dir) {
        this.dir = dir;
    }

    @Override
    public ILocalization getLocalization(String locale) {
        // For example, locale "en" maps to dir/en.json. The file is not checked here, so a missing
        // file only fails later in prepare().
        FileHandle path = dir.child(locale + ".json");
        return new FileLocalization(path);
    }

    @Override
    public List<ILocalization> getLocalizations() {
        // Every entry in the directory is included without filtering by extension, and each
        // localization is returned unloaded.
        FileHandle[] handles = dir.list();
        List<ILocalization> values = new ArrayList<>(handles.length);
        for (FileHandle handle : handles) {
            values.add(new FileLocalization(handle));
        }
        return values;
    }

    @Override
    public List<String> getAvailableLocalization() {
        FileHandle[] handles = dir.list();
        List<String> values = new ArrayList<>(handles.length);
        for (FileHandle handle : handles) {
            String name = handle.nameWithoutExtension();
            values.add(name);
        }
        return values;
    }
}
