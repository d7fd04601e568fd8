/*
 * Models one index section read by fastjson: a type string, an optional head and a list of items.
 * Head and items keep style and goto as raw strings. Their getters turn these into enums on each
 * call, through parse methods that map unknown names to UNSUPPORTED. IndexItem also works out its
 * display aspect ratio from its style and size.
 */
package com.bilibili.api.promo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BiliIndex {

    @JSONField(name = "type")
    public String mType;

    @JSONField(name = "head")
    public IndexHead mHead;

    @JSONField(name = "body")
    public List<IndexItem> mContent;

    /**
     * False when there is no head or its title is null or empty; hasGoAction below follows the
     * same rule for goto.
     */
    public boolean hasTitle() {
        return mHead != null && !TextUtils.isEmpty(mHead.title);
    }

    public boolean hasGoAction() {
        return mHead != null && !TextUtils.isEmpty(mHead.go);
    }

    /**
     * Wrapper for a reply whose items sit under a "result" key.
     */
    public static class IndexResult {
        public List<IndexItem> result;
    }

    public static class IndexHead {
        public String title;
        public String cover;
        public int count;
        public String param;

        @JSONField(name = "style")
        public String style;

        @JSONField(name = "goto")
        public String go;

        /**
         * Parses on every call rather than caching; a null style makes Style.parse throw
         * NullPointerException.
         */
        public Style getStyle() {
            return Style.parse(style);
        }

        public GoAction getGoAction() {
            return GoAction.parse(go);
        }
    }

    public static class IndexItem {
        @JSONField(name = "goto")
        public String go;
        public String title;
        public String cover;
        public String small_cover;
        public String cover_desc;
        public int width;
        public int height;
        public String param;
        public String style;
        public String play;
        public String danmaku;
        public String up;
        public String online;
        public String desc1;
        public String desc2;
        public String badge1;
        public String badge2;
        public String badge_bg;
        public String last_ep;
        public String badge_color;
        public String up_face;

        /**
         * Height over width for GM_AV cards: 80/128 = 0.625.
         */
        static final float ASPECT_RATIO_AV = 80.f / 128.f;

        /**
         * GM_AV always gives 0.625 whatever the size. Any other style uses height/width in double
         * arithmetic, e.g. 200/320 = 0.625. Width 0 gives Infinity, or NaN if height is also 0,
         * not an exception.
         */
        public double getAspectRatio() {
            Style style = Style.parse(this.style);
            double aspectRatio;
            if (style == Style.GM_AV) {
                aspectRatio = ASPECT_RATIO_AV;
            } else {
                aspectRatio = ((double) height) / width;
            }
            return aspectRatio;
        }

        public GoAction getGoAction() {
            return GoAction.parse(go);
        }

    }

    public enum Style {
        HEADLINE,
        GS_BANGUMI,
        GS_ACT,
        GM_AV,
        GM_NORMAL,
        GM_LIVE,
        GM_PIC,
        GL_BASIC,
        GL_TOPIC,
        GL_NORMAL,
        GL_AV,
        GL_BANGUMI,
        GL_LIVE,
        GL_PIC,
        LI_NORMAL,
        UNSUPPORTED;


        /**
         * Upper-cases the input, so "gm_av" becomes GM_AV, and maps unknown names to UNSUPPORTED.
         * A null string is not caught: toUpperCase throws NullPointerException.
         */
        public static Style parse(String style) {
            Style value;
            try {
                value = valueOf(style.toUpperCase());
            } catch (IllegalArgumentException ignore) {
                value = UNSUPPORTED;
            }
            return value;
        }
    }

    public enum GoAction {
        AV,
        BANGUMI_LIST,
        SP,
        SUBAREA,
        WEBLINK,
        LIVE,
        UNSUPPORTED;

        /**
         * Same rule as Style.parse: case-insensitive, unknown names become UNSUPPORTED, and null
         * throws NullPointerException.
         */
        public static GoAction parse(String go) {
            GoAction value;
            try {
                value = valueOf(go.toUpperCase());
            } catch (IllegalArgumentException ignore) {
                value = UNSUPPORTED;
            }
            return value;
        }
    }

    public enum Type {
        RECOMMEND,
        BANGUMI_2,
        WEBLINK,
        REGION,
        BANGUMI_3,
        LIVE,
        ACTIVITY,
        UNSUPPORTED;

        /**
         * Unlike Style and GoAction, this checks for null or empty first, so both give UNSUPPORTED
         * instead of throwing.
         */
        public static Type parse(String type) {
            Type value;
            if (TextUtils.isEmpty(type)) {
                value = UNSUPPORTED;
            } else {
                try {
                    value = valueOf(type.toUpperCase());
                } catch (IllegalArgumentException ignore) {// unsupported Type
                    value = UNSUPPORTED;
                }
            }
            return value;
        }
    }
}
