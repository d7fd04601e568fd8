/*
 * Reads vod_index.vod_list from a media resource result, sorts its play indexes by the sum of
 * their segments' byte counts, largest first, and writes the sorted array back into the same
 * vod_index object.
 */
package bl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders a resolved media resource's JSON: the play indexes of its vod_index from the largest
 * (the most bytes over its segments, the highest quality) to the smallest.
 */
public class PlayJsonSorter {
    public static void sortResultJson(JSONObject result) throws JSONException {
        JSONObject vodIndex = result.optJSONObject("vod_index");
        JSONArray vodList = vodIndex == null ? null : vodIndex.optJSONArray("vod_list");
        if (vodList == null) {
            // A result without vod_index or vod_list is left as it is.
            return;
        }
        List<JSONObject> indexes = new ArrayList<JSONObject>();
        for (int i = 0; i < vodList.length(); i++) {
            indexes.add(vodList.getJSONObject(i));
        }
        Collections.sort(indexes, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // The arguments are swapped to sort in descending order, so totals of 300 and 500
                // put the 500 index first. Collections.sort is stable, so indexes with equal
                // totals keep their order.
                return Long.compare(bytes(b), bytes(a));
            }
        });
        vodIndex.put("vod_list", new JSONArray(indexes));
    }

    private static long bytes(JSONObject playIndex) {
        JSONArray segments = playIndex.optJSONArray("segment_list");
        long total = 0;
        for (int i = 0; segments != null && i < segments.length(); i++) {
            JSONObject segment = segments.optJSONObject(i);
            // A missing segment_list, a non-object entry and an absent bytes field each count as
            // 0.
            total += segment == null ? 0 : segment.optLong("bytes");
        }
        return total;
    }
}
