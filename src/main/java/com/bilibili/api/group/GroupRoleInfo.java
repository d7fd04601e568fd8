/*
 * Holds the current user's standing in one community as read from the role endpoint: the numeric
 * role_id, user_status and join_state are turned into Role and Status enums and boolean checks,
 * while isFake stays out of JSON but still takes part in equals and hashCode.
 */
package com.bilibili.api.group;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupRoleInfo {
    public enum Status {
        NORMAL, BANNED, BLACK
    }

    /**
     * Levels come from declaration order, SUPER=1 through VISITOR=5, so reordering or inserting
     * constants changes which role_id maps to which role.
     */
    public enum Role {

        SUPER, LEADER, SUB_LEADER, MEMBER, VISITOR;

        public int getLevel() {
            return ordinal() + 1;
        }
    }

    public enum FakeStatus {
        NORMAL, FAKE, TEMP
    }

    @JSONField(name = "community_id")
    public int mCommunityId;
    @JSONField(name = "role_id")
    public int mRoleId;
    @JSONField(name = "user_status")
    public int mUserStatus;
    /**
     * 1代表未进入社区 2代表进入社区
     */
    @JSONField(name = "join_state")
    public int mJoinStatus;
    /**
     * Excluded from JSON in both directions, so it is set only through the constructors or by
     * direct assignment.
     */
    @JSONField(serialize = false, deserialize = false)
    public FakeStatus isFake = FakeStatus.NORMAL;

    public GroupRoleInfo() {
    }

    public GroupRoleInfo(int communityId, int roleId, int userStatus, int joinStatus, FakeStatus isFake) {
        this.mCommunityId = communityId;
        this.mRoleId = roleId;
        this.mUserStatus = userStatus;
        this.mJoinStatus = joinStatus;
        this.isFake = isFake;
    }

    /**
     * Defaults the join state to 1, which the field comment defines as not joined.
     */
    public GroupRoleInfo(int communityId, int roleId, int status, FakeStatus isFake) {
        this(communityId, roleId, status, 1, isFake);
    }

    /**
     * Any role_id outside 1 to 4, such as 0 or 9, falls through to VISITOR.
     */
    public Role getRole() {
        Role role;
        if (mRoleId == Role.SUPER.getLevel()) {
            role = Role.SUPER;
        } else if (mRoleId == Role.LEADER.getLevel()) {
            role = Role.LEADER;
        } else if (mRoleId == Role.SUB_LEADER.getLevel()) {
            role = Role.SUB_LEADER;
        } else if (mRoleId == Role.MEMBER.getLevel()) {
            role = Role.MEMBER;
        } else {
            role = Role.VISITOR;
        }
        return role;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setJoinStatus(int mJoinStatus) {
        this.mJoinStatus = mJoinStatus;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isJoined() {
        return this.mJoinStatus == 2;
    }

    /**
     * Only 0 is normal and only 1 is banned; every other value, including negatives, counts as
     * BLACK.
     */
    public Status getStatus() {
        if (mUserStatus == 0) {
            return Status.NORMAL;
        } else if (mUserStatus == 1) {
            return Status.BANNED;
        } else {
            return Status.BLACK;
        }
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isStatusNormal() {
        return mUserStatus == 0;
    }

    /**
     * Checks the raw id, so the result differs from isBasicRole(getRole()) for an unknown id:
     * role_id 9 maps to VISITOR, yet this method returns false.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean hasBasicRole() {
        return mRoleId == Role.MEMBER.getLevel() || mRoleId == Role.SUPER.getLevel() || mRoleId == Role.VISITOR.getLevel();
    }

    @JSONField(serialize = false, deserialize = false)
    public static boolean isBasicRole(Role role) {
        return role == Role.MEMBER || role == Role.SUPER || role == Role.VISITOR;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GroupRoleInfo) {
            GroupRoleInfo other = (GroupRoleInfo) o;
            return other.mCommunityId == mCommunityId && other.mRoleId == mRoleId
                    && other.mUserStatus == mUserStatus && other.mJoinStatus == mJoinStatus && other.isFake == isFake;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = mCommunityId;
        result = 31 * result + mRoleId;
        result = 31 * result + mUserStatus;
        result = 31 * result + mJoinStatus;
        result = 31 * result + (isFake != null ? isFake.hashCode() : 0);
        return result;
    }
}
