/*
 * Holds one user's profile values (mid, name, avatar URLs, coins, score and a list of attention
 * ids), each tied by an annotation to a named field of the BLBundleObject base. BLAMyInfoStorage
 * turns these objects to and from JSON through that base. Validity, login state and equality all
 * depend on mMid alone.
 */
package tv.danmaku.bili.api2.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleIntegerArrayListField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;
import org.apache.commons.lang3.StringUtils;

public class BLAMyInfo  extends BLBundleObject  {
	@BLBundleStringField(name = "mid")
	public String mMid;

	@BLBundleStringField(name = "rank")
	public String mRank;

	@BLBundleStringField(name = "face")
	public String mFace;

	@BLBundleStringField(name = "s_face")
	public String mSmallFace;
	
	@BLBundleStringField(name = "uname")
	public String mUName;
	
	@BLBundleIntField(name = "sp_num")
	public int mSpNum;
	
	@BLBundleStringField(name = "coins")
	public String mCoins;
	
	@BLBundleStringField(name = "score")
	public String mScores;
	
	/**
	 * Starts as an empty list, so callers can iterate it before any data is read in.
	 */
	@BLBundleIntegerArrayListField(name = "attentions")
	public ArrayList<Integer> mAttentions = new ArrayList<Integer>();
	
	public boolean isValidResult() {
		return !TextUtils.isEmpty(mMid);
	}
	
	public boolean isLogin() {
		return !TextUtils.isEmpty(mMid);
	}

	/**
	 * Two nulls are equal and one null is not. Otherwise only mid is compared, so two objects with
	 * different names but the same mid count as equal.
	 */
	public static boolean equal(BLAMyInfo lhs, BLAMyInfo rhs) {
		if (lhs == null || rhs == null) {
			return lhs == rhs;
		}
		
		return StringUtils.equals(lhs.mMid, rhs.mMid);
	}
}
