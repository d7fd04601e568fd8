package bl;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.Segment;

/**
 * A segment of a play index to resolve through the user script's resolve_segment.
 */
public class SegmentLuaPlayParams {
    private final PlayIndex mPlayIndex;
    private final Segment mSegment;

    public SegmentLuaPlayParams(PlayIndex playIndex, Segment segment) {
        mPlayIndex = playIndex;
        mSegment = segment;
    }

    /** The script's request: {"play_index": ..., "segment": ...}. */
    public String getLuaParams() throws JSONException {
        JSONObject playIndex = new JSONObject();
        mPlayIndex.writeToJSONObject(playIndex);
        JSONObject segment = new JSONObject();
        mSegment.writeToJSONObject(segment);
        return new JSONObject().put("play_index", playIndex).put("segment", segment).toString();
    }
}
