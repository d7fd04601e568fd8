/*
 * Defines one boolean switch per name, all tied to the master switch ENABLE_VERBOSE. Each is
 * written as ENABLE_VERBOSE || false, a constant expression that javac folds at compile time, so
 * every switch is false today and simply mirrors the master. Setting ENABLE_VERBOSE to true turns
 * every switch on at once. Replacing the trailing false on a single line with true turns on that
 * one alone while the master stays off. Because the values are inlined into readers, an if on any
 * of them is decided at compile time, and readers must be recompiled after a change.
 */
package tv.danmaku.bili.app;

/**
 * Holds only static constants and keeps no instance state.
 */
public class AppVerbose {
    /**
     * Must stay declared above the fields that use it: a static initializer that names a later
     * static field by its simple name is an illegal forward reference and will not compile.
     */
    public static final boolean ENABLE_VERBOSE = false;
    
    /**
     * The same pattern holds for every line. The left operand is the master switch and the right
     * literal overrides it for one name. With both false, as here, the result is false.
     */
    public static final boolean CategoryVideoListFragment       = ENABLE_VERBOSE || false;
    public static final boolean CategoryListFragment            = ENABLE_VERBOSE || false;
    public static final boolean FavoriteListFragment            = ENABLE_VERBOSE || false;
    public static final boolean VideoHistoryFragment            = ENABLE_VERBOSE || false;
    public static final boolean TimelineListFragment            = ENABLE_VERBOSE || false;
    public static final boolean EpisodeListFragment             = ENABLE_VERBOSE || false;
    public static final boolean SearchListFragment              = ENABLE_VERBOSE || false;
    public static final boolean SearchListActivity              = ENABLE_VERBOSE || false;
    public static final boolean PromoListFragment                = ENABLE_VERBOSE || false;
    public static final boolean CategoryListLoaderFragment      = ENABLE_VERBOSE || false;
    public static final boolean FeedbackListFragment            = ENABLE_VERBOSE || false;
    public static final boolean FeedbackEditFragment            = ENABLE_VERBOSE || false;
    public static final boolean MembershipLoaderFragment        = ENABLE_VERBOSE || false;
    public static final boolean HotVideoListLoaderFragment      = ENABLE_VERBOSE || false;
    public static final boolean TimelineListLoaderFragment      = ENABLE_VERBOSE || false;
    public static final boolean VideoPageListFragment           = ENABLE_VERBOSE || false;
    public static final boolean VideoSegmentListFragment        = ENABLE_VERBOSE || false;
    public static final boolean PromoListLoaderFragment         = ENABLE_VERBOSE || false;
    public static final boolean AuthorVideoListFragment         = ENABLE_VERBOSE || false;
    
    /**
     * Same form again. Each field is computed on its own, so turning one name on here leaves every
     * other group unchanged.
     */
    public static final boolean MembershipApiLoader             = ENABLE_VERBOSE || false;
    public static final boolean CategoryListIndexApiLoader      = ENABLE_VERBOSE || false;
    public static final boolean VideoListApiLoader              = ENABLE_VERBOSE || false;
    public static final boolean VideoPageListApiLoader          = ENABLE_VERBOSE || false;
    public static final boolean SearchListApiLoader             = ENABLE_VERBOSE || false;
    public static final boolean FavoriteListApiLoader           = ENABLE_VERBOSE || false;
    public static final boolean FollowListApiLoader             = ENABLE_VERBOSE || false;
    public static final boolean TimelineListApiLoader           = ENABLE_VERBOSE || false;
    public static final boolean RankListApiLoader               = ENABLE_VERBOSE || false;
    public static final boolean FeedbackListApiLoader           = ENABLE_VERBOSE || false;
    public static final boolean EpisodeListApiLoader            = ENABLE_VERBOSE || false;
    public static final boolean TopicSeasonListApiLoader        = ENABLE_VERBOSE || false;
    public static final boolean PromoListApiLoader              = ENABLE_VERBOSE || false;
    public static final boolean AuthorVideoListApiLoader        = ENABLE_VERBOSE || false;

    /**
     * Because the operator is ||, a literal can only add to the master and never subtract from it.
     * While ENABLE_VERBOSE is true, no field can be forced off, since true || false is still true.
     */
    public static final boolean VideoListLoaderLauncher         = ENABLE_VERBOSE || false;
    public static final boolean CategoryListIndexLoaderLauncher  = ENABLE_VERBOSE || false;
    public static final boolean CategoryListThumbLoaderLauncher = ENABLE_VERBOSE || false;
    public static final boolean CategoryTabVideoListLoaderLauncher = ENABLE_VERBOSE || false;
    public static final boolean FavoriteListLoaderLauncher      = ENABLE_VERBOSE || false;
    public static final boolean FollowListLoaderLauncher        = ENABLE_VERBOSE || false;
    public static final boolean VideoHistoryLoaderLauncher      = ENABLE_VERBOSE || false;
    public static final boolean MembershipLoaderLauncher        = ENABLE_VERBOSE || false;
    public static final boolean HotVideoListLoaderLauncher      = ENABLE_VERBOSE || false;
    public static final boolean TimelineListLoaderLauncher      = ENABLE_VERBOSE || false;
    public static final boolean VideoPageListLoaderLauncher     = ENABLE_VERBOSE || false;
    public static final boolean EpisodeListLoaderLauncher       = ENABLE_VERBOSE || false;
    public static final boolean EpisodeListMultiLoaderLauncher  = ENABLE_VERBOSE || false;
    public static final boolean TopicSeasonListLoaderLauncher   = ENABLE_VERBOSE || false;
    public static final boolean SearchListLoaderLauncher        = ENABLE_VERBOSE || false;
    public static final boolean RankListLoaderLauncher          = ENABLE_VERBOSE || false;
    public static final boolean VideoPageListThumbLoaderLauncher = ENABLE_VERBOSE || false;
    public static final boolean FeedbackListLoaderLauncher      = ENABLE_VERBOSE || false;
    public static final boolean VideoSegmentListLoaderLauncher   = ENABLE_VERBOSE || false;
    public static final boolean AuthorVideoListLoaderLauncher   = ENABLE_VERBOSE || false;
    public static final boolean PromoListLoaderLauncher         = ENABLE_VERBOSE || false;

    /**
     * To enable just one name in this group, leave ENABLE_VERBOSE false and change only that
     * line's literal: ENABLE_VERBOSE || true folds to true.
     */
    public static final boolean VideoDownloadManager            = ENABLE_VERBOSE || false;
    public static final boolean VideoDownloadService            = ENABLE_VERBOSE || false;
    public static final boolean VideoDownloadClientHandler      = ENABLE_VERBOSE || false;
    public static final boolean VideoDownloadPreparer           = ENABLE_VERBOSE || false;
    public static final boolean VideoDownloadEntryUIState       = ENABLE_VERBOSE || false;
    public static final boolean VideoDownloadTask               = ENABLE_VERBOSE || false;
    public static final boolean DownloadContext                 = ENABLE_VERBOSE || false;

    /**
     * Same form; the uneven column alignment in this block has no effect on the values.
     */
    public static final boolean VideoDownloader                 = ENABLE_VERBOSE || false;
    public static final boolean SimpleFlvHandler                = ENABLE_VERBOSE || false;
    public static final boolean SinaFlvHandler                  = ENABLE_VERBOSE || false;
    public static final boolean SinaMp4Handler                  = ENABLE_VERBOSE || false;
    public static final boolean SegmentDownloader              = ENABLE_VERBOSE || false;
    public static final boolean HttpDownloadInputStreamFactory  = ENABLE_VERBOSE || false;
    public static final boolean SinaFlvDownloadInputStreamFactory  = ENABLE_VERBOSE || false;
    public static final boolean SinaMp4DownloadInputStreamFactory  = ENABLE_VERBOSE || false;

    /**
     * This block follows the same master-plus-literal rule, so every entry in it is false while
     * both operands stay false.
     */
    public static final boolean BiliUserInfoApi                 = ENABLE_VERBOSE || false;
    public static final boolean BiliMembershipApi               = ENABLE_VERBOSE || false;
    public static final boolean BiliMembershipParser            = ENABLE_VERBOSE || false;
    public static final boolean BiliFavoriteApi                 = ENABLE_VERBOSE || false;
    public static final boolean BiliFriendApi                   = ENABLE_VERBOSE || false;
    public static final boolean BiliCategoryListResolver        = ENABLE_VERBOSE || false;
    public static final boolean BiliVideoDataListResolver       = ENABLE_VERBOSE || false;
    public static final boolean BiliSearchApi                   = ENABLE_VERBOSE || false;
    public static final boolean BiliSearchSuggestApi            = ENABLE_VERBOSE || false;
    public static final boolean BiliHistoryListResolver         = ENABLE_VERBOSE || false;
    public static final boolean BiliTopicSeasonListResolver     = ENABLE_VERBOSE || false;
    public static final boolean BiliTimelineBangumiListResolver = ENABLE_VERBOSE || false;
    public static final boolean BiliFeedbackApi                 = ENABLE_VERBOSE || false;
    public static final boolean BiliFeedbackListResolver        = ENABLE_VERBOSE || false;
    public static final boolean BiliVideoPageDataListResolver   = ENABLE_VERBOSE || false;
    public static final boolean BiliPromoListResolver           = ENABLE_VERBOSE || false;
    public static final boolean BiliPromoVerIndexResolver       = ENABLE_VERBOSE || false;
    public static final boolean BiliResolveApi                  = ENABLE_VERBOSE || false;
    public static final boolean BiliStatResolver                = ENABLE_VERBOSE || false;

    /**
     * Same form; as with every field here, a changed literal reaches readers only once they are
     * recompiled.
     */
    public static final boolean EasyHttpClient                  = ENABLE_VERBOSE || false;
    public static final boolean EasyRedirectHandler             = ENABLE_VERBOSE || false;

    /**
     * A single-entry group, folded exactly like the rest.
     */
    public static final boolean AccountLoaderLauncher           = ENABLE_VERBOSE || false;

    /**
     * Same form; these names get no override and follow the master switch alone.
     */
    public static final boolean BiliDataResolver                = ENABLE_VERBOSE || false;
    public static final boolean HttpImageLoaderLauncher         = ENABLE_VERBOSE || false;
    public static final boolean HttpImageLoader                 = ENABLE_VERBOSE || false;
    public static final boolean PromoImageLoader                = ENABLE_VERBOSE || false;
    public static final boolean BannerImageFileCache            = ENABLE_VERBOSE || false;
    public static final boolean BangumiImageFileCache           = ENABLE_VERBOSE || false;
    public static final boolean ImageLruCache                   = ENABLE_VERBOSE || false;
    public static final boolean BitmapFactoryHelper             = ENABLE_VERBOSE || false;

    /**
     * Single entry; it is false under the current master value.
     */
    public static final boolean DBOpenHelper                    = ENABLE_VERBOSE || false;

    public static final boolean VideoHistoryDBLoader            = ENABLE_VERBOSE || false;

    public static final boolean IQiyiResolveApi                 = ENABLE_VERBOSE || false;

    /**
     * Same form; the two entries here can be switched independently by their own literals.
     */
    public static final boolean DanmakuSocketClient             = ENABLE_VERBOSE || false;
    public static final boolean DanmakuSocketParser             = ENABLE_VERBOSE || false;
    
    public static final boolean AbsoluteCommentView             = ENABLE_VERBOSE || false;
    
    public static final boolean UMengVar                        = ENABLE_VERBOSE || false;

    /**
     * Same form; all three entries follow ENABLE_VERBOSE alone while their literals stay false.
     */
    public static final boolean BrightnessController            = ENABLE_VERBOSE || false;
    public static final boolean VolumeController                = ENABLE_VERBOSE || false;
    public static final boolean OrientationHelper               = ENABLE_VERBOSE || false;
    
    /**
     * Last group. Like every field above, it is false now because both of its operands are false.
     */
    public static final boolean BiliAvidBlackList               = ENABLE_VERBOSE || false;
    public static final boolean BiliKeywordBlackList            = ENABLE_VERBOSE || false;

}
