/*
 * Holds one feedback post and, recursively, its replies, filled from a feedback API object by
 * setJSONDataFromFeedbackApi. Text fields pass through BiliApi.UnescapeXML.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BiliFeedback {

    public int        mMid;
    public String     mNick;
    public String     mMsg;
    public int        mFloor;
    public String     mFace;
    public List<BiliFeedback> mReply;

    private static final String FIELD_AD_CHECK           = "ad_check";
    private static final String FIELD_MID                = "mid";
    private static final String FIELD_LV                 = "lv";
    private static final String FIELD_MSG                = "msg";
    private static final String FIELD_FACE               = "face";
    private static final String FIELD_NICK               = "nick";
    private static final String FIELD_REPLY_COUNT        = "reply_count";
    private static final String FIELD_REPLY              = "reply";
    private static final String FIELD_FBID               = "fbid";
    @SuppressWarnings("unused")
    private static final String FIELD_RANK               = "rank";

    public void setJSONDataFromFeedbackApi(JSONObject jData) {
        mMid       = jData.optInt(FIELD_MID);
        mFloor     = jData.optInt(FIELD_LV);
        mMsg       = BiliApi.UnescapeXML(jData.optString(FIELD_MSG));
        mFace      = BiliApi.UnescapeXML(jData.optString(FIELD_FACE));
        mNick      = BiliApi.UnescapeXML(jData.optString(FIELD_NICK));

        // reply_count drives the loop, reading keys "0" up to count minus one from the reply
        // object. A count of 3 looks up "0", "1" and "2", and missing entries are skipped. With a
        // zero count or no reply object, mReply stays null rather than empty.
        int count = jData.optInt(FIELD_REPLY_COUNT, 0);
        JSONObject jReply = jData.optJSONObject(FIELD_REPLY);
        if (count != 0 && jReply != null) {
            mReply = new ArrayList<BiliFeedback>(count);
            JSONObject jobj;
            for (int i = 0; i < count; i++) {
                jobj = jReply.optJSONObject(String.valueOf(i));
                if (jobj != null) {
                    BiliFeedback reply = new BiliFeedback();
                    // Each reply is parsed by this same method, so nested replies fill their own
                    // mReply lists.
                    reply.setJSONDataFromFeedbackApi(jobj);
                    mReply.add(reply);
                }
            }
        }

    }
}
