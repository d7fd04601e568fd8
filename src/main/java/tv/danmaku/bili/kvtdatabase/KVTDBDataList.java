/*
 * Holds the rows of one storage query in order and gives their keys, in that same order, as a new
 * list.
 */
package tv.danmaku.bili.kvtdatabase;

import java.util.ArrayList;
import java.util.List;

public class KVTDBDataList {
    public ArrayList<KVTDBData> mDataArray = new ArrayList<KVTDBData>();

    public List<String> getKeys() {
        List<String> keys = new ArrayList<String>();
        for (KVTDBData data : mDataArray) {
            keys.add(data.mKey);
        }
        return keys;
    }
}
