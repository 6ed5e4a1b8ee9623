/*
 * Loads one locale from a JSON file holding an "info" object with name, short name, API name and
 * language header, plus a "localization" tree of nested objects whose leaves are strings. The file
 * is read lazily by prepare(), which fills the info fields and the tree. tr() then walks that tree
 * by key path. The info getters and tr() depend on prepare() having succeeded first. Equality and
 * hashing use only the file path, so two instances for the same file are interchangeable whether
 * or not they are loaded.
 */
package com.galleza.localization.impl;

import com.galleza.localization.TLogger;
import com.galleza.localization.exception.InvalidPathException;
import com.galleza.localization.exception.ParseLocaleException;
import com.badlogic.gdx.files.FileHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class FileLocalization implements ILocalization {
    private static final String TAG = FileLocalization.class.getSimpleName();

    private static final String INFO_ROOT_TAG = "info";
    private static final String INFO_NAME_TAG = "name";
    private static final String INFO_SHORT_TAG = "short";
    private static final String INFO_API_NAME = "api_name";
    private static final String INFO_LANG_HEADER = "lang_header";

    private static final String LOCALIZATION_ROOT_TAG = "localization";

    /**
     * File this locale is read from; it also supplies getFileName() and the identity used by
     * equals/hashCode.
     */
    private FileHandle path;
    private JSONObject infoObject;
    /**
     * Root of the translation tree. It stays null until prepare() fully succeeds, so tr() before
     * that fails with a NullPointerException.
     */
    private JSONObject localization;

    private String name;
    private String shortName;
    private String apiName;
    private String langHeader;

    public FileLocalization(FileHandle path) {
        this.path = path;
    }

    @Override
    public void prepare() throws ParseLocaleException {
        // Loads only once, and only localization (set last) is checked. Later calls return without
        // reading the file again.
        if (localization == null) {
            try {
                String data = path.readString();
                JSONObject root = new JSONObject(data);
                // Each getJSONObject/getString throws JSONException when a key is missing or has
                // the wrong type. If only the "localization" key is bad, the info fields are
                // already set but localization stays null, so a later prepare() reads the file
                // again.
                infoObject = root.getJSONObject(INFO_ROOT_TAG);
                name = infoObject.getString(INFO_NAME_TAG);
                shortName = infoObject.getString(INFO_SHORT_TAG);
                apiName = infoObject.getString(INFO_API_NAME);
                langHeader = infoObject.getString(INFO_LANG_HEADER);
                localization = root.getJSONObject(LOCALIZATION_ROOT_TAG);
            } catch (Exception e) {
                TLogger.error(TAG, "prepare", e);
                throw new ParseLocaleException(e);
            }
        }
    }

    @Override
    public void close() {
    }

    /**
     * Every element except the last must name a nested object, and the last must name a string.
     * For example, ["menu","start"] returns localization.menu.start. An empty array reaches
     * path[-1] and throws ArrayIndexOutOfBoundsException, which is not converted.
     */
    @Override
    public String tr(String[] path) throws InvalidPathException {
        try {
            JSONObject currentObject = localization;
            for (int i = 0; i < path.length - 1; i++) {
                Object object = currentObject.get(path[i]);
                if ((object instanceof JSONObject)) {
                    currentObject = (JSONObject) object;
                } else {
                    throw new InvalidPathException(path);
                }
            }

            Object object = currentObject.get(path[path.length - 1]);
            // Numbers, booleans, arrays or objects at the leaf are rejected, not converted to
            // text.
            if (object instanceof String) {
                return (String) object;
            } else {
                throw new InvalidPathException(path);
            }
        } catch (JSONException e) {
            throw new InvalidPathException(path, e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    @Override
    public String getLangHeader() {
        return langHeader;
    }

    /**
     * Base file name, so "en.json" gives "en", matching the locale names the provider uses.
     */
    @Override
    public String getFileName() {
        return path.nameWithoutExtension();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileLocalization) {
            return path.path().equals(((FileLocalization) obj).path.path());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return path.path().hashCode();
    }

}
