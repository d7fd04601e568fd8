/*
 * Holds one community's details as parsed from JSON by fastjson, with each public field bound to a
 * JSON key through its annotation. isJoined and getRoleName turn the raw numeric codes for join
 * state and role into a boolean and a label, and toString prints most fields for logging.
 */
package com.bilibili.api.group.community;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BiliCommunityDetail implements Serializable {

    /**
     * Values expected in mJoinState; isJoined compares only against JOINSTATE_IN, so any other
     * code, including 0 when the key is absent, counts as not joined.
     */
    public static final int JOINSTATE_NOTIN      = 1;
    public static final int JOINSTATE_IN         = 2;

    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "avatar")
    public String mAvatar;
    @JSONField(name = "desc")
    public String mDesc;
    @JSONField(name = "post_count")
    public int mPostCount;
    @JSONField(name = "member_count")
    public int mMemberCount;
    @JSONField(name = "join_state")
    public int mJoinState;
    @JSONField(name = "community_url")
    public String mCommunityUrl; // 社区主页地址
    @JSONField(name = "community_bg_url")
    public String mCommunityBgUrl; // 社区大背景图
    @JSONField(name = "certification")
    public int mCertification;
    @JSONField(name = "user_status")
    public int mUserStatus;
    @JSONField(name = "admin_apply_id")
    public int mAdminApplyId;
    @JSONField(name = "appeal_id")
    public int mAppealId;
    @JSONField(name = "role_id")
    public int mRoleId; // 2:吧主, 3:小管理, 其他:普通人
    @JSONField(name = "member_nickname")
    public String mMemberNickname;
    @JSONField(name = "post_nickname")
    public String mPostNickname;
    @JSONField(name = "member_update")
    public int mMemberUpdate;

    public boolean isJoined() {
        return JOINSTATE_IN == mJoinState;
    }

    /**
     * Lists the fields by name for debugging; mRoleId and mMemberUpdate are not included in the
     * output.
     */
    @Override
    public String toString() {
        return "BiliCommunityDetail{" +
                "mName='" + mName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mPostCount=" + mPostCount +
                ", mMemberCount='" + mMemberCount + '\'' +
                ", mJoinState=" + mJoinState +
                ", mCommunityUrl='" + mCommunityUrl + '\'' +
                ", mCommunityBgUrl='" + mCommunityBgUrl + '\'' +
                ", mCertification=" + mCertification +
                ", mUserStatus=" + mUserStatus +
                ", mAdminApplyId='" + mAdminApplyId + '\'' +
                ", mAppealId='" + mAppealId + '\'' +
                ", mMemberNickname='" + mMemberNickname + '\'' +
                ", mPostNickname='" + mPostNickname + '\'' +
                '}';
    }

    /**
     * Maps mRoleId to a label by direct comparison: 2 gives boss, 3 gives leader, and every other
     * value, including the default 0, falls through to normal.
     */
    public String getRoleName() {
        String role = "normal";
        if (2 == this.mRoleId) {
            role = "boss"; // 吧主
        } else if (3 == this.mRoleId) {
            role = "leader"; // 小管理
        }

        return role;
    }

}
