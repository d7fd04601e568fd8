package tv.danmaku.bili.api;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The promo version index: one entry per list type, keyed by the type's name in lower case.
 */
public class BiliPromoVerIndex {
    private final HashMap<BiliPromoVer.Type, BiliPromoVer> mVers = new HashMap<BiliPromoVer.Type, BiliPromoVer>();

    public void setJSONDataFromPromoVerApi(JSONObject jRoot) {
        mVers.clear();
        for (BiliPromoVer.Type type : BiliPromoVer.Type.values()) {
            JSONObject jVer = jRoot.optJSONObject(type.name().toLowerCase(Locale.US));
            if (jVer != null) {
                BiliPromoVer ver = new BiliPromoVer();
                ver.setJSONDataFromPromoVerApi(type, jVer);
                mVers.put(type, ver);
            }
        }
    }

    /**
     * Null when the index has no entry for the type.
     */
    public BiliPromoVer getPromoVer(BiliPromoVer.Type type) {
        return mVers.get(type);
    }
}
