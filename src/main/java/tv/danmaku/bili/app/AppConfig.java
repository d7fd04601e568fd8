package tv.danmaku.bili.app;

import tv.danmaku.pragma.Pragma;

/**
 * Final and made up only of static members, so nothing in it needs an instance.
 */
public final class AppConfig {
    public static final boolean BILI_PREFER_VID = false;
    
    /**
     * Each switch here is a constant, so any if statement on one is decided at compile time, and
     * flipping it means rebuilding every class that reads it.
     */
    public static final boolean DEBUG = false;
    public static final boolean STRICT_MODE = false;
    public static final boolean ENABLE_VIEW_SERVER = false;
    
    public static final boolean MEMBER_PANEL_HIDE = false;
    
    public static final boolean ENABLE_LUA_RESOLVER = true;
    
    public static final boolean TIMELINE_PREFER_SERVER_DATE = true;
    
    public static final boolean DISABLE_ASSETS_PREINSTALL_IMAGES = false;
    
    public static final boolean DISABLE_DANMAKU_LOAD = false;
    
    // LETV hack
    public static final boolean ENABLE_LETV_FORCE_FEED = false;   // force to feed LETV video
    public static final boolean ENABLE_LETV_FORCE_RESOLVE = false; // force to resolve LETV video
    public static final boolean ENABLE_LETV_FEED_TOAST = false; // show feeding toast when feed LETV
    
    // API
    public static final String BILI_HTTP_UA_BILIDROID = "Mozilla/5.0 BiliDroid/2.7.1";
    public static final String BILI_HTTP_UA_ITOUCH = "AppleCoreMedia/1.0.0.9A405 (iPod; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
    public static final String BILI_HTTP_UA_FIREFOX = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
    public static final String BILI_HTTP_UA_BILIAPI = "Mozilla/5.0 BiliDroid/2.7.1 (developer@mail.example)";
    /**
     * A blank final with no initializer, so the static block at the end of the class must assign
     * it exactly once. Because it is not a constant expression, readers get the value fetched at
     * class initialization rather than an inlined literal.
     */
    public static final String SYSTEM_HTTP_UA;
    
    /**
     * 3000 equals 3 * SECOND on the duration scale defined further down.
     */
    public static final long API_RETRY_DELAY = 3000;
    
    // Preload
    public static final boolean PROMO_HIDE = false;
    public static final boolean PROMO_BYPASS_CACHE = false;
    public static final boolean PROMO_USE_DEBUG_URL = false;
    
    public static final int MAX_THUMB_LOADER_COUNT = 3;
    public static final int MIN_THUMB_LOADER_COUNT = 2;
    
    // Function
    public static final int DOWNLOAD_SERVICE_MAX_IDLE_TIME_MILLI = 1 * 60 * 1000;
    public static final boolean DOWNLOAD_SERVICE_IN_PROCESS       = true;

    /**
     * Multiplied in int before widening to long: 1024 * 1024 * 16 = 16,777,216, which fits well
     * within int.
     */
    public static final long DOWNLOAD_REQUIRE_MIN_AVAILABLE_SPACE = (1024 * 1024 * 16);

    /**
     * The long operand makes this multiplication long: 16,777,216 * 64 = 1,073,741,824, so a
     * larger factor cannot overflow int here.
     */
    public static final long DOWNLOAD_MAX_GUESSED_TOTAL_BYTES     = DOWNLOAD_REQUIRE_MIN_AVAILABLE_SPACE * 64;
    public static final long DOWNLOAD_NOTIFY_MIN_PERIOD_MILLI     = 1000;
    
    // Loader
    public static final int LOADER_ID_BANNER_LOAD_INDEX_ID = 1000000;
    public static final int LOADER_ID_BANNER_LOAD_IMAGE_ID_BEGIN = 1000001;
    public static final int LOADER_ID_BANNER_LOAD_IMAGE_ID_END   = 1000002;

    // <authority>
    public static final String HOST_ABILISEARCH = "bilibili.tv";
    
    // <scheme>
    public static final String SCHEME_ABILIAV           = "abiliav";
    public static final String SCHEME_ABILISEARCH       = "abilisearch";
    
    // Cache duration
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR   = 60 * MINUTE;
    private static final long DAY    = 24 * HOUR;
    
    public static final long CACHE_DUR__DEFAULT           = HOUR;
    
    public static final long CACHE_DUR__TOPIC_SEASON_LIST = DAY;
    /**
     * 20 * MINUTE = 1,200,000, the same value used for the timeline index and both video list
     * entries below.
     */
    public static final long CACHE_DUR__TOPIC_EPISODE_LIST = 20 * MINUTE;
    
    public static final long CACHE_DUR__TOPIC_END_EPISODE_LIST = DAY;
    
    public static final long CACHE_DUR__MDATA_VER         = 2 * MINUTE;
    public static final long CACHE_DUR__MDATA_UPGRADE     = 12 * HOUR;
    
    public static final long CACHE_DUR__MDATA_UPGRADE_INSTALLER_FAST  = 3 * HOUR;
    public static final long CACHE_DUR__MDATA_UPGRADE_INSTALLER_FULL  = 12 * HOUR;
    
    public static final long CACHE_DUR__CATEGORY_LIST_INDEX   = 24 * HOUR;
    public static final long CACHE_DUR__TIMELINE_INDEX        = 20 * MINUTE;

    public static final long CACHE_DUR__SEARCH_LIST_API       = HOUR;

    /**
     * A value of 1 is the smallest positive duration on this scale, a thousandth of SECOND and far
     * shorter than any other entry here; the same holds for the other entries set to 1.
     */
    public static final long CACHE_DUR__FAVORITE_LIST         = 1;
    public static final long CACHE_DUR__FEEDBACK_LIST_API     = 5 * MINUTE;
    public static final long CACHE_DUR__FEEDBACK_LIST_API_FIRST_PAGE = 1;
    public static final long CACHE_DUR__MEMBERSHIP_API        = 1;

    public static final long CACHE_DUR__VIDEO_PAGE_LIST       = 20 * MINUTE;
    public static final long CACHE_DUR__VIDEO_LIST_API        = 20 * MINUTE;

    /**
     * 120 * SECOND = 120,000, equal to the 2 * MINUTE given to CACHE_DUR__MDATA_VER.
     */
    public static final long CACHE_DUR__PROMO_LIST        = 120 * SECOND;
    
    // Directory structure
    public static final String DIR_UPGRADE = "upgrade";
    public static final String DIR_RECYCLE = "recycle";
    
    public static final String sReleaseApkSign  = "30820257308201c0a00302010202044f3bb0ec300d06092a864886f70d0101050500306f310b300906035504061302434e31123010060355040813094775616e67646f6e67310f300d060355040713065a687568616931133011060355040a130a64616e6d616b752e747631133011060355040b130a64616e6d616b752e74763111300f06035504031308426263616c6c656e3020170d3132303231353133313934305a180f32303636313131383133313934305a306f310b300906035504061302434e31123010060355040813094775616e67646f6e67310f300d060355040713065a687568616931133011060355040a130a64616e6d616b752e747631133011060355040b130a64616e6d616b752e74763111300f06035504031308426263616c6c656e30819f300d06092a864886f70d010101050003818d0030818902818100bfc97a0b763abe924af0bc06a77cfcd42c0352218bdf94c3069ee0046d739acc80f29a63576943d310bdc99fdf92b318b2beb82aa6ed7c1da2b8309b736a3d5a8d453704c5ddb422fcdcf3945b7eec15684e8986ca5be2bced562afeeb64f9922996b5ed58a0783f72e5d6c50db1fb31426ad1f64a555a48543143601f6c1c110203010001300d06092a864886f70d01010505000381810000b766d67b330ebd8d94a67041fc4cdc63337eaae55f6bb27b4afa8f769d6d7020aa12a1044c37849f26e9aaaaba2ee13e1a01c44332428d79832213e18238940ccb95a786fa4c8602e499a8e0068e2d4c8427373a9e0d4b78dbd1f1a5ca410698ccf98ad874684a6fec54778973bc914f44aa7b0e63ede9ce52c0ce99b6207f";
    public static final String sDebugApkSign    = "308201e53082014ea00302010202044ef48ac7300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3131313232333134303535395a170d3431313231353134303535395a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100ab9569c4af9202ad59e48d2d53de792a5585287107e06355faa0546428b7ab9ad1a8954ab55a7ef4f4323cd455164a2eb1206d7ffe416030ec882531e457de4afeef5b511beb090032b2abaea82ef6dcf75ec363588a7002d69264e501c48d208d5180cfdbf3427830bfb9c7acaa166d6e346a2727ac7b25510474a50de7e86b0203010001300d06092a864886f70d0101050500038181003f387db48c878f86e6f1930eada8b630713a39b736b378496747f4b0020a4cc0a2f42bc54f4263c54633cc7822a53271dc9c974f4c884c3e2e98b8a0b77b23fc0462c4a996a91e783338639c76889e505e70df3189fb9eab8150d1c737de77a75ca28f73b52792b56d6f62998822ad09f67d8406c62a4916f55e8a5d839e066c";
    
    // Use the system user agent, falling back to the built-in one
    static {
        String uaValue = System.getProperty("http.agent");
        if (uaValue == null) {
            uaValue = Pragma.SYSTEM_HTTP_UA;
        }
        SYSTEM_HTTP_UA = uaValue;
    }
}
