/*
 * One promo list at a given version, with its promos.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;

public class BiliPromoList {
    public int mVersion;
    public ArrayList<BiliPromo> mList = new ArrayList<BiliPromo>();
}
