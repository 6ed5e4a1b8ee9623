/*
 * Keeps the app's in-memory catalogue lists (origins, showcases, genres, channels, categories) and
 * the login session, and turns resource records into content-server URLs. The constructor calls
 * loadSettings, which reads the token, login, flags and the JSON-encoded cloud operator from
 * preferences. When the stored flag says logged in, it hands the token to the ApiFacade; setToken,
 * logout and saveSettings write these values back. URL building depends on the origins list given
 * to setOriginsList: a resource's group id picks the first origin whose resource_groups contains
 * it, and that origin's url becomes the host part.
 */
package com.ralmevel.cloud.datamanager;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.Country;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.Origin;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.actor.utils.URIUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds cached catalogue lists and login state; the login state is persisted in the libGDX
 * preferences file "com.ralmevel.cloud.pref".
 */
public class DataManager {
    private static final String TAG = DataManager.class.getSimpleName();
    public static final String RALMEVEL = "ralmevel_cloud";

    /**
     * One shared Json instance that encodes and decodes the current cloud operator for the
     * preferences store.
     */
    public static Json JSON = new Json();

    /**
     * Preference keys shared by saveSettings, loadSettings and clearTokenData; renaming a key
     * leaves the value already stored under the old name unread.
     */
    public static final String PREFERENCES_CLOUD_OPERATOR = "cloud_operator";
    public static final String PREFERENCES_TOKEN = "token";
    public static final String PREFERENCES_TOKEN_EXPIRES = "token_expires";
    public static final String PREFERENCES_LOGIN = "login";
    public static final String PREFERENCES_IS_LOGGED = "is_logged";
    public static final String PREFERENCES_CLOUD_OPERATOR_SHOW_BACK = "cloud_operator_show_back";
    public static final String PREFERENCES_PUSH_ID = "push_id";

    private final ApiFacade mApiFacade;

    private long mOperatorID;


    /**
     * Source of content-server hosts for every URL builder below. While it is empty no origin
     * matches, so getResourceURL builds host-less paths and getImageURL returns an empty string.
     */
    private List<Origin> mOriginsList = new ArrayList<Origin>();
    private Showcase.ShowcaseList mShowcasesList = new Showcase.ShowcaseList();
    private Genre.GenresList mGenresList =  new Genre.GenresList();
    private Channel.ChannelsList mChannelsList = new Channel.ChannelsList();
    private Category.CategoriesList mCategoriesList = new Category.CategoriesList();
    private String mToken = "";
    private long mTokenExpires = 0;
    private String mLogin = "";
    private boolean mIsLogged = false;
    private CloudOperator mCurrentOperator;

    private boolean operatorShowBackButton = false;
    /**
     * Holds -1 until setLastSelectedInEpgChannelLcnID stores a value, and it is not persisted.
     */
    private long lastSelectedInEpgLndID = -1;

    /**
     * Reads preferences at once, so Gdx.app must already be available when a DataManager is
     * constructed.
     */
    public DataManager(ApiFacade apiFacade){
        mApiFacade = apiFacade;
        loadSettings();
    }

    public Genre.GenresList getGenres() {
        return mGenresList;
    }

    public void setGenre(Genre.GenresList list){
        mGenresList = list;
    }

    public Genre.GenresList getEPGGenres() {
        throw new UnsupportedOperationException();
    }

    public Country.CountriesList getCountries() {
        throw new UnsupportedOperationException();
    }

    public Country.CountriesList getEPGCountries() {
        throw new UnsupportedOperationException();
    }

    public Category.CategoriesList getCategories() {
        return mCategoriesList;
    }

    public void setCategories(Category.CategoriesList lst) {
        mCategoriesList = lst;
    }

    public Showcase.ShowcaseList getShowcasesList(){
        return mShowcasesList;
    }

    public void setShowcasesList(Showcase.ShowcaseList list){
        mShowcasesList = list;
    }

    public Channel.ChannelsList getChannelsList(){
        return mChannelsList;
    }

    public void setChannels(Channel.ChannelsList list){
        mChannelsList = list;
    }

    public void setOriginsList(List<Origin> aOriginsList) {
        mOriginsList = aOriginsList;
    }

    public void clearCache(){
    }

    /**
     * Writes every persisted field in one batch and makes it durable with flush. The operator is
     * stored as pretty-printed JSON, and if serialization throws, the key is written with null.
     */
    public void saveSettings(){
        Preferences prefs = Gdx.app.getPreferences("com.ralmevel.cloud.pref");

        prefs.putString(PREFERENCES_TOKEN, mToken);
        prefs.putLong(PREFERENCES_TOKEN_EXPIRES, mTokenExpires);
        prefs.putString(PREFERENCES_LOGIN, mLogin);
        prefs.putBoolean(PREFERENCES_IS_LOGGED, mIsLogged);
        prefs.putBoolean(PREFERENCES_CLOUD_OPERATOR_SHOW_BACK, operatorShowBackButton);
        String operatorJSON = null;
        try {
            operatorJSON = JSON.prettyPrint(mCurrentOperator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.putString(PREFERENCES_CLOUD_OPERATOR, operatorJSON);
        prefs.flush();
    }

    /**
     * The stored copy and the in-memory token, expiry and logged flag are reset, so a later
     * saveSettings does not write the dead token back. The stored login is kept.
     */
    public void clearTokenData(){
        mToken = "";
        mTokenExpires = 0;
        mIsLogged = false;
        Preferences prefs = Gdx.app.getPreferences("com.ralmevel.cloud.pref");

        prefs.putString(PREFERENCES_TOKEN, "");
        prefs.putLong(PREFERENCES_TOKEN_EXPIRES, 0);
        prefs.putBoolean(PREFERENCES_IS_LOGGED, false);
        prefs.flush();
    }

    /**
     * Token expiry falls back to -1 when its key is absent, unlike the 0 written by clearTokenData
     * and logout, so a never-saved expiry can be told apart from a cleared one.
     */
    private void loadSettings(){
        Preferences prefs = Gdx.app.getPreferences("com.ralmevel.cloud.pref");
        mTokenExpires = prefs.getLong(PREFERENCES_TOKEN_EXPIRES, -1);
        mToken = prefs.getString(PREFERENCES_TOKEN, "");
        mLogin = prefs.getString(PREFERENCES_LOGIN, "");
        mIsLogged = prefs.getBoolean(PREFERENCES_IS_LOGGED, false);
        operatorShowBackButton = prefs.getBoolean(PREFERENCES_CLOUD_OPERATOR_SHOW_BACK);
        String operatorJson = prefs.getString(PREFERENCES_CLOUD_OPERATOR, "");
        if (operatorJson != null) {
            try {
                // A decode failure leaves no current operator instead of stopping startup.
                mCurrentOperator = JSON.fromJson(CloudOperator.class, operatorJson);
            } catch (Exception e) {
                mCurrentOperator = null;
                e.printStackTrace();
            }
        }
        // A token stored with the logged flag false is loaded into memory but not handed to the
        // API client.
        if (mIsLogged)
            mApiFacade.setToken(mToken);
    }

    public void setCloudOperator(CloudOperator operator) {
        mCurrentOperator = operator;
    }

    public CloudOperator getCloudOperator() {
        return mCurrentOperator;
    }

    public void setOperatorShowBackButton(boolean backButton){
        operatorShowBackButton = backButton;
    }

    public boolean isOperatorShowBackButton(){
        return operatorShowBackButton;
    }

    /**
     * Precedence is the Config override, then the operator's URL, then the localized default. The
     * first two are wrapped in double quotes, while the localized default is returned as given; an
     * operator URL of sub/page comes back as "sub/page" with the quotes.
     */
    public String getSubscribeURL(){
        String url;
        if(Config.forcesubscribeURL != null) {
            url = "\""+Config.forcesubscribeURL+"\"";
        }
        else {
            CloudOperator operator = getCloudOperator();
            url = operator!= null ?  operator.getSubscribeURL() : null;
            if(url == null)
                url = LF.trg("subscribe_default");
            else url = "\""+url+"\"";
        }
        return url;
    }

    /**
     * Empties the whole preferences file but leaves the in-memory fields untouched, so a later
     * saveSettings writes them back.
     */
    public void clearSettings(){
        Preferences prefs = Gdx.app.getPreferences("com.ralmevel.cloud.pref");
        prefs.clear();
        prefs.flush();
    }

    /**
     * Takes the first run of digits in asset_tile_url as the content id, so "tiles/123/a5" gives
     * 123, and pairs it with the first origin that lists the group id. With no digits the id part
     * is empty, and with no matching origin the host part is empty, giving "/public/r123".
     */
    public String getResourceURL(long asset_tile_resource_group_id, String asset_tile_url) {
        if (asset_tile_url != null) {
            String content_id = "";
            String content_url = "";

            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(asset_tile_url);

            if (m.find()) {
                content_id = m.group();
            } else {
                GdxUtils.error(TAG, "getResourceURL | Incorrect asset_tile_url: " + asset_tile_url);
            }

            for (Origin origin : mOriginsList) {
                if (origin.resource_groups.contains(asset_tile_resource_group_id)) {
                    content_url = origin.url;
                    break;
                }
            }

            return content_url + "/public/r" + content_id;
        }
        GdxUtils.error(TAG, "getResourceURL | asset_tile_url = null");
        return "";
    }

    /**
     * Appends a size segment and then the scale's string form: url ".../r42" with x 320 and y 180
     * yields ".../r42/320x180" followed by scale.toString(). A null or empty url gives an empty
     * string.
     */
    public String addScaleToUrl(String url, int x, int y, Resource.Scale scale){
        String result = "";
        if(!StringUtils.isEmpty(url)){
             result = String.format("%s/%dx%d%s" , url, x, y, scale.toString());
        }
        return result;
    }

    /**
     * A url that starts with http is returned unchanged. Otherwise the origin is found by
     * resource_group_id and the path depends on category: trailers get id and filename, the image
     * categories get the id plus a version suffix, and any other category yields an empty string.
     * For example, id 42 with last_update_time 1700 gives <origin>/public/r42_v1700.
     */
    public String getResourceURL(Resource resource) {
        if(resource == null)
            return "";

        if(!StringUtils.isEmpty(resource.url) && resource.url.startsWith("http")) {
            GdxUtils.log(TAG,"resource url: " + resource.url);
            return resource.url;
        }

        String url = "";
        String content_url = "";
        for (Origin origin : mOriginsList) {
            if (origin.resource_groups != null &&  origin.resource_groups.contains(resource.resource_group_id)) {
                content_url = origin.url;
                break;
            }
        }

        String postfix = "";
        if (resource.last_update_time != 0) {
            postfix += "_v" + resource.last_update_time;
        }

        // This case is only logged; the URL is still built with an empty host.
        if (StringUtils.isEmpty(content_url))
            GdxUtils.error(TAG, "Content-server is not found!");

        if (resource.category.equals("trailer"))
            url = content_url + "/public/r" + resource.id + "/" + resource.filename;
        else if (resource.category.equals("poster_blueprint")
                || resource.category.equals("tile")
                || resource.category.equals("tile_blueprint")
                || resource.category.equals("poster")
                || resource.category.equals("picture"))
            url = content_url + "/public/r" + resource.id+ postfix;

        return url;
    }

    /**
     * Unlike getResourceURL, this adds no version suffix and returns an empty string when no
     * origin matches. For example, origin url O, id 42 and size 320x180 give O/public/r42/320x180
     * followed by the scale's string form.
     */
    public String getImageURL(Resource resource, int width, int height, Resource.Scale scale) {

        if(resource == null)
            return "";

        String url = "";
        String content_url = "";

        if (mOriginsList != null) {
            for (Origin origin : mOriginsList) {
                if (origin.resource_groups != null &&  origin.resource_groups.contains(resource.resource_group_id)) {
                    content_url = origin.url;
                    break;
                }
            }
        }
        else {
            return url;
        }

        if (StringUtils.isEmpty(content_url)) {
            GdxUtils.error(TAG, "Content server is not found!");
            return url;
        }

        if (resource.category.equals("poster_blueprint")
                || resource.category.equals("tile")
                || resource.category.equals("tile_blueprint")
                || resource.category.equals("poster")
                || resource.category.equals("picture")) {
            url = String.format("%s/public/r%d/%dx%d%s", content_url, resource.id, width, height, scale.toString());
        }

        return url;
    }

    /**
     * Builds a picture resource from a URI whose path is the numeric id and whose query carries
     * update_time (or last_update_time) and resource_group_id. Each field that fails to parse is
     * logged and keeps its default, so a partly filled resource is still returned; null or empty
     * input gives null.
     */
    public Resource createResourceByInternaMVURI(String siid) {

        Resource resource = null;
        if (siid == null || siid.equals(""))
            return resource;

        URI uri = URI.create(siid);

        String host = "";
        if (uri.getHost() != null)
            host = uri.getHost();

        String path = "";
        if (uri.getPath() != null)
            path = uri.getPath();

        // Drops the leading slash so a path of "/42" parses as id 42.
        if (path.indexOf("/") == 0)
            path =  path.substring(1);

        Map<String, String> query = URIUtils.getQuery(uri);
        resource = new Resource();

        resource.type = "picture";
        try {
            resource.id = Long.valueOf(path);
        } catch (Exception e) {
            GdxUtils.error(TAG, "malformed id from url: " + uri, e);
        }
        // Rebuilt without the query, so getResourceURL returns it unchanged when the scheme starts
        // with http.
        resource.url = uri.getScheme() + "://" + host + "/" + path;

        try {
            // Falls back to "last_update_time" when "update_time" is absent.
            String update_time = query.get("update_time");
            if(update_time == null)
                update_time = query.get("last_update_time");
            resource.last_update_time = Long.valueOf(update_time);
        } catch (Exception e) {
            GdxUtils.error(TAG, "malformed update_time from url: " + uri, e);
        }
        resource.category = "picture";
        try {
            resource.resource_group_id = Long.valueOf(query.get("resource_group_id"));
        } catch (Exception e) {
            GdxUtils.error(TAG, "malformed resource_group_id from url: " + uri, e);
        }

        return resource;
    }

    /**
     * Persists through saveSettings, so the operator and back-button flag are rewritten along with
     * the token fields.
     */
    public void setToken(String aToken, String login, long aExpires, boolean isLogged) {
        mToken = aToken;
        mLogin = login;
        mTokenExpires = aExpires;
        mIsLogged = isLogged;
        saveSettings();
        GdxUtils.log(TAG, "new auth token received | user token: " + mIsLogged + " | expires: " + mTokenExpires);
    }

    public boolean isLogged() {
        return mIsLogged;
    }

    /**
     * Resets the same fields as clearTokenData but writes through saveSettings, rewriting the
     * whole settings set while keeping the stored login.
     */
    public void logout() {
        mToken = "";
        mTokenExpires = 0;
        mIsLogged = false;
        saveSettings();
    }

    public void setLastSelectedInEpgChannelLcnID(long er_lcn) {
        lastSelectedInEpgLndID = er_lcn;
    }

    public long getLastSelectedInEpgChannelLcnID() {
        return lastSelectedInEpgLndID;
    }

    public String getLogin() {
        return mLogin;
    }
}
