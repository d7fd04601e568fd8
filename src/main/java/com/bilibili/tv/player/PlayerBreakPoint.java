/*
 * Keeps one video's resume point: the id, the part index and part count, and the playback position
 * and duration. It converts these to and from a JSON string with short keys for storage. The
 * static checks match the point against the requested id and reject the -1 and 0 defaults.
 */
package com.bilibili.tv.player;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayerBreakPoint {
    public int  mAvid = -1;
    public int  mVideoIndex = -1;
    public int  mVideoPageSize = 0;
    public long mVideoPosition = -1;
    public long mVideoDuration = -1;

    public PlayerBreakPoint(int avid) {
        mAvid = avid;
    }

    /**
     * Adds to the index check a non-negative position and duration, so a point with no saved time
     * still fails.
     */
    public static boolean isValidPoint(PlayerBreakPoint bpt, int avid) {
        return isValidIndex(bpt, avid) && bpt.mVideoPosition >= 0 && bpt.mVideoDuration >= 0;
    }

    public static boolean isValidIndex(PlayerBreakPoint bpt, int avid) {
        return bpt.mAvid == avid && bpt.mVideoIndex >= 0 && bpt.mVideoPageSize > 0;
    }

    public void setJSONDataFromDatabase(JSONObject jData) {
        // With a key missing, optInt gives 0 for "avid" and "psize", so a record without "psize"
        // fails isValidIndex.
        mAvid = jData.optInt("avid");
        mVideoPosition = jData.optLong("vpos", -1);
        mVideoDuration = jData.optLong("vdur", -1);
        mVideoIndex = jData.optInt("vindex", -1);
        mVideoPageSize = jData.optInt("psize");
    }

    public void setJSONDataFromDatabase(String data) throws JSONException {
        JSONTokener t = new JSONTokener(data);
        Object oRoot = t.nextValue();
        // A top-level array or scalar is rejected here before the cast, and no field has been
        // changed yet.
        if (!JSONObject.class.isInstance(oRoot))
            throw(new JSONException("failed to parse data"));
        final JSONObject jRoot = (JSONObject)oRoot;

        setJSONDataFromDatabase(jRoot);
    }

    public String getJSONDataForDatabase() throws JSONException {
        JSONObject jRoot = new JSONObject();
        jRoot.put("avid", mAvid);
        jRoot.put("vpos", mVideoPosition);
        jRoot.put("vdur", mVideoDuration);
        jRoot.put("vindex", mVideoIndex);
        jRoot.put("psize", mVideoPageSize);

        return jRoot.toString();
    }
}
