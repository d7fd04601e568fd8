package com.bilibili.api;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.HtmlImageGetter;
import com.bilibili.SpanUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiliNotification {

    /**
     * URLSpan subclass added by linkify, which lets getEscapedTitle find the title's link spans by
     * type; click handling is inherited unchanged.
     */
    public static class UrlSpan extends URLSpan {
        /**
         * Defaults to false, so new spans leave the paint untouched and the link text draws like
         * the surrounding text.
         */
        private boolean drawStateEnabled = false;
        public UrlSpan(String url) {
            super(url);
        }

        public void setDrawStateEnabled(boolean enabled) {
            drawStateEnabled = enabled;
        }

        // The default link styling is only applied when enabled
        @Override
        public void updateDrawState(TextPaint ds) {
            if (drawStateEnabled) {
                super.updateDrawState(ds);
            }

        }
    }

    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "cursor")
    public String mCursor;
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "content")
    public String mContent;
    @JSONField(name = "publisher")
    public BiliUser mPublisher = BiliUser.NULL;
    @JSONField(name = "time_at")
    public String mTime;
    /**
     * Excluded from JSON in both directions; filled lazily by getEscapedContent.
     */
    @JSONField(serialize = false, deserialize = false)
    public CharSequence mEscapedContent;
    @JSONField(serialize = false, deserialize = false)
    public CharSequence mEscapedTitle;
    /**
     * Excluded from JSON; set as a side effect of getEscapedTitle.
     */
    @JSONField(serialize = false, deserialize = false)
    public Uri mUri;
    @JSONField(name = "ext_info")
    public JSONObject mExtInfo;

    public CharSequence getEscapedTitle() {
        if (mEscapedTitle == null) {
            mEscapedTitle = mTitle == null ? "" : LinkFormatter.linkify(mTitle);
        }
        if (mUri == null) {
            // When ext_info exists but has no client_native, mUri stays null and the title's spans
            // are not consulted; this check reruns on each call while mUri is null.
            if (mExtInfo != null) {
                final JSONObject clientNativeObject = mExtInfo.getJSONObject("client_native");
                if (clientNativeObject != null) {
                    mUri = Uri.parse(clientNativeObject.getString("uri"));
                }
            } else {
                // A title without link markup carries no UrlSpan, so mUri stays null.
                UrlSpan[] spans = SpanUtils.getSpans(mEscapedTitle, UrlSpan.class);
                if (spans.length > 0) {
                    mUri = Uri.parse(spans[0].getURL());
                }
            }
        }
        return mEscapedTitle;
    }

    /**
     * The html flag only matters on the first call with non-null mContent; after that the cached
     * text is returned whatever the flag says.
     */
    public CharSequence getEscapedContent(boolean html) {
        if (mEscapedContent == null) {
            if (mContent == null) {
                mEscapedContent = "";
            } else {
                mEscapedContent = html ? LinkFormatter.linkifyHtml(mContent) : LinkFormatter.linkify(mContent);
            }
        }
        return mEscapedContent;
    }

    @Override
    public String toString() {
        return "BiliNotification{" + mId + " - " + mTitle + "}";
    }

    public static class LinkFormatter {
        /**
         * One static instance is shared, so getTransparentDrawable returns the same object to
         * every caller.
         */
        private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

        LinkFormatter() {
        }

        public static Drawable getTransparentDrawable() {
            return TRANSPARENT_DRAWABLE;
        }

        public static CharSequence linkify(String url) {
            final Matcher m = LINK_PATTERN.matcher(url);
            if (m.find()) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                int index = 0;
                while (true) {
                    String title = new String(m.group(1));
                    String realUrl = new String(m.group(2));
                    int start = m.start();
                    int end = m.end();
                    // index is the end of the previous match, or 0 at first, so this copies the
                    // plain text between matches; back-to-back matches copy nothing.
                    if (index < start) {
                        spannableStringBuilder.append(url.substring(index, start));
                    }
                    final Matcher matcher = VIDEO_PATTERN.matcher(realUrl);
                    if (matcher.find()) {
                        realUrl = "bilibili://video/" + matcher.group(1);
                    }
                    // Offsets come from the builder, not the source, because earlier markup
                    // shrinks to its title and the two no longer line up.
                    int startIndex = spannableStringBuilder.length();
                    spannableStringBuilder.append(title);
                    spannableStringBuilder.setSpan(new UrlSpan(realUrl), startIndex, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Moves to the next match; after the last one the remaining tail is appended
                    // and the builder returned.
                    if (!m.find()) {
                        spannableStringBuilder.append(url.substring(end, url.length()));
                        return spannableStringBuilder;
                    }
                    index = end;
                }
            }
            return url;
        }

        /**
         * Rewrites the markup into anchor tags and parses everything as HTML, so other HTML in the
         * content is interpreted too; images go to HtmlImageGetter and no tag handler is supplied.
         */
        public static Spanned linkifyHtml(@NonNull String url) {
            final Matcher m = LINK_PATTERN.matcher(url);
            if (m.find()) {
                // replaceAll resets the matcher and rewrites every match, so #{Go}{"u"} becomes <a
                // href="u">Go</a>.
                url = m.replaceAll("<a href=\"$2\">$1</a>");
            }
            return Html.fromHtml(url, new HtmlImageGetter(), null);
        }
    }

    // Matches link markup of the form #{title}{"url"}
    static final Pattern LINK_PATTERN = Pattern.compile("#\\{([^\\{\\}]+)\\}\\{\"([^\\{\\}]+)\"\\}");
    /**
     * Captures the digits after /av; only linkify uses it, linkifyHtml keeps links as written.
     */
    static final Pattern VIDEO_PATTERN = Pattern.compile("/av(\\d+)");
}
