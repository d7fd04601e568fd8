/*
 * Shared base for post, reply and reply-to-reply models, holding the author level, sex and
 * moderation status common to all three and parceling level, sex and mOnlyText. Most accessors
 * test the runtime type against BiliPostInfo, BiliPostReply and BiliPostInReply and read that
 * subclass's own field, so callers can handle any post kind the same way; an unrecognised subclass
 * gets 0, an empty string, false or null. Subclasses write their fields after calling
 * super.writeToParcel and read them after super(in), keeping one shared order.
 */
package com.bilibili.api.group.post;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

abstract public class BiliPostBase implements Parcelable {

    @JSONField(name = "level")
    public int mLevel;
    // 0 -> 未知, 1 -> 男, 2 -> 女
    @JSONField(name = "sex")
    public int mSex;
    @JSONField(name = "operate_status")
    public int mOperateStatus;

    public String mOnlyText;
    /**
     * Excluded from JSON in both directions and not parcelled, so it lives only in memory and is
     * null on any object freshly parsed or unparcelled.
     */
    @JSONField(serialize = false, deserialize = false)
    public CharSequence mSpannedContent;

    /**
     * Reads level, sex and plain text in the order writeToParcel wrote them; mOperateStatus is not
     * carried and comes back 0, which maps to NORMAL.
     */
    protected BiliPostBase(Parcel in) {
        mLevel = in.readInt();
        mSex = in.readInt();
        mOnlyText = in.readString();
    }

    protected BiliPostBase() {
    }

    /**
     * Codes other than 1 and 2, including the default 0, give the unknown label.
     */
    public String getSexText() {
        String sex;
        switch (this.mSex) {
            case 1:
                sex = "男";
                break;
            case 2:
                sex = "女";
                break;
            default:
                sex = "未知";
        }

        return sex;
    }

    enum OperateStatusType {
        // 0 -> 正常, 1 -> 禁言, 2 -> 封禁
        NORMAL(0),
        FORBIDDEN(1),
        BLOCK(2);

        int value;

        OperateStatusType(int presetValue) {
            value = presetValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds a key unique across the three post kinds by putting a type tag in the upper 32 bits
     * and the id in the lower bits: tag 1 for posts, 2 for replies, 3 for replies to replies. For
     * example reply id 7 gives 2 << 32 | 7 = 8589934599. Any other subclass gets 0.
     */
    public long getPostKey() {
        if (this instanceof BiliPostInfo) {
            BiliPostInfo info = (BiliPostInfo) this;
            return (long) 0x01 << 32 | info.mPostId;
        }
        if (this instanceof BiliPostReply) {
            BiliPostReply reply = (BiliPostReply) this;
            return (long) 0x02 << 32 | reply.mReplyId;
        }
        if (this instanceof BiliPostInReply) {
            BiliPostInReply inReply = (BiliPostInReply) this;
            return (long) 0x03 << 32 | inReply.mInReplyId;
        }

        return 0;
    }

    /**
     * Returns the id of the object itself, unlike getPostId, which returns the id of the post it
     * belongs to.
     */
    public int getId() {
        if (this instanceof BiliPostInfo) return ((BiliPostInfo) (this)).mPostId;
        if (this instanceof BiliPostReply) return ((BiliPostReply) (this)).mReplyId;
        if (this instanceof BiliPostInReply) return ((BiliPostInReply) (this)).mInReplyId;
        return 0;
    }

    public int getPostId() {
        if (this instanceof BiliPostInfo) return ((BiliPostInfo) (this)).mPostId;
        if (this instanceof BiliPostReply) return ((BiliPostReply) (this)).mPostId;
        if (this instanceof BiliPostInReply) return ((BiliPostInReply) (this)).mPostId;
        return 0;
    }

    public int getCommunityId() {
        if (this instanceof BiliPostInfo) return ((BiliPostInfo) (this)).mCommunityId;
        if (this instanceof BiliPostReply) return ((BiliPostReply) (this)).mCommunityId;
        if (this instanceof BiliPostInReply) return ((BiliPostInReply) (this)).mCommunityId;
        return 0;
    }

    /**
     * A top-level post has no reply id, so 0 is returned for it.
     */
    public int getReplyId() {
        if (this instanceof BiliPostInfo) return 0;
        if (this instanceof BiliPostReply) return ((BiliPostReply) (this)).mReplyId;
        if (this instanceof BiliPostInReply) return ((BiliPostInReply) (this)).mReplyId;
        return 0;
    }

    public int getInReplyId() {
        if (this instanceof BiliPostInfo) return 0;
        if (this instanceof BiliPostReply) return 0;
        if (this instanceof BiliPostInReply) return ((BiliPostInReply) (this)).mInReplyId;
        return 0;
    }

    /**
     * Joins two fields with no separator: body then title for a post, and text then timestamp for
     * replies, so a reply reading hi with time 1500 yields hi1500.
     */
    public String getContent() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mContent + ((BiliPostInfo) this).mTitle;
        }
        if (this instanceof BiliPostReply) {
            return ((BiliPostReply) this).mReplyContext + ((BiliPostReply) this).mReplyTime;
        }
        if (this instanceof BiliPostInReply) {
            return ((BiliPostInReply) this).mReplyContext + ((BiliPostInReply) this).mReplyTime;
        }

        return "";
    }

    public String getAuthorName() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mAuthorName;
        }
        if (this instanceof BiliPostReply) {
            return ((BiliPostReply) this).mUserName;
        }
        if (this instanceof BiliPostInReply) {
            return ((BiliPostInReply) this).mUserName;
        }

        return "";
    }

    public int getAuthorMid() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mAuthorMid;
        }
        if (this instanceof BiliPostReply) {
            return ((BiliPostReply) this).mMid;
        }
        if (this instanceof BiliPostInReply) {
            return ((BiliPostInReply) this).mMid;
        }

        return 0;
    }

    /**
     * Pinned and collected flags exist only on BiliPostInfo; other kinds always report false, and
     * the matching setters do nothing for them.
     */
    public boolean isTop() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).isTop;
        }
        return false;
    }

    public boolean isCollected() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).isCollected;
        }
        return false;
    }

    public void setCollected(boolean isCollected) {
        if (this instanceof BiliPostInfo) {
            ((BiliPostInfo) this).isCollected = isCollected;
        }
    }

    public void setTop(boolean isTop) {
        if (this instanceof BiliPostInfo) {
            ((BiliPostInfo) this).isTop = isTop;
        }
    }

    public String getTitle() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mTitle;
        }

        return "";
    }

    /**
     * Preview for posts: null or empty text gives an empty string, and text longer than 20
     * characters is cut to its first 20 plus three dots, so 25 characters become 23.
     */
    public String getShortText() {
        if (this instanceof BiliPostInfo) {
            BiliPostInfo info = (BiliPostInfo) this;
            if (TextUtils.isEmpty(info.mOnlyText)) {
                return "";
            }

            return info.mOnlyText.length() > 20? info.mOnlyText.substring(0, 20) + "...":info.mOnlyText;
        }

        return "";
    }

    public String getPostUrl() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mPostUrl;
        }

        return "";
    }

    /**
     * Returns an empty string when the list is null or empty, otherwise the first image's URL.
     */
    public String getFirstImageUrl() {
        if (this instanceof BiliPostInfo) {
            List<BiliPostImage> imageList = ((BiliPostInfo) this).mImageList;
            if (null == imageList || 0 == imageList.size()) {
                return "";
            }

            return imageList.get(0).mUrl;
        }

        return "";
    }

    /**
     * Replies to replies have no image field here and get null, not an empty list.
     */
    public List<BiliPostImage> getImageList() {
        if (this instanceof BiliPostInfo) {
            return ((BiliPostInfo) this).mImageList;
        }
        if (this instanceof BiliPostReply) {
            return ((BiliPostReply) this).mReplyImageList;
        }

        return null;
    }

    /**
     * Maps the numeric code to the enum; 0 and 1 keep their meaning, while 2 and every unknown
     * code become BLOCK.
     */
    public OperateStatusType getOperateStatusType() {
        OperateStatusType type;

        switch (this.mOperateStatus) {
            case 0:  type = OperateStatusType.NORMAL;    break;
            case 1:  type = OperateStatusType.FORBIDDEN; break;
            case 2:  type = OperateStatusType.BLOCK;     break;
            default: type = OperateStatusType.BLOCK;     break;
        }

        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLevel);
        dest.writeInt(mSex);
        dest.writeString(mOnlyText);
    }

    /**
     * Object.clone succeeds only when the runtime class implements Cloneable, as BiliPostInReply
     * does; otherwise the CloneNotSupportedException is caught and null is returned. The copy is
     * shallow, so lists and strings are shared.
     */
    @Override
    public Object clone() {
        BiliPostBase post = null;
        try {
            post = (BiliPostBase) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return post;
    }
}
