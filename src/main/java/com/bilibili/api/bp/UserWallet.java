/*
 * Holds a user's B-coin wallet and coupon as parsed from JSON by fastjson field names, and carries
 * them across Android Parcels. The outer object writes its wallet and coupon as parcelables and
 * then the coupon status, and its Parcel constructor reads them back in that order. The nested
 * classes follow the same rule for their own fields. The balance getters count a missing wallet or
 * coupon as zero and add the wallet balance to the coupon amount after its divide-by-100
 * conversion.
 */
package com.bilibili.api.bp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.UserWalletCreator;
import com.bilibili.CouponCreator;
import com.bilibili.WalletCreator;

import java.math.BigDecimal;

public class UserWallet implements Parcelable {

    @JSONField(name = "wallet")
    public Wallet mWallet;

    @JSONField(name = "coupon")
    public Coupon mCoupon;

    @JSONField(name = "coupon_status")
    public int couponStatus = -1;

    public static final Creator<UserWallet> CREATOR = new UserWalletCreator();

    public UserWallet() {
    }

    /**
     * Must read in the order writeToParcel writes: wallet, coupon, then status, and either
     * parcelable may come back null.
     */
    public UserWallet(Parcel in) {
        this.mWallet = in.readParcelable(Wallet.class.getClassLoader());
        this.mCoupon = in.readParcelable(Coupon.class.getClassLoader());
        this.couponStatus = in.readInt();
    }

    public static class Wallet implements Parcelable {
        @JSONField(name = "brokerage")
        public float mBrokerage;// 佣金

        @JSONField(name = "defaultBp")
        public float mBPBalance;// B币余额

        public static final Creator<Wallet> CREATOR = new WalletCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(mBrokerage);
            dest.writeFloat(mBPBalance);
        }

        @Override
        public String toString() {
            return "Wallet{ mBrokerage=" + mBrokerage + ", mBPBalance=" + mBPBalance + "}";
        }

        public Wallet() {
        }

        public Wallet(Parcel in) {
            mBrokerage = in.readFloat();
            mBPBalance = in.readFloat();
        }
    }

    public static class Coupon implements Parcelable {
        @JSONField(name = "id")
        public int mId;

        @JSONField(name = "coupon_money")
        public float mCouponBalance;

        @JSONField(name = "coupon_due_time")
        public long mCouponDueTime;// 单位s

        @JSONField(name = "coupon_due_msec")
        public long mCouponDueMSec;// 单位ms

        public static final Creator<Coupon> CREATOR = new CouponCreator();

        public boolean isUsable() {
            // Tests the raw stored value before the divide-by-100 conversion, so a raw 1 passes
            // even though getCouponAmount rounds it to 0.0.
            return mCouponBalance >= 1;
        }

        /**
         * 返回分转元的余额值
         */
        public float getCouponAmount() {
            // The decimal comes from the float's printed form, then is divided by 100 and kept to
            // one decimal, rounding half up: 1234 gives 12.34, kept as 12.3, and 1255 gives 12.55,
            // rounded to 12.6.
            return new BigDecimal(String.valueOf(mCouponBalance))
                    .divide(new BigDecimal("100"), 1, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This field order must match the Parcel constructor below.
            dest.writeInt(mId);
            dest.writeFloat(mCouponBalance);
            dest.writeLong(mCouponDueTime);
            dest.writeLong(mCouponDueMSec);
        }

        public Coupon() {
        }

        public Coupon(Parcel in) {
            mId = in.readInt();
            mCouponBalance = in.readFloat();
            mCouponDueTime = in.readLong();
            mCouponDueMSec = in.readLong();
        }
    }

    /**
     * 返回总余额
     * 总余额为B币余额+优惠券余额
     */
    public float getTotalBalance() {
        // Adds the stored wallet balance to the converted coupon amount, so wallet 5 and raw
        // coupon 1234 give 17.3.
        return getWalletBalance() + getCouponBalance();
    }

    /**
     * 返回B币余额
     */
    public float getWalletBalance() {
        return mWallet == null ? 0 : mWallet.mBPBalance;
    }

    /**
     * 返回优惠券余额
     */
    public float getCouponBalance() {
        return mCoupon == null ? 0 : mCoupon.getCouponAmount();
    }

    @Override
    public String toString() {
        return "UserWallet{" + "mWallet=" + mWallet + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mWallet, flags);
        dest.writeParcelable(mCoupon, flags);
        dest.writeInt(couponStatus);
    }
}
