package tv.danmaku.bili.api;

import android.content.Context;

import tv.danmaku.bili.umeng.UMengVar;

/**
 * Videos that the lists must not show, as the online configuration names them.
 */
public class BiliAvidBlackList {
    public static boolean isAvidBlackedOut(Context context, int avid) {
        return UMengVar.getVar_BlackListAid(context).contains(avid);
    }
}
