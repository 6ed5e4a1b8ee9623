package com.ralmevel.cloud;

import com.badlogic.gdx.utils.Align;

/**
 * Every public static final primitive or String here is a compile-time constant. javac copies its
 * value into each class that uses it, so those classes must be recompiled after a change.
 */
@SuppressWarnings("ALL")
public class Config {
	public static final String APP_NAME = "wifilivetv";
	public static final boolean DEBUG = true;
	public static final String DEFAULT_LANG = "en";
	/**
	 * final fixes only the array reference; its elements can still be replaced at runtime.
	 */
	public static final String[] ALLOWED_LANG = { "en" };

	public static final int ITEM_PER_REQUEST = 50;
	public static final boolean EPG_LOADING_BY_PACKAGE = false;
	public static final boolean EPG_MOVE_TO_START_POSITION_FROM_EPG_TILES = true;
	public static final boolean UseSlideBackgrownd = true;
    /**
     * The promo showcase identifiers share one value but are separate constants, so each screen
     * can point at its own showcase without affecting the others.
     */
    public static final String MainScreenPromoShowcase = "promo_background_slider";
    public static final String MovieScreenPromoShowcase = "promo_background_slider";
	
	public static final boolean TV_CONSOLE = true;

    public static final String CLIENT_ID_ANDROID = "cloud:user@mail.example_android_device";
    public static final String CLIENT_ID_IOS = "cloud:user@mail.example_ios_device";

	//optional. if token could be used instead of X-Auth-Token
	public static final boolean WS_USE_TOKEN_AUTH_QUERY_PARAM = false;

    public static final boolean AllowLocalMetadataTranslation = true;

	// add location to HOME for info about app in launcher
	public static final boolean LauncherFeaturesEnabled = false;

	//parent control
	public static final boolean enableParentControlFilter = true;//if true setting with list of rates will be displayed on Settings Screen
	public static final boolean enableParentControlInCreator = false; //if true filtering will not be applied on machine's side.
	/**
	 * Unlike the rest, these two are not final, so they can be reassigned at runtime and are read
	 * from this class on every use.
	 */
	public static int MIN_TILE_COUNT = 4;
	public static int MIN_EPG_ROW_COUNT = 8;
	public static final boolean USE_EPG_CHANNEL_MINI = false;

	public static final String SHOWCASE_IDENTIFIER_LANDSCAPE = "startscreen";
	/**
	 * Landscape and portrait use the same showcase identifier.
	 */
	public static final String SHOWCASE_IDENTIFIER_PORTAIT = "startscreen";

	public static final String StatusBar_BASE_HEADER = "Cloud OTT";
    public static final String ChannelsScreenPromoShowcase ="promo_background_slider";
    public static final String GenresGroupPromoShowcase    ="promo_background_slider";
    public static final String FavoriteScreenPromoShowcase ="promo_background_slider";
    public static final String SettingScreenPromoShowcase  ="promo_background_slider";
    public static final String SearchScreenPromoShowcase   ="promo_background_slider";

    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. The product is computed as int before
     * widening to long, so periods above 2147483647 ms (about 24.8 days) would overflow unless a
     * factor is written as a long, for example 1000L.
     */
    public static final long showcaseUpdatedCheckPeriod    = 15 * 60 * 1000;

	/**
	 * 12500 ms is 12.5 seconds.
	 */
	public static final int NETWORK_REQUEST_TIMEOUT_MS = 12500;

	public static final float GSON_REQUEST_BACKOFF_MULT = 1.f;
	public static final int GSON_REQUEST_MAX_RETRIES = 0;
	public static final String PREGENERATED_CHARS_EN = "abcdefghijklmnopqrstuvwxyz";
	public static final String PREGENERATED_CHARS_RU = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
	public static final String PREGENERATED_CHARS_JP = "\u6d77\u4e8b\u4e00\u3050\u7d22\u6c17\u4e0d\u5916\u8cfc\u80fd\u30da\u3084\u30b6\u9031\u958b\u60c5\u9332\u5927\u4e88\u8a71\u7121\u6700\u5b57\u5ea6\u6570\u30d3\u7d04\u5c0f\u8aa4\u671f\u5b50\u30de\u30a6\u30ab\u30e7\u30c7\u30c8\u627f/\u512a\u7d44\u7a7a\u6708\u76f4\u30ca \u97f3\u307f\u3068\u30d5\u30a1\u5165\u53f7\u8afe\u80b2\\t\u82f1\u52a0\u30c3\u3066\u8868\u3070\u30a4\u6765\u901a\u8ffd\u53f2\u96fb\u30d9\u540c\u306b\u304c\u30d0\u30b1\u65c5\u3042\u6210\u30c4\u6226\u4e2d\u30a3\u3093\u307e\u660e\u8a31\u30cf\u697d\u3088\u30cd\u63a5\u30e6\u30d1\u751f\u30aa\u8a2d\u30ec\u7763\u8fd1\u30db\u30ef\u3089\u30d8\u610f\u767a\u6697\u305f\u30bb\u30af\u30e5%\u30d7\u9055\u3055\u30b3\u6e08\u308a\u898f\u5b8c\u82b8\u3081\u30b7\u6559\u7f6a\u4f4e\u30df\u5909\u30b2\u629e\u9664\u304a\u308b\u79d1$\u8a8d\u65cf\u7d9a\u51fa\u30cb\u30c6\u81f4.\u306f\u5bb6\u58f0\u3067\u9858\u306a\uff1f\u6557\u30e0\u9589\u9054\u308c\u66f4\u5229\u30ac\u30b5\u7528\u672c\u72af\u3092\u4eca\u6b21\u8aad\u8a9e\u30f3\u4e0b\u5831\u65b0\u30e3\u3002\u679c\u898b\u5f8c\u30d6\u3044\u304b\u518d\u524a\u6841\u4f5c\u78ba\u3054\u8fbc\u65e5\u30b0\u623b\u652f\u5211\u756a\u30ea\u30c9\u30ba\u30eb\u4e89\u3078\u6255\u30ed\u5b9a\u5fd8\u6b04\u8a00\u30a2\u6620\u6b74\u9001\ufeff\u305b\u30e2\u7dda\u30e1\u4f9b\u65ad\u8853\u81ea\u767b\u3059\u30c1\u30e9\u306e\u753b\u30ad_\u3057\u30a8\u30fc\u3058\u4ff3\u30b9\u30b8\u52d5\u5931\u77e5\u9078\u4eba\u306c\u30bf\u53ef\u884c\u4e86\u8a3a\u5b66\u76e3\u691c\u7d50\u8a3c\u6f2b\u30dd\u3001\u529b\u6240\u8a66";
	public static final String PREGENERATED_CHARS_AZ_DIATRIC = "ƏəĞğIıİiÖöŞşÜü";
	public static final String PREGENERATED_CHARS_FR_DIATRIC = "ÉéÀàÈèÙùÂâÊêÎîÔôÛûÇçËëÏïÜüŸÿ";
	public static final String PREGENERATED_CHARS_DE_DIATRIC = "ÄäÖößẞÜü";
	public static final String PREGENERATED_SYMBOLS = "0123456789][_!$%#@|$%^\u00b1\u00a7\\/?-+=()*&.;:,{}\"\u00b4`'<>\"\"\u00ab\u00bb\u201e\u201c\u201c\u201d\u2018\u2019\u201e\u201d\u2013";
	/**
	 * Built once at class load from the EN and RU letters in both cases, the FR and DE sets, and
	 * the symbols. The JP and AZ sets are not part of it. toUpperCase() uses the default locale.
	 */
	public static final String PREGENERATED_GLOBAL_SYMBOLS = PREGENERATED_CHARS_EN + PREGENERATED_CHARS_EN.toUpperCase() + PREGENERATED_CHARS_RU + PREGENERATED_CHARS_RU.toUpperCase() + PREGENERATED_CHARS_FR_DIATRIC +PREGENERATED_CHARS_DE_DIATRIC + PREGENERATED_SYMBOLS;

    /* min margin mode set in two ways -1 will set no margin 0 (one value) will set min and max to the same
    (vertical and horizantal), 0 1 (two values  separated by space delimiter)  will set different horizontal margins
    (e.g 0 and 1) */

    public static final String magrinModeVariants = "0 120";

    public static final boolean hideLabelInChannelActor = true;

	// set language array in settings according expected langs in last page ( see all page records )
	public static final boolean showLangActorInSettings = false;

	public static final boolean doNotUseYoutubeAPI = false;



	public static final boolean HideBackButtonWhenMoving = true;
	public static final boolean DontMoveBackButton = false;
    public static final boolean IgnoreTilePositionForBackButton = false;

	public static final boolean mainScreenUsesLocalActors = false;

	public static final boolean InputActorsMustBeActivatedByHighlight = false;

	/*** use delay in millis to reset selected item to current program
	 * for correct work your program schedule should starts from zero time and ends with the end of day
	 * else you could disable this setting by set delay to 0
	 *
	 */
	public static final long goToCurrentTimeDelay = 5 * 60 * 1000;

	public static final boolean afterEnterMoveNextOnLoginScreen = true;

//  instead of updating whole grid in epg should update selected cell only ( very little performance boost )
	public static final boolean updateEpgChannelGuiByChannelChanged = false;

    public static final boolean useBookmarks = true;

    public static final boolean UseShadowForTiles = true;
    // move selected tile scene to left instead of zoom generic (fast and helpless.)
    public static final boolean UseCameraAnimationForTiles = true;
    public static final boolean UseAnimationForSingleEpgCard = false;
    public static final boolean UseAnimationByEpgItemsMove = true;
    // dont use generic tile-zoom animation for stage
    public static final boolean UseTestZoomAnimationOnStage = false;
    public static final boolean UseBlureBackgroudForTiles = true;
    // set show from top to down mode for vodInfoScreen
    public static final boolean UseVodInfoApperanceAnimation = true;
    public static final boolean UseBlureBackgroudForVodInfo = true;
    //should move epg stage for only 4 items horizontal. else should use animation by move epgItem card to side (based on current tiles position)
    public static final boolean UseCameraAnimationForEpgStage = false;
	public final static boolean UseNotificationControls = false;
	public final static boolean UseReminderControls = false;

    // when you push series program you shoud instead of show catchup card call VOD
    public static final boolean showInEpgSeriesProgramAsTitle = true;

    public static final boolean OpenCurrentTimeEpgCardAsChannel = true;
    // should not send single chan req and filter programs first item - current day, last item - current day, size to indicate should we want highlight it as catch-up
    public static final boolean separateRequestForCatchupAvailableInEpg = false;
    public static final boolean useHighlightAnimation = true;


//    billing
    public final static boolean UseAcquisition = false;
    public final static String ACQUISITION_PURCHASE_URL = "purchases";
    public final static String PASSTHROUGH_AUTH_URL = "https://cloud.example/";
	public final static String TERMS_OF_USE_URL = "http://cloud.example/";
	public final static boolean AllowBackToSettingsFromAuth = true;
	public final static boolean ConfirmExitOnSettingsAuth = false;

	// player
	public final static boolean showMediaControllerByStartPlayer = false;
	/**
	 * libGDX Align values are bit flags, so combined values such as Align.top | Align.left are
	 * also valid here.
	 */
	public final static int defaultMenuAligment = Align.center;
	public final static int defaultTextAligment = Align.left;
	//show lcn sequenced numbers in tile instead of controller skin or show them as rectangle menu
	public final static boolean showLcnNumInChannels = false;
	public final static boolean useTimerForCloseIdlePlayer = false;
	public final static boolean enableRecordButtonInPlayer = false;
	public final static boolean useVolumeButtonInPlayer = true;
	public final static boolean useSeparateQueryForEachChanelInEPG = false;
	public final static boolean useCurrentProgramInfoForChannelInfo = false; // in channel info we may use current program instead of channel
	public static final boolean returnFromPlayerThenItReachEnd = false;



	public static final boolean useYoutubeFilterInFavorites = false;
	public final static boolean useLiveTVFilterInFavorites = true;
	public final static boolean useMovieFilterInFavorites = true;
	public final static boolean useFiltersInHistory = true;

	public final static boolean oneLabelForDateAndTime = false;

	public final static boolean openYoutubeViaIntents = true;
	public final static boolean useSeparatedScreenForVOD = true;
	public static final boolean checkSubscriberIsNotBlocked = false;
	public static final String forcesubscribeURL = null;


    public static final String nameLiveTVFilterInFavorites="livetv";
    public static final String nameYoutubeFilterInFavorites="streaming";
	public static final String nameMovieFilterInFavorites="movies";

	public final static boolean ShowMegogoLabel = false;

	public static final String YOUBORA_ACCOUNT_CODE = "YOUR_YOUBORA_ACCOUNT_CODE";
	public static final String YOUBORA_PROJECT_CODE = "YOUR_YOUBORA_PROJECT_CODE";

}
