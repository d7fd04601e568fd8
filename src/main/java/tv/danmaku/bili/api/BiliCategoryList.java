/*
 * Index-page categories in order, each holding its own video list.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;

public class BiliCategoryList {
    public ArrayList<BiliCategory> mList = new ArrayList<BiliCategory>();
}
