/*
 * Models one section of the promo feed as fastjson builds it from the server response: type and
 * param strings, title, style, an optional top banner group and live stats under "ext". The
 * contents list is left out of JSON in both directions, so other code must fill it with
 * VideoContent, IndexedContent or LiveContent items after parsing. Type and GoAction turn server
 * strings into enums and fall back to UNSUPPORTED for anything they cannot match. The has and get
 * helpers are also excluded from JSON so fastjson does not treat them as properties.
 */
package com.bilibili.api.promo;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

@Keep
public class BiliPromoV2 {
    public String type;
    public String param;
    public String title;
    public String style;
    public LiveStats ext;
    @JSONField(name = "banner")
    public BannerGroup topBanners;
    
    /**
     * Null right after parsing until assigned; getContentSize reports 0 in that case.
     */
    @JSONField(deserialize = false, serialize = false)
    public List<PromoContent> contents;

    public static class BannerGroup {
        @JSONField(name = "top")
        public List<BannerItem> list;
    }
    
    public static class BannerItem {
        public String title;
        public String uri;
        public String hash;
        public String image;
        public int id;
    
        @JSONField(name = "request_id")
        public String requestId;
        @JSONField(name = "src_id")
        public int srcId;
        @JSONField(name = "ad_cb")
        public String adCb;
        @JSONField(name = "click_url")
        public String clickUrl;
        @JSONField(name = "show_url")
        public String showUrl;
        @JSONField(name = "is_ad")
        public boolean isAd;
        @JSONField(name = "is_ad_loc")
        public boolean isAdLoc;
        @JSONField(name = "client_ip")
        public String clientIp;
        @JSONField(name = "creative_id")
        public long creativeId;
    }

    /**
     * Each constant's val is its lowercase name, for example "live" for LIVE, except VIDEO whose
     * val is "av".
     */
    public enum Type{
        RECOMMEND,
        BANGUMI,
        WEB,
        REGION,
        LIVE,
        TOPIC,
        VIDEO("av"),
        ACTIVITY,
        UNSUPPORTED;

        String val;
        Type(){
            val = this.name().toLowerCase();
        }

        Type(String val) {
            this.val = val;
        }
        
        /**
         * Matches on either val or the exact enum name: "av" and "VIDEO" both give VIDEO, while
         * "video" matches neither and gives UNSUPPORTED, as does any unknown string.
         */
        public static Type fromValue(String val){
            // Null and empty strings return UNSUPPORTED before the loop.
            if (TextUtils.isEmpty(val)) {
                return UNSUPPORTED;
            }
            try {
                for (Type type : Type.values()) {
                    if (type.val.equals(val) || type.name().equals(val)) {
                        return type;
                    }
                }
                return UNSUPPORTED;
            } catch (Exception e) {
                return UNSUPPORTED;
            }
        }
    }

    /**
     * The annotation keeps fastjson from reading or writing these helper methods as JSON fields.
     */
    @JSONField(deserialize = false,serialize = false)
    public boolean hasTitle(){
        return !TextUtils.isEmpty(title);
    }

    @JSONField(deserialize = false,serialize = false)
    public boolean hasBanner(){
        // True only with at least one banner; a missing group, missing list or empty list all give
        // false.
        return topBanners != null && topBanners.list != null && topBanners.list.size() > 0;
    }

    @JSONField(deserialize = false,serialize = false)
    public int getContentSize(){
        return contents == null ? 0 : contents.size();
    }

    /**
     * Subtypes of PromoContent share its link, cover and ad fields and add the counters or details
     * for their section.
     */
    public static class VideoContent extends PromoContent{
        public int play;
        public int danmaku;

    }

    public static class IndexedContent extends PromoContent{
        public Date mtime;
        public String index;
        public int finish;
    }

    public static class LiveContent extends PromoContent{
        public int finish;
        public int online;
        public String name;
        public String face;
        public String area;
        @JSONField(name = "area_id")
        public int areaId;

    }

    public static class PromoContent{
        public String param;
        public String title;
        public String uri;
        @JSONField(name = "goto")
        public String goTo;
        public String cover;
    
        @JSONField(name = "request_id")
        public String requestId;
        @JSONField(name = "src_id")
        public int srcId;
        @JSONField(name = "ad_cb")
        public String adCb;
        @JSONField(name = "click_url")
        public String clickUrl;
        @JSONField(name = "show_url")
        public String showUrl;
        @JSONField(name = "is_ad")
        public boolean isAd;
        @JSONField(name = "is_ad_loc")
        public boolean isAdLoc;
        @JSONField(name = "client_ip")
        public String clientIp;
        @JSONField(name = "creative_id")
        public long creativeId;

        /**
         * Excluded from JSON, so it stays 0 unless client code sets it.
         */
        @JSONField(deserialize = false, serialize = false)
        public int jumpFrom;
    }

    public enum GoAction{
        AV,
        BANGUMI,
        WEB,
        LIVE,

        UNSUPPORTED;

        /**
         * Uppercases the input before valueOf, so "av" gives AV and "live" gives LIVE. A null
         * input throws on toUpperCase and an unknown name throws from valueOf; both are caught and
         * return UNSUPPORTED.
         */
        public static GoAction fromString(String from){
            try {
                return GoAction.valueOf(from.toUpperCase());
            } catch (Exception e) {
                return UNSUPPORTED;
            }
        }
    }

    public static class LiveStats {
        @JSONField(name = "live_count")
        public int liveCount;
    }
}
