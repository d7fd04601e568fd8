/*
 * Holds the numeric category ids (tids) and builds, on first request, one shared tree of
 * CategoryMeta nodes. The tree is rooted at tid 0, with first-level categories under the root and
 * second- and third-level ones beneath them. getMetaRegistery flattens that tree into a
 * SparseArray keyed by tid, and every lookup here (getCategoryMeta, getParentAtLevel, the name
 * helpers) goes through that flat table rather than walking the tree. Both the tree and the table
 * are built once inside static synchronized methods and cached in static fields, so later calls
 * get the same objects. Tids that were never placed in the tree, such as the negative local ones,
 * resolve to null and then to the unknown-name string.
 */
package tv.danmaku.bili.api.category;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.tv.R;

public class CategoryManager {

    /**
     * Depth values as stored in CategoryMeta.mLevel: the root is 0 and each addChild adds one, so
     * these match tree depth, and getParentAtLevel compares against them.
     */
    public static final int T_LEVEL_ROOT = 0;
    public static final int T_LEVEL_1 = 1;
    public static final int T_LEVEL_2 = 2;
    public static final int T_LEVEL_3 = 3;
    /**
     * Not assigned to any node. Passed to getParentAtLevel it matches nothing, because the upward
     * walk passes the root at level 0 and then finds no entry for T_NONE.
     */
    public static final int T_LEVEL_INVALID = -1;

    /**
     * Tid of the root node. The root is registered like any other entry, so
     * getCategoryMeta(T_ROOT) returns it.
     */
    public static final int T_ROOT = 0;
    /**
     * Parent tid given to the root. No node uses it as its own tid, so looking it up yields null
     * and ends any upward walk.
     */
    public static final int T_NONE = -1;

    // ------------- First Level Category ----------------//
    public static final int T1_ANIME = 1;
    /**
     * Values are ids, not positions: they are not contiguous and all levels share one id space.
     * Each must therefore be unique across the whole tree, since registerTo checks for an existing
     * entry under the same tid.
     */
    public static final int T1_MUSIC = 3;
    public static final int T1_GAME = 4;
    public static final int T1_SCI_TECH = 36;
    public static final int T1_ENTERTAINMENT = 5;
    public static final int T1_SCREEN = 11;
    public static final int T1_BANGUMI = 13;

    // ------------- Second Level Category ----------------//
    public static final int T2_MUSIC__MV = 28;
    public static final int T2_MUSIC__COVER = 31;
    public static final int T2_MUSIC__VOCALOID = 30;
    public static final int T2_MUSIC__INSTRUMENT = 59;
    public static final int T2_MUSIC__DANCE = 20;
    public static final int T2_MUSIC__DIM3 = 29;

    public static final int T2_GAME__GAME = 17;
    public static final int T2_GAME__PLAY = 18;
    public static final int T2_GAME__MUGEN = 19;
    public static final int T2_GAME__SPORTS = 60;

    public static final int T2_ENTERTAINMENT__LIFE = 21;
    public static final int T2_ENTERTAINMENT__DIM3_KICHIKU = 22;
    public static final int T2_ENTERTAINMENT__FOOD = 76;
    public static final int T2_ENTERTAINMENT__TV_SHOW = 71;

    public static final int T2_ANIME__MAD_AMV = 24;
    public static final int T2_ANIME__MMD_3D = 25;
    public static final int T2_ANIME__ORIG = 47;
    public static final int T2_ANIME__DIM2_KICHIKU = 26;
    public static final int T2_ANIME__GENERAL = 27;

    public static final int T2_SCI_TECH__HUMANITIES = 37;
    public static final int T2_SCI_TECH__GLOBAL = 39;
    public static final int T2_SCI_TECH__WILD_TECH = 40;
    public static final int T2_SCI_TECH__EXTRA = 108;

    public static final int T2_BANGUMI__END = 32;
    public static final int T2_BANGUMI__ON_AIR = 33;
    public static final int T2_BANGUMI__MOVIE_OVA = 94;

    public static final int T2_SCREEN__FILM = 23;
    public static final int T2_SCREEN__SERIALS = 15;
    public static final int T2_SCREEN__SERIALS_END = 34;
    public static final int T2_SCREEN__MICRO_FILM = 85;
    public static final int T2_SCREEN__SFX = 86;

    // ------------- Third Level Category ----------------//
    public static final int T3_MUSIC__MV__OP_ED = 54; // OP/ED
    public static final int T3_MUSIC__MV__EXTRA = 55;

    public static final int T3_MUSIC__VOCALOID__VOCALOID = 56;
    public static final int T3_MUSIC__VOCALOID__UTAU = 57;
    public static final int T3_MUSIC__VOCALOID__CHINESE = 58;

    public static final int T3_GAME__GAME__PV = 61;
    public static final int T3_GAME__GAME__EXTRA = 63;

    public static final int T3_GAME__PLAY__PC_GAME = 64;
    public static final int T3_GAME__PLAY__ONLINE_GAME = 65;
    public static final int T3_GAME__PLAY__TV_GAME = 66;
    public static final int T3_GAME__PLAY__EXTRA = 67;

    public static final int T3_GAME__SPORTS__MATCH = 68; // 赛事
    public static final int T3_GAME__SPORTS__COMMENTATION = 69; // 解说
    public static final int T3_GAME__SPORTS__EXTRA = 70; // 其他

    public static final int T3_ENTERTAINMENT__LIFE__SPORTS = 72;
    public static final int T3_ENTERTAINMENT__LIFE__SKETCH = 73;
    public static final int T3_ENTERTAINMENT__LIFE__EXTRA = 74;

    public static final int T3_ENTERTAINMENT__ANIMALS = 75;
    public static final int T3_ENTERTAINMENT__ANIMALS__CATS = 77;
    public static final int T3_ENTERTAINMENT__ANIMALS__DOGS = 78;
    public static final int T3_ENTERTAINMENT__ANIMALS__EXTRA = 79;

    public static final int T3_ENTERTAINMENT__FOOD__FOOD = 80;
    public static final int T3_ENTERTAINMENT__FOOD__COOK = 81;

    public static final int T3_ANIME__MAD_3D__DANCE = 43;
    public static final int T3_ANIME__MAD_3D__STORY = 44;
    public static final int T3_ANIME__MAD_3D__ORIG_MODEL = 45;
    public static final int T3_ANIME__MAD_3D__EXTRA = 46;

    public static final int T3_ANIME__ORIG__ANIME = 48;
    public static final int T3_ANIME__ORIG__DUBBING = 49;

    public static final int T3_ANIME__GENERAL__TOUHOU = 50;
    public static final int T3_ANIME__GENERAL__INFORMATION = 51;
    public static final int T3_ANIME__GENERAL__TALK = 52;
    public static final int T3_ANIME__GENERAL__EXTRA = 53;

    public static final int T3_SCI_TECH__GLOBAL__DIGITAL = 95; // 数码
    public static final int T3_SCI_TECH__GLOBAL__MILITARY = 96; // 军事
    public static final int T3_SCI_TECH__GLOBAL__SMARTPHONE = 97; // 手机平板
    public static final int T3_SCI_TECH__GLOBAL__EXTRA = 98; // 其他

    public static final int T3_SCI_TECH__HUMANITIES__BBC_DOCUMENTARY = 99;
    public static final int T3_SCI_TECH__HUMANITIES__DISCOVERY = 100;
    public static final int T3_SCI_TECH__HUMANITIES__NAT_GEO = 101;
    public static final int T3_SCI_TECH__HUMANITIES__NHK = 102;
    public static final int T3_SCI_TECH__HUMANITIES__TED_TALKS = 103;
    public static final int T3_SCI_TECH__HUMANITIES__OPEN_CLASS = 104;
    public static final int T3_SCI_TECH__HUMANITIES__TUTORIAL = 105;
    public static final int T3_SCI_TECH__HUMANITIES__EXTRA = 107;

    public static final int T3_SCREEN__FILM__PV = 82;
    public static final int T3_SCREEN__FILM__MOVIE = 83;

    public static final int T3_SCREEN__SERIALS__CHINESE = 110;
    public static final int T3_SCREEN__SERIALS__JAPANESE = 111;
    public static final int T3_SCREEN__SERIALS__AMERICAN = 112;
    public static final int T3_SCREEN__SERIALS__EXTRA = 113;

    public static final int T3_SCREEN__SERIALS_END__CHINESE = 87;
    public static final int T3_SCREEN__SERIALS_END__JAPANESE = 88;
    public static final int T3_SCREEN__SERIALS_END__AMERICAN = 89;
    public static final int T3_SCREEN__SERIALS_END__EXTRA = 90;

    public static final int T3_SCREEN__SFX__TOKUSATSU = 91;
    public static final int T3_SCREEN__SFX__PUPPETRY = 92;

    // 本地视频
    public static final int LOCAL_TID_TEST_VIDEO = -1002;
    /**
     * Like the id above, this negative id is never added to the tree. Lookups of it return null,
     * and getStringIdByTid falls back to tname_unknown.
     */
    public static final int LOCAL_TID_ADV_DANMAKU = -1001;

    /**
     * Builds the category tree on the first call and returns the cached root afterwards; being
     * static synchronized, concurrent first calls build it only once. The order of the addChild
     * calls sets the order of each node's visible children, which is the order registerTo visits
     * them in.
     */
    public static synchronized CategoryMeta getRootCategoryMeta() {
        if (sRootMeta != null) {
            return sRootMeta;
        }
        // Root: tid 0, parent T_NONE, level 0, no name resource, not visible, no drawable, needs
        // navigation. It is assigned before its children are added, and the method lock keeps
        // other threads from seeing it half filled.
        sRootMeta = new CategoryMeta(T_ROOT, T_NONE, T_LEVEL_ROOT, 0, false, 0, true);

        CategoryMeta t1Meta;
        CategoryMeta t2Meta;

        // 番剧
        t1Meta = sRootMeta.addChild(T1_BANGUMI, R.string.BiliT1_BANGUMI, true, R.drawable.ic_class_bangumi, true);
        // First-level entries use the five-argument addChild: visible, with a home-page drawable
        // and needNavigation true, at level 1. Children added through the two-argument form get
        // level 2, no drawable and needNavigation false.
        t1Meta.addChild(T2_BANGUMI__ON_AIR, R.string.BiliT2_BANGUMI__ON_AIR);
        t1Meta.addChild(T2_BANGUMI__END, R.string.BiliT2_BANGUMI__END);
        t1Meta.addChild(T2_BANGUMI__MOVIE_OVA, R.string.BiliT2_BANGUMI__MOVIE_OVA);

        // 电影
        t1Meta = sRootMeta.addChild(T1_SCREEN, R.string.BiliT1_SCREEN, true, R.drawable.ic_class_movie, true);
        // addChild returns the new node, so it is kept in t2Meta to hang level-3 entries beneath
        // it. The variable is reused for each second-level node in turn.
        t2Meta = t1Meta.addChild(T2_SCREEN__FILM, R.string.BiliT2_SCREEN__FILM);
        t2Meta.addChild(T3_SCREEN__FILM__PV, R.string.BiliT3_SCREEN__FILM__PV);
        t2Meta.addChild(T3_SCREEN__FILM__MOVIE, R.string.BiliT3_SCREEN__FILM__MOVIE);
        t2Meta = t1Meta.addChild(T2_SCREEN__SERIALS, R.string.BiliT2_SCREEN__SERIALS);
        t2Meta.addChild(T3_SCREEN__SERIALS__CHINESE, R.string.BiliT3_SCREEN__SERIALS__CHINESE);
        t2Meta.addChild(T3_SCREEN__SERIALS__JAPANESE, R.string.BiliT3_SCREEN__SERIALS__JAPANESE);
        t2Meta.addChild(T3_SCREEN__SERIALS__AMERICAN, R.string.BiliT3_SCREEN__SERIALS__AMERICAN);
        // Several third-level leaves share the BiliTx_EXTRA name, so different tids can map to the
        // same string.
        t2Meta.addChild(T3_SCREEN__SERIALS__EXTRA, R.string.BiliTx_EXTRA);
        t2Meta = t1Meta.addChild(T2_SCREEN__SERIALS_END, R.string.BiliT2_SCREEN__SERIALS_END);
        t2Meta.addChild(T3_SCREEN__SERIALS_END__CHINESE, R.string.BiliT3_SCREEN__SERIALS_END__CHINESE);
        t2Meta.addChild(T3_SCREEN__SERIALS_END__JAPANESE, R.string.BiliT3_SCREEN__SERIALS_END__JAPANESE);
        t2Meta.addChild(T3_SCREEN__SERIALS_END__AMERICAN, R.string.BiliT3_SCREEN__SERIALS_END__AMERICAN);
        t2Meta.addChild(T3_SCREEN__SERIALS_END__EXTRA, R.string.BiliTx_EXTRA);
        // A second-level node with no children of its own, so the returned node is not kept.
        t1Meta.addChild(T2_SCREEN__MICRO_FILM, R.string.BiliT2_SCREEN__MICRO_FILM);
        t2Meta = t1Meta.addChild(T2_SCREEN__SFX, R.string.BiliT2_SCREEN__SFX);
        t2Meta.addChild(T3_SCREEN__SFX__TOKUSATSU, R.string.BiliT3_SCREEN__SFX__TOKUSATSU);
        t2Meta.addChild(T3_SCREEN__SFX__PUPPETRY, R.string.BiliT3_SCREEN__SFX__PUPPETRY);

        // 动画
        t1Meta = sRootMeta.addChild(T1_ANIME, R.string.BiliT1_ANIME, true, R.drawable.ic_class_animation, true);
        t1Meta.addChild(T2_ANIME__MAD_AMV, R.string.BiliT2_ANIME__MAD_AMV);

        t2Meta = t1Meta.addChild(T2_ANIME__MMD_3D, R.string.BiliT2_ANIME__MMD_3D);
        // Passing false makes these hidden children: they go into the parent's hidden list, not
        // its visible child collections. registerTo still adds them to the flat table, so lookups
        // find them; for example, getParentAtLevel(43, 1) returns the anime node.
        t2Meta.addChild(T3_ANIME__MAD_3D__DANCE, R.string.BiliT3_ANIME__MAD_3D__DANCE, false);
        t2Meta.addChild(T3_ANIME__MAD_3D__STORY, R.string.BiliT3_ANIME__MAD_3D__STORY, false);
        t2Meta.addChild(T3_ANIME__MAD_3D__ORIG_MODEL, R.string.BiliT3_ANIME__MAD_3D__ORIG_MODEL, false);
        t2Meta.addChild(T3_ANIME__MAD_3D__EXTRA, R.string.BiliTx_EXTRA, false);

        t2Meta = t1Meta.addChild(T2_ANIME__ORIG, R.string.BiliT2_ANIME__ORIG);
        t2Meta.addChild(T3_ANIME__ORIG__ANIME, R.string.BiliT3_ANIME__ORIG__ANIME);
        t2Meta.addChild(T3_ANIME__ORIG__DUBBING, R.string.BiliT3_ANIME__ORIG__DUBBING);

        t1Meta.addChild(T2_ANIME__DIM2_KICHIKU, R.string.BiliT2_ANIME__DIM2_KICHIKU);

        t2Meta = t1Meta.addChild(T2_ANIME__GENERAL, R.string.BiliT2_ANIME__GENERAL);
        t2Meta.addChild(T3_ANIME__GENERAL__TOUHOU, R.string.BiliT3_ANIME__GENERAL__TOUHOU);
        t2Meta.addChild(T3_ANIME__GENERAL__INFORMATION, R.string.BiliT3_ANIME__GENERAL__INFORMATION);
        t2Meta.addChild(T3_ANIME__GENERAL__TALK, R.string.BiliT3_ANIME__GENERAL__TALK);
        t2Meta.addChild(T3_ANIME__GENERAL__EXTRA, R.string.BiliTx_EXTRA);

        // 娱乐
        t1Meta = sRootMeta.addChild(T1_ENTERTAINMENT, R.string.BiliT1_ENTERTAINMENT, true,
                R.drawable.ic_class_entertainment, true);

        t2Meta = t1Meta.addChild(T2_ENTERTAINMENT__LIFE, R.string.BiliT2_ENTERTAINMENT__LIFE);
        // These are hidden as well, so the life node's visible child list stays empty while all
        // three tids still resolve by lookup.
        t2Meta.addChild(T3_ENTERTAINMENT__LIFE__SPORTS, R.string.BiliT3_ENTERTAINMENT__LIFE__SPORTS, false);
        t2Meta.addChild(T3_ENTERTAINMENT__LIFE__SKETCH, R.string.BiliT3_ENTERTAINMENT__LIFE__SKETCH, false);
        t2Meta.addChild(T3_ENTERTAINMENT__LIFE__EXTRA, R.string.BiliTx_EXTRA, false);

        // This entry is added directly under the first-level node, so it sits at level 2 and its
        // three children at level 3, whatever its constant's prefix.
        t2Meta = t1Meta.addChild(T3_ENTERTAINMENT__ANIMALS, R.string.BiliT3_ENTERTAINMENT__ANIMALS);
        t2Meta.addChild(T3_ENTERTAINMENT__ANIMALS__CATS, R.string.BiliT3_ENTERTAINMENT__ANIMALS__CATS);
        t2Meta.addChild(T3_ENTERTAINMENT__ANIMALS__DOGS, R.string.BiliT3_ENTERTAINMENT__ANIMALS__DOGS);
        t2Meta.addChild(T3_ENTERTAINMENT__ANIMALS__EXTRA, R.string.BiliTx_EXTRA);

        t2Meta = t1Meta.addChild(T2_ENTERTAINMENT__FOOD, R.string.BiliT2_ENTERTAINMENT__FOOD);
        t2Meta.addChild(T3_ENTERTAINMENT__FOOD__FOOD, R.string.BiliT3_ENTERTAINMENT__FOOD__FOOD);
        t2Meta.addChild(T3_ENTERTAINMENT__FOOD__COOK, R.string.BiliT3_ENTERTAINMENT__FOOD__COOK);

        t1Meta.addChild(T2_ENTERTAINMENT__DIM3_KICHIKU, R.string.BiliT2_ENTERTAINMENT__DIM3_KICHIKU);
        t1Meta.addChild(T2_ENTERTAINMENT__TV_SHOW, R.string.BiliT2_ENTERTAINMENT__TV_SHOW);

        // 音乐
        t1Meta = sRootMeta.addChild(T1_MUSIC, R.string.BiliT1_MUSIC, true, R.drawable.ic_class_music, true);
        t2Meta = t1Meta.addChild(T2_MUSIC__MV, R.string.BiliT2_MUSIC__MV);
        t2Meta.addChild(T3_MUSIC__MV__OP_ED, R.string.BiliT3_MUSIC__MV__OP_ED);
        t2Meta.addChild(T3_MUSIC__MV__EXTRA, R.string.BiliTx_EXTRA);
        t2Meta = t1Meta.addChild(T2_MUSIC__VOCALOID, R.string.BiliT2_MUSIC__VOCALOID);
        t2Meta.addChild(T3_MUSIC__VOCALOID__VOCALOID, R.string.BiliT3_MUSIC__VOCALOID__VOCALOID);
        t2Meta.addChild(T3_MUSIC__VOCALOID__UTAU, R.string.BiliT3_MUSIC__VOCALOID__UTAU);
        t2Meta.addChild(T3_MUSIC__VOCALOID__CHINESE, R.string.BiliT3_MUSIC__VOCALOID__CHINESE);
        t1Meta.addChild(T2_MUSIC__COVER, R.string.BiliT2_MUSIC__COVER);
        t1Meta.addChild(T2_MUSIC__DANCE, R.string.BiliT2_MUSIC__DANCE);
        t1Meta.addChild(T2_MUSIC__INSTRUMENT, R.string.BiliT2_MUSIC__INSTRUMENT);
        t1Meta.addChild(T2_MUSIC__DIM3, R.string.BiliT2_MUSIC__DIM3);

        // 游戏
        t1Meta = sRootMeta.addChild(T1_GAME, R.string.BiliT1_GAME, true, R.drawable.ic_class_game, true);
        t2Meta = t1Meta.addChild(T2_GAME__GAME, R.string.BiliT2_GAME__GAME);
        t2Meta.addChild(T3_GAME__GAME__PV, R.string.BiliT3_GAME__GAME__PV);
        t2Meta.addChild(T3_GAME__GAME__EXTRA, R.string.BiliTx_EXTRA);

        t2Meta = t1Meta.addChild(T2_GAME__PLAY, R.string.BiliT2_GAME__PLAY);
        t2Meta.addChild(T3_GAME__PLAY__PC_GAME, R.string.BiliT3_GAME__PLAY__PC_GAME);
        t2Meta.addChild(T3_GAME__PLAY__ONLINE_GAME, R.string.BiliT3_GAME__PLAY__ONLINE_GAME);
        t2Meta.addChild(T3_GAME__PLAY__TV_GAME, R.string.BiliT3_GAME__PLAY__TV_GAME);
        t2Meta.addChild(T3_GAME__PLAY__EXTRA, R.string.BiliTx_EXTRA);

        t2Meta = t1Meta.addChild(T2_GAME__SPORTS, R.string.BiliT2_GAME__SPORTS);
        t2Meta.addChild(T3_GAME__SPORTS__MATCH, R.string.BiliT3_GAME__SPORTS__MATCH);
        t2Meta.addChild(T3_GAME__SPORTS__COMMENTATION, R.string.BiliT3_GAME__SPORTS__COMMENTATION);
        t2Meta.addChild(T3_GAME__SPORTS__EXTRA, R.string.BiliTx_EXTRA);

        t1Meta.addChild(T2_GAME__MUGEN, R.string.BiliT2_GAME__MUGEN);

        // 科技
        t1Meta = sRootMeta.addChild(T1_SCI_TECH, R.string.BiliT1_SCI_TECH, true, R.drawable.ic_class_science, true);
        t2Meta = t1Meta.addChild(T2_SCI_TECH__GLOBAL, R.string.BiliT2_SCI_TECH__GLOBAL);
        t2Meta.addChild(T3_SCI_TECH__GLOBAL__DIGITAL, R.string.BiliT3_SCI_TECH__GLOBAL__DIGITAL);
        t2Meta.addChild(T3_SCI_TECH__GLOBAL__MILITARY, R.string.BiliT3_SCI_TECH__GLOBAL__MILITARY);
        t2Meta.addChild(T3_SCI_TECH__GLOBAL__SMARTPHONE, R.string.BiliT3_SCI_TECH__GLOBAL__SMARTPHONE);
        t2Meta.addChild(T3_SCI_TECH__GLOBAL__EXTRA, R.string.BiliTx_EXTRA);

        t2Meta = t1Meta.addChild(T2_SCI_TECH__HUMANITIES, R.string.BiliT2_SCI_TECH__HUMANITIES);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__BBC_DOCUMENTARY,
                R.string.BiliT3_SCI_TECH__HUMANITIES__BBC_DOCUMENTARY);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__DISCOVERY, R.string.BiliT3_SCI_TECH__HUMANITIES__DISCOVERY);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__NAT_GEO, R.string.BiliT3_SCI_TECH__HUMANITIES__NAT_GEO);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__NHK, R.string.BiliT3_SCI_TECH__HUMANITIES__NHK);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__TED_TALKS, R.string.BiliT3_SCI_TECH__HUMANITIES__TED_TALKS);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__OPEN_CLASS, R.string.BiliT3_SCI_TECH__HUMANITIES__OPEN_CLASS);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__TUTORIAL, R.string.BiliT3_SCI_TECH__HUMANITIES__TUTORIAL);
        t2Meta.addChild(T3_SCI_TECH__HUMANITIES__EXTRA, R.string.BiliTx_EXTRA);

        t1Meta.addChild(T2_SCI_TECH__WILD_TECH, R.string.BiliT2_SCI_TECH__WILD_TECH);
        t1Meta.addChild(T2_SCI_TECH__EXTRA, R.string.BiliT2_SCI_TECH__EXTRA);

        return sRootMeta;
    }

    /**
     * Cached root of the tree. It is null until the first getRootCategoryMeta call and is only
     * read and written inside that synchronized method.
     */
    private static CategoryMeta sRootMeta;

    /**
     * Builds the tree and the table on first use, then returns null for any tid not added to the
     * tree. Hidden entries are found too.
     */
    public static CategoryMeta getCategoryMeta(int tid) {
        SparseArray<CategoryMeta> registery = getMetaRegistery();
        return registery.get(tid);
    }

    /**
     * Walks up from tid via mParentTid until it reaches a node whose level is at most the
     * requested one, then returns that node only if its level equals the request. Example: tid 56
     * with level 1 goes from 56 (level 3) to 30 (level 2) to 3 (level 1) and returns the music
     * node. Tid 3 with level 2 stops at once at level 1 and returns null, as does an unknown tid.
     */
    public static CategoryMeta getParentAtLevel(int tid, int level) {
        CategoryMeta meta = getCategoryMeta(tid);
        while (meta != null) {
            // Each parent is one level shallower, so once a node is at or above the requested
            // depth, no ancestor can match. Stopping here avoids walking on to the root.
            if (meta.mLevel <= level) {
                break;
            } else {
                // The root's parent is T_NONE, which is not in the table, so meta becomes null
                // there and the loop ends.
                meta = getCategoryMeta(meta.mParentTid);
            }
        }
        // Rejects a walk that started above the requested depth, such as a first-level tid asked
        // for level 2.
        if (meta != null && meta.mLevel == level) {
            return meta;
        }
        return null;
    }

    /**
     * Returns the node's name resource, or tname_unknown for an unregistered tid. For the root it
     * returns 0, since the root was built with no name.
     */
    public static int getStringIdByTid(int tid) {
        CategoryMeta meta = getCategoryMeta(tid);
        if (meta == null) {
            return R.string.tname_unknown;
        }
        return meta.mNameResId;
    }

    /**
     * Same fallback as getStringIdByTid, also used when the name resource is 0 (the root),
     * resolved through the given context.
     */
    public static String getStringByTid(Context context, int tid) {
        int resId = getStringIdByTid(tid);
        return context.getString(resId != 0 ? resId : R.string.tname_unknown);
    }

    /**
     * Flat tid-to-node table built from the whole tree; null until the first getMetaRegistery
     * call.
     */
    private static SparseArray<CategoryMeta> sMetaRegistery;

    /**
     * Shares the class lock with getRootCategoryMeta, so the nested call below reenters that lock
     * and the tree and the table are built together once. Callers receive the shared cached table
     * itself.
     */
    public static synchronized SparseArray<CategoryMeta> getMetaRegistery() {
        if (sMetaRegistery != null) {
            return sMetaRegistery;
        }
        sMetaRegistery = new SparseArray<CategoryMeta>();
        CategoryMeta rootCategory = getRootCategoryMeta();
        // Registration adds the root first, then each visible child depth first in insertion
        // order, then hidden children. A tid used twice anywhere in the tree fails registerTo's
        // check.
        rootCategory.registerTo(sMetaRegistery);
        return sMetaRegistery;
    }
}
