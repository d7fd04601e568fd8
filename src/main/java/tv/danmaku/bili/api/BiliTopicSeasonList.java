/*
 * A topic and its seasons parsed from the /sp response; callers can check the result with
 * isValidResult and order it with sort.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A topic with its seasons (the "season" list of the /sp response).
 */
public class BiliTopicSeasonList {
    public BiliTopicData mTopicData;
    public ArrayList<BiliTopicSeason> mList = new ArrayList<BiliTopicSeason>();

    public void setJSONDataFromSpApi(Context context, JSONObject jRoot) {
        mTopicData = new BiliTopicData();
        mTopicData.setJSONDataFromSpApi(jRoot);
        // Cleared first so a reused instance holds only the seasons of the latest reply.
        mList.clear();
        ArrayList<JSONObject> jSeasons = BiliApi.getBiliArray(jRoot, "season");
        if (jSeasons != null) {
            for (JSONObject jSeason : jSeasons) {
                BiliTopicSeason season = new BiliTopicSeason();
                season.setJSONDataFromSpApi(jSeason);
                mList.add(season);
            }
        }
    }

    public boolean isValidResult() {
        // A missing spid reads as 0 and so marks the result invalid.
        return mTopicData != null && mTopicData.mSpid > 0;
    }

    /**
     * The seasons by id; a topic with none gets the default season.
     */
    public void sort(Context context) {
        if (mList.isEmpty())
            mList.add(BiliTopicSeason.getDefaultSeason(context));
        Collections.sort(mList, new Comparator<BiliTopicSeason>() {
            @Override
            public int compare(BiliTopicSeason lhs, BiliTopicSeason rhs) {
                // Ascending by season id, compared rather than subtracted so large ids cannot
                // overflow; ids 3 and 1 give 1, placing 1 first.
                return lhs.mSeasonId < rhs.mSeasonId ? -1 : (lhs.mSeasonId == rhs.mSeasonId ? 0 : 1);
            }
        });
    }
}
