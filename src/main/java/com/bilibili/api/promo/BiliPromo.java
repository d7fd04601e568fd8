/*
 * Base for promotion entries read from JSON: common fields, plus one subclass per kind adding that
 * kind's fields. The nested Type enum ties each kind name to its subclass. parse matches the type
 * string to a constant ignoring case, and toPromo converts a JSON object into that subclass
 * through fastjson. A null or unmatched name gives Unsupported, which adds no fields. NewBanner
 * has no Type constant, so parse never selects it.
 */
package com.bilibili.api.promo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public abstract class BiliPromo implements Serializable {

    @JSONField(name = "title")
    public String mTitle;

    @JSONField(name = "imageurl")
    public String mImage;

    @JSONField(name = "width")
    public int mWidth;

    @JSONField(name = "height")
    public int mHeight;

    @JSONField(name = "remark")
    public String mRemark;

    @JSONField(name = "style")
    public String mStyle;

    @JSONField(name = "type")
    public String mType;

    /**
     * Cached ratio, excluded from JSON in both directions and filled in lazily by getHeightRatio.
     */
    @JSONField(deserialize = false, serialize = false)
    private double mHeightRatio;

    @JSONField(deserialize = false, serialize = false)
    public final double getHeightRatio() {
        // 0.0 means not computed yet. With width 640 and height 200 the first call stores 0.3125.
        // If either size is zero or negative, nothing is stored and every call returns 0.0.
        if (mHeightRatio == 0.0 && mWidth > 0 && mHeight > 0) {
            mHeightRatio = (double) mHeight / (double) mWidth;
        }
        return mHeightRatio;
    }

    /**
     * Hashes title, image and type, with null fields counting as 0; the base class keeps
     * Object.equals.
     */
    @Override
    public int hashCode() {
        int result = (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    /**
     * Refers to the nested BiliPromo.Type, not BiliIndex.Type.
     */
    public static Type parseType(String type) {
        return Type.parse(type);
    }

    public static class NewBanner extends BiliPromo {

        public int mWeight;

        public String mValue;

        /**
         * Two banners are equal when type and value match; TextUtils.equals treats two nulls as
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            NewBanner newBanner = (NewBanner) o;

            return TextUtils.equals(mType, newBanner.mType)
                    && TextUtils.equals(mValue, newBanner.mValue);
        }

        /**
         * Uses the same two fields as equals, so equal banners hash alike.
         */
        @Override
        public int hashCode() {
            int result = (mType != null ? mType.hashCode() : 0);
            result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
            return result;
        }
    }

    public static class WebLink extends BiliPromo {
        @JSONField(name = "weburl")
        public String mUrl;
    }

    public static class BiliLink extends BiliPromo {
        @JSONField(name = "link")
        public String mLink;
    }

    public static class Bangumi extends BiliPromo {
        @JSONField(name = "spname")
        public String mSpName;
        @JSONField(name = "spid")
        public int mSpId;
        @JSONField(name = "endepcount")
        public String mEndEP;
    }

    public static class Video extends BiliPromo {
        @JSONField(name = "avid")
        public int mAvid;
    }

    public static class Game extends BiliPromo implements Serializable {
        @JSONField(name = "icon")
        public String mApkIcon;

        @JSONField(name = "description")
        public String mDesc;

        @JSONField(name = "producer")
        public String mProducer;

        @JSONField(name = "weblink")
        public String mWebLink;

        @JSONField(name = "apksize")
        public long mApkSize;

        @JSONField(name = "apkurl")
        public String mApkUrl;

        @JSONField(name = "apkpkg")
        public String mApkPkgName;

        @JSONField(name = "apkverkey")
        public String mApkVerKey;

    }

    public static class Live extends BiliPromo {
        @JSONField(name = "roomid")
        public String mRoomId;
    }

    public static class Unsupported extends BiliPromo {

    }

    /**
     * Constant names are matched against the JSON type string, not the class names: "apk" selects
     * Apk, which builds a Game, and "bilivideo" builds a Video.
     */
    public enum Type {

        Bangumi(Bangumi.class),
        WebLink(WebLink.class),
        BiliVideo(Video.class),
        Apk(Game.class),
        Live(Live.class),
        BiliLink(BiliLink.class),
        Unsupported(com.bilibili.api.promo.BiliPromo.Unsupported.class);

        private Type(Class<? extends BiliPromo> impl) {
            cls = impl;
        }

        /**
         * Converts through fastjson into the subclass stored by the constructor.
         */
        public BiliPromo toPromo(JSONObject jsonObject) {
            return JSON.toJavaObject(jsonObject, cls);
        }

        private Class<? extends BiliPromo> cls;

        /**
         * Linear scan over the constants; the first case-insensitive match wins, and null skips
         * the scan and returns Unsupported.
         */
        public static BiliPromo.Type parse(String promoType) {
            Type result = Unsupported;
            if (promoType != null) {
                for (Type type : Type.values()) {
                    if (type.name().equalsIgnoreCase(promoType)) {
                        result = type;
                        break;
                    }
                }
            }
            return result;
        }
    }
}
