/*
 * Builds a Query.QueryBuilder for each account, catalogue, EPG, recording, billing, share, push,
 * YouTube and overlay-socket call. The private get and post helpers set the numeric id, base url,
 * path, HTTP method and default response class, and each public method then adds path segments,
 * url params or form body params. Ids are not unique per method: several endpoints share one, for
 * example 4120, 4123, 4099, 12289 and 24577, so an observer switching on the id alone cannot tell
 * those calls apart. Where the default class is null, no parsed type is preset. The only shared
 * state is the four base-url constants.
 */
package com.galleza.ralmevel.api;

import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Billing;
import com.galleza.ralmevel.api.entity.Bookmark;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.Device;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.History;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Notification;
import com.galleza.ralmevel.api.entity.Origin;
import com.galleza.ralmevel.api.entity.OverlayItem;
import com.galleza.ralmevel.api.entity.ParentControlLevels;
import com.galleza.ralmevel.api.entity.PasswordReset;
import com.galleza.ralmevel.api.entity.Purchase;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.entity.ScheduleItem;
import com.galleza.ralmevel.api.entity.SearchResult;
import com.galleza.ralmevel.api.entity.SubscriptionInfo;
import com.galleza.ralmevel.api.entity.Token;
import com.galleza.ralmevel.api.entity.Url;
import com.galleza.ralmevel.api.entity2.Device2;
import com.galleza.ralmevel.api.entity2.ParentControlAnswer2;
import com.galleza.ralmevel.api.entity2.Url2;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.query.SearchParameters;

import java.util.Collection;
import java.util.List;

/**
 * One builder per back-end endpoint. Each sets the id observers switch on, the url and a default
 * response class; an explicit class given to ApiFacade.lighthouseRequest replaces it.
 * GET sends url params, POST sends form body params.
 */
public class ApiQuery {

    /**
     * Base of the account calls (operators, registration, password reset, tokens); the other
     * back-end REST calls use API, and the overlay socket uses WS.
     */
    public static final String AUTH = "https://discovery.cloud-service.example";
    public static final String API = "https://discovery-api.example";
    public static final String WS = "wss://discovery-api.example";
    /**
     * YouTube Data API base; the YouTube builders below set no response class, so one has to be
     * supplied for them.
     */
    public static final String YT = "https://www.googleapis.com/youtube/v3";

    /**
     * Every GET builder starts here, so id, base, path, method and default response class are set
     * before any params are chained on; a null cls leaves no default type.
     */
    private static Query.QueryBuilder get(int id, String base, String path, Class<?> cls) {
        return new Query.QueryBuilder().id(id).url(base).path(path).method(Query.GET).responseClass(cls);
    }

    /**
     * Same as get but with POST, so params added later through bodyParam go in the form body.
     */
    private static Query.QueryBuilder post(int id, String base, String path, Class<?> cls) {
        return new Query.QueryBuilder().id(id).url(base).path(path).method(Query.POST).responseClass(cls);
    }

    /**
     * Comma-joins values through StringBuilder.append(Object), e.g. [3, 17] gives "3,17"; an empty
     * collection gives "" and a null element is written as "null". A null collection throws
     * NullPointerException from the loop.
     */
    private static String join(Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            // Comma before every value except the first, so there is no leading or trailing comma.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    // ---- content ----

    public static Query.QueryBuilder getOriginList() {
        return get(4118, API, "origins", Origin.Origins.class);
    }

    public static Query.QueryBuilder getShowcases() {
        // No default response class, unlike the other content lists here.
        return get(4112, API, "showcases", null);
    }

    public static Query.QueryBuilder getChannels() {
        return get(4109, API, "channels", Channel.Channels.class);
    }

    public static Query.QueryBuilder getCategories() {
        return get(4125, API, "categories", Category.Categories.class);
    }

    public static Query.QueryBuilder getGenres() {
        return get(4108, API, "genres", Genre.Genres.class);
    }

    public static Query.QueryBuilder getAssetVersion() {
        return get(4133, API, "assets/version", null);
    }

    public static Query.QueryBuilder getMovieInfo(Number assetId) {
        // longValue truncates a fractional Number, so 12.7 gives path assets/12; a null assetId
        // throws NullPointerException. Shares id 4120 and Movie.Movies with the extid lookup
        // below.
        return get(4120, API, "assets/" + assetId.longValue(), Movie.Movies.class);
    }

    public static Query.QueryBuilder getAssetInfoByExtID(String extId) {
        // Same id and response type as getMovieInfo, but the asset is chosen by the extid url
        // param on the plain assets path.
        return get(4120, API, "assets", Movie.Movies.class).urlParam("extid", extId);
    }

    /**
     * type is left out when null.
     */
    public static Query.QueryBuilder getAssets(String type, Collection<Long> ids) {
        // ids are comma-joined, e.g. [3, 17] gives id=3,17; an empty collection passes an empty
        // string to urlParam.
        return get(4376, API, "assets", SearchResult.class).urlParam("id", join(ids)).urlParam("type", type);
    }

    public static Query.QueryBuilder getRelatedAsset(long assetId, long offset, long limit) {
        // offset and limit are not checked, so zero or negative values reach the server as given.
        return get(4129, API, "assets/" + assetId + "/related", Movie.Related.class)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    public static Query.QueryBuilder getResourceUrl2(long assetId, long resourceId) {
        // The resource path nests the resource under its asset; the result parses as Url2, unlike
        // the Url used for catch-up and recordings.
        return get(4354, API, "assets/" + assetId + "/resources/" + resourceId + "/url", Url2.class);
    }

    public static Query.QueryBuilder getCollectionByCategoryForShowcase(long categoryId, String sort, String view,
                                                                        int offset, int limit) {
        // Id 4123 is shared by both category overloads, the genre variant and search, all parsed
        // as SearchResult, so the id alone does not tell them apart.
        return get(4123, API, "assets/collection", SearchResult.class)
                .urlParam("category_id", String.valueOf(categoryId)).urlParam("sort", sort).urlParam("view", view)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    /**
     * genre_id is left out when genreIds is empty.
     */
    public static Query.QueryBuilder getCollectionByCategoryForShowcase(long categoryId, long[] genreIds, String sort,
                                                                        String view, int offset, int limit) {
        // Same comma format as join, built inline because join takes a Collection and not a
        // long[]: {5, 9} gives "5,9". A null array throws NullPointerException.
        StringBuilder genres = new StringBuilder();
        for (long g : genreIds) {
            if (genres.length() > 0) {
                genres.append(',');
            }
            genres.append(g);
        }
        return get(4123, API, "assets/collection", SearchResult.class)
                .urlParam("category_id", String.valueOf(categoryId))
                .urlParam("genre_id", genres.length() > 0 ? genres.toString() : null)
                .urlParam("sort", sort).urlParam("view", view)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    public static Query.QueryBuilder getCollectionByGenreForShowcase(long genreId, String sort, int offset, int limit) {
        // Filters by a single genre and sends no category_id or view, unlike the category
        // overloads.
        return get(4123, API, "assets/collection", SearchResult.class)
                .urlParam("genre_id", String.valueOf(genreId)).urlParam("sort", sort)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    /**
     * VOD search goes to assets/search, EPG search to epg/search; the filter string is sent as
     * SearchParameters encodes it.
     */
    public static Query.QueryBuilder search(SearchParameters params, int limit, int offset) {
        // Argument order here is limit then offset, the reverse of the other paged builders, and
        // the query also carries id 4123 like the collection calls.
        return get(4123, API, params.isVOD ? "assets/search" : "epg/search", SearchResult.class)
                .rawUrlParams(params.getQueryString())
                .urlParam("limit", String.valueOf(limit)).urlParam("offset", String.valueOf(offset));
    }

    // ---- showcases ----

    public static Query.QueryBuilder getBannerShowcase(long showcaseId) {
        // Layout, banners and tiles use separate ids (16384, 4121, 4353) but all parse into
        // Banner.BannerCollection.
        return get(16384, API, "showcases/" + showcaseId + "/layout", Banner.BannerCollection.class);
    }

    public static Query.QueryBuilder getBanners(long showcaseId) {
        return get(4121, API, "showcases/" + showcaseId + "/banners", Banner.BannerCollection.class);
    }

    public static Query.QueryBuilder getShowCaseTiles(long showcaseId) {
        return get(4353, API, "showcases/" + showcaseId + "/tiles", Banner.BannerCollection.class);
    }

    // ---- EPG ----

    public static Query.QueryBuilder getSchedules(List<Long> epgChannelIds, long from, long to) {
        // Channel ids are comma-joined into one channel_id param, e.g. [10, 11] gives 10,11; from
        // and to pass through unconverted. Id 4119 differs from the single-channel form, so batch
        // and single results can be routed apart.
        return get(4119, API, "epg", EPG.EPGs.class).urlParam("channel_id", join(epgChannelIds))
                .urlParam("from", String.valueOf(from)).urlParam("to", String.valueOf(to));
    }

    public static Query.QueryBuilder getSchedules(long epgChannelId, long from, long to) {
        // Single channel under its own id 5911, with the same path and params as the batch form.
        return get(5911, API, "epg", EPG.EPGs.class).urlParam("channel_id", String.valueOf(epgChannelId))
                .urlParam("from", String.valueOf(from)).urlParam("to", String.valueOf(to));
    }

    public static Query.QueryBuilder getScheduleItem(long scheduleItemId) {
        return get(4122, API, "epg/items/" + scheduleItemId, ScheduleItem.ScheduleItemResult.class);
    }

    public static Query.QueryBuilder getCatchupURL(long scheduleItemId) {
        // Shares id 4099 and Url with npvrUrl, so a handler on 4099 receives both catch-up and
        // recording URLs.
        return get(4099, API, "epg/items/" + scheduleItemId + "/catchup_url", Url.class);
    }

    // ---- favourites, history, bookmarks, notifications ----

    public static Query.QueryBuilder getFavorite(int offset, int limit) {
        return get(4113, API, "favorites", Movie.Favorites.class)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    public static Query.QueryBuilder getLiteFavorite() {
        // Ids only: Asset.LiteFavorites holds just a result code and a list of asset ids, not full
        // movies as getFavorite returns.
        return get(4116, API, "favorites/ids", Asset.LiteFavorites.class);
    }

    public static Query.QueryBuilder addFavorite(long assetId) {
        // asset_id goes in the POST body; add and remove differ only in id and path.
        return post(4102, API, "favorites/add", Result.class).bodyParam("asset_id", assetId);
    }

    public static Query.QueryBuilder removeFavorite(long assetId) {
        return post(4103, API, "favorites/remove", Result.class).bodyParam("asset_id", assetId);
    }

    public static Query.QueryBuilder getHistoryRecords(int offset, int limit) {
        return get(4135, API, "history", History.HistoryResult.class)
                .urlParam("offset", String.valueOf(offset)).urlParam("limit", String.valueOf(limit));
    }

    public static Query.QueryBuilder getBookmark(long assetId) {
        // Read and write share the bookmarks/{assetId} path and are told apart by GET versus POST.
        return get(16897, API, "bookmarks/" + assetId, Bookmark.class);
    }

    public static Query.QueryBuilder setBookmark(long assetId, long positionSec) {
        // position is in seconds, the unit Bookmark.bookmark carries in the reply.
        return post(16898, API, "bookmarks/" + assetId, Bookmark.class).bodyParam("position", positionSec);
    }

    public static Query.QueryBuilder getNotificationsList() {
        return get(8320, API, "notifications", Notification.Notifications.class);
    }

    // ---- auth ----

    public static Query.QueryBuilder getOperators() {
        // Operators come from AUTH, not API, as do the registration, reset and token calls below.
        return get(4134, AUTH, "cloud/operators", CloudOperator.CloudOperators.class);
    }

    public static Query.QueryBuilder register(String phone, String password, String lang) {
        // Registration takes two steps: register sends phone, password and lang, then
        // registerConfirm sends the same phone with a code.
        return post(8194, AUTH, "cloud/register", Result.class)
                .bodyParam("phone", phone).bodyParam("password", password).bodyParam("lang", lang);
    }

    public static Query.QueryBuilder registerConfirm(String phone, String code) {
        return post(8195, AUTH, "cloud/register/confirm", Result.class).bodyParam("phone", phone).bodyParam("code", code);
    }

    public static Query.QueryBuilder resetPassword(String phone) {
        // Reset chain: resetPassword returns PasswordReset, then check and change both send
        // reset_id with the code, and change also carries the new password.
        return post(8196, AUTH, "cloud/password/reset", PasswordReset.class).bodyParam("phone", phone);
    }

    public static Query.QueryBuilder checkResetPasswordCode(String resetId, String code) {
        return post(8197, AUTH, "cloud/password/reset/check", Result.class).bodyParam("reset_id", resetId).bodyParam("code", code);
    }

    public static Query.QueryBuilder changeResetPassword(String resetId, String code, String password) {
        return post(8198, AUTH, "cloud/password/reset/change", Result.class)
                .bodyParam("reset_id", resetId).bodyParam("code", code).bodyParam("password", password);
    }

    public static Query.QueryBuilder getUserToken(String ssoKey) {
        // sso_system is fixed to "cloud"; only the key varies.
        return get(8449, AUTH, "token/subscriber_device/by_sso", Token.class)
                .urlParam("sso_system", "cloud").urlParam("sso_key", ssoKey);
    }

    public static Query.QueryBuilder getPrimaryDeviceToken(String deviceId, long timestamp, String clientId,
                                                           String model, String appName, String appVersion,
                                                           String os, String osVersion, boolean hasHDMI,
                                                           boolean hasHDCP, boolean isSTB) {
        // All eleven device values go as POST body fields; hasHDMI, hasHDCP and isSTB are handed
        // to bodyParam as booleans, so their form on the wire is whatever bodyParam writes.
        return post(4356, AUTH, "token/subscriber_device/by_device", Token.class)
                .bodyParam("device_id", deviceId).bodyParam("timestamp", timestamp)
                .bodyParam("client_id", clientId).bodyParam("model", model)
                .bodyParam("app_name", appName).bodyParam("app_version", appVersion)
                .bodyParam("os", os).bodyParam("os_version", osVersion)
                .bodyParam("hdmi", hasHDMI).bodyParam("hdcp", hasHDCP).bodyParam("stb", isSTB);
    }

    // ---- devices, rDVR ----

    public static Query.QueryBuilder getMyDevice() {
        // Parses as Device2.DeviceData from entity2, while rdvrDevices uses Device.DevicesResult.
        return get(8321, API, "devices/me", Device2.DeviceData.class);
    }

    public static Query.QueryBuilder setDeviceUserFriendlyName(String name) {
        return post(20496, API, "devices/me/name", Result.class).bodyParam("name", name);
    }

    public static Query.QueryBuilder rdvrDevices() {
        return get(8206, API, "rdvr/devices", Device.DevicesResult.class);
    }

    public static Query.QueryBuilder rdvrGetSchedules() {
        return get(8203, API, "rdvr/recordings", Record.Records.class);
    }

    public static Query.QueryBuilder rdvrSetSheduleByLcn(long deviceId, long lcn, long start, long duration) {
        // Single recording: device, channel number (lcn), start and duration go in the body; the
        // series variant below builds on this builder.
        return post(8204, API, "rdvr/recordings", Record.RecordAddResult.class)
                .bodyParam("device_id", deviceId).bodyParam("lcn", lcn)
                .bodyParam("start", start).bodyParam("duration", duration);
    }

    public static Query.QueryBuilder rdvrSetSerialSheduleByLcn(long deviceId, long lcn, long start, long duration) {
        // Reuses the single-recording builder, then sets id 8205 and adds recur=1, so both
        // variants share path and fields and any change to the single builder also changes series
        // requests.
        return rdvrSetSheduleByLcn(deviceId, lcn, start, duration).id(8205).bodyParam("recur", 1);
    }

    public static Query.QueryBuilder rdvrCancel(long recordId) {
        // Cancels one recording; rdvrCancelRecur takes the same recordId but posts to
        // cancel_series with its own id.
        return post(8207, API, "rdvr/recordings/" + recordId + "/cancel", Result.class);
    }

    public static Query.QueryBuilder rdvrCancelRecur(long recordId) {
        return post(8208, API, "rdvr/recordings/" + recordId + "/cancel_series", Result.class);
    }

    public static Query.QueryBuilder npvrUrl(long recordId) {
        // Recording playback URL, tagged 4099 like getCatchupURL.
        return get(4099, API, "rdvr/recordings/" + recordId + "/url", Url.class);
    }

    // ---- reminders ----

    public static Query.QueryBuilder reminders() {
        return get(8199, API, "reminders", Reminder.Reminders.class);
    }

    public static Query.QueryBuilder addReminder(long scheduleItemId) {
        // A reminder is added by EPG schedule item id in the body, while removeReminder puts its
        // id in the path.
        return post(131185, API, "reminders/add", Reminder.AddedReminder.class)
                .bodyParam("epg_schedule_item_id", scheduleItemId);
    }

    public static Query.QueryBuilder removeReminder(long reminderId) {
        return post(131186, API, "reminders/" + reminderId + "/remove", Result.class);
    }

    // ---- parental control ----

    public static Query.QueryBuilder getParentControl() {
        // State, channel and level calls parse as ParentControlAnswer2, while PIN change and PIN
        // validation give a plain Result.
        return get(8289, API, "parental", ParentControlAnswer2.class);
    }

    public static Query.QueryBuilder getParentControlLevels() {
        return get(8288, API, "parental/levels", ParentControlLevels.class);
    }

    public static Query.QueryBuilder getPinChange(String oldPin, String newPin) {
        return post(8293, API, "parental/pin", Result.class).bodyParam("old_pin", oldPin).bodyParam("new_pin", newPin);
    }

    public static Query.QueryBuilder getPinValidate(String pin) {
        return post(8294, API, "parental/pin/validate", Result.class).bodyParam("pin", pin);
    }

    public static Query.QueryBuilder getStateChange(int enabled, String pin) {
        // enabled is sent unchanged as state, and the pin goes along with each parental change.
        return post(8292, API, "parental/state", ParentControlAnswer2.class)
                .bodyParam("state", enabled).bodyParam("pin", pin);
    }

    public static Query.QueryBuilder getUpdateBlockedChannels(String channelIds, String pin) {
        // channelIds is a ready-made string; unlike the EPG and asset builders nothing is joined
        // here, so the caller formats the list.
        return post(8290, API, "parental/channels", ParentControlAnswer2.class)
                .bodyParam("channels", channelIds).bodyParam("pin", pin);
    }

    public static Query.QueryBuilder sendLevelChange(String level, String pin) {
        return post(8291, API, "parental/level", ParentControlAnswer2.class)
                .bodyParam("level", level).bodyParam("pin", pin);
    }

    // ---- billing ----

    public static Query.QueryBuilder getPurchase() {
        return get(4101, API, "purchases", Purchase.Purchases.class);
    }

    public static Query.QueryBuilder getAcquisitionOption(long assetId) {
        return get(16656, API, "billing/options", SubscriptionInfo.Answer.class)
                .urlParam("asset_id", String.valueOf(assetId));
    }

    public static Query.QueryBuilder purchaseInitiate(long assetId, long offerId) {
        // Starts a purchase; the Billing reply's tx_id is what purchaseAcknowledge or actionCancel
        // then send as tx_id.
        return post(16640, API, "billing/purchase", Billing.class)
                .bodyParam("asset_id", assetId).bodyParam("offer_id", offerId);
    }

    public static Query.QueryBuilder purchaseAcknowledge(long txId) {
        return post(16641, API, "billing/acknowledge", Result.class).bodyParam("tx_id", txId);
    }

    public static Query.QueryBuilder actionCancel(long txId) {
        return post(16642, API, "billing/cancel", Result.class).bodyParam("tx_id", txId);
    }

    public static Query.QueryBuilder subscriptionCancel(long purchaseId) {
        // Subscription cancel is keyed by purchase_id, not by a transaction id.
        return post(16645, API, "billing/subscription/cancel", Result.class).bodyParam("purchase_id", purchaseId);
    }

    // ---- share ----

    public static Query.QueryBuilder getShareDevicesList(String deviceId) {
        // The share builders set no response class.
        return get(20480, API, "share/devices", null).urlParam("device_id", deviceId);
    }

    public static Query.QueryBuilder getShareEventsList() {
        return get(20485, API, "share/events", null);
    }

    public static Query.QueryBuilder setShareEventsIsReaden(String eventId) {
        return post(20486, API, "share/events/" + eventId + "/read", null);
    }

    public static Query.QueryBuilder shareVODAsset(long deviceId, long assetId, long position) {
        // VOD, live and catch-up shares all POST to share and are told apart by the type body
        // field and ids 20481 to 20483; only catch-up sends epg_schedule_item_id in place of
        // asset_id, and live sends no position.
        return post(20481, API, "share", null).bodyParam("device_id", deviceId).bodyParam("type", "vod")
                .bodyParam("asset_id", assetId).bodyParam("position", position);
    }

    public static Query.QueryBuilder shareLiveAsset(long deviceId, long assetId) {
        return post(20482, API, "share", null).bodyParam("device_id", deviceId).bodyParam("type", "live")
                .bodyParam("asset_id", assetId);
    }

    public static Query.QueryBuilder shareCatchUPAsset(long deviceId, long scheduleItemId, long position) {
        return post(20483, API, "share", null).bodyParam("device_id", deviceId).bodyParam("type", "catchup")
                .bodyParam("epg_schedule_item_id", scheduleItemId).bodyParam("position", position);
    }

    // ---- push ----

    public static Query.QueryBuilder subscribeGCM(String pushToken) {
        // GCM and APS subscriptions share id 12289 and differ only in the platform field; the two
        // unsubscribe builders likewise share 12290.
        return post(12289, API, "push/subscribe", String.class).bodyParam("platform", "gcm").bodyParam("token", pushToken);
    }

    public static Query.QueryBuilder subscribeAPS(String pushToken) {
        return post(12289, API, "push/subscribe", String.class).bodyParam("platform", "aps").bodyParam("token", pushToken);
    }

    public static Query.QueryBuilder unSubscribeGCM() {
        return post(12290, API, "push/unsubscribe", String.class).bodyParam("platform", "gcm");
    }

    public static Query.QueryBuilder unSubscribeAPS() {
        return post(12290, API, "push/unsubscribe", String.class).bodyParam("platform", "aps");
    }

    // ---- YouTube Data API ----

    public static Query.QueryBuilder getYouTubeChannelInfoByID(String channelId) {
        // Both channel lookups share id 24577 and part=contentDetails; one filters by id, the
        // other by forUsername.
        return get(24577, YT, "channels", null).urlParam("part", "contentDetails").urlParam("id", channelId);
    }

    public static Query.QueryBuilder getYouTubeChannelInfoByUserName(String user) {
        return get(24577, YT, "channels", null).urlParam("part", "contentDetails").urlParam("forUsername", user);
    }

    public static Query.QueryBuilder getYouTubePlayListsByChannelID(String channelId, String pageToken) {
        // YouTube pages its results: maxResults caps a page at 50, and pageToken, passed straight
        // through, picks the page to fetch.
        return get(24578, YT, "playlists", null).urlParam("part", "snippet").urlParam("channelId", channelId)
                .urlParam("pageToken", pageToken).urlParam("maxResults", "50");
    }

    public static Query.QueryBuilder getYouTubePlayItemsByUploandsID(String playlistId, String pageToken) {
        return get(24579, YT, "playlistItems", null).urlParam("part", "snippet").urlParam("playlistId", playlistId)
                .urlParam("pageToken", pageToken).urlParam("maxResults", "50");
    }

    // ---- overlay feed ----

    public static Query.QueryBuilder webSocket() {
        // Built without get or post, so no HTTP method is set; it carries only id, the WS base,
        // path and the socket message class.
        return new Query.QueryBuilder().id(32768).url(WS).path("ws/overlay")
                .responseClass(OverlayItem.WebSocketMessage.class);
    }
}
