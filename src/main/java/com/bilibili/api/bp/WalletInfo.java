/*
 * Holds wallet balance fields that fastjson maps from JSON, and passes them between Android
 * components as a Parcelable. Balances arrive as strings and are parsed to float on each call,
 * falling back to a placeholder or zero when the string is empty or not a number. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.bilibili.api.bp;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Locale;

@Keep
public class WalletInfo implements Parcelable {
    @JSONField(name = "coupon_due_time")
    public String couponDueTime;
    @JSONField(name = "coupon_balance")
    public String couponBalance;
    @JSONField(name = "mid")
    public int mid;
    @JSONField(name = "bcoin_balance")
    public String bpBalance;
    @JSONField(name = "coupon_expiring_desc")
    public String couponExpiringDesc;


    public WalletInfo() {

    }

    /**
     * Reads mid, then bpBalance, couponBalance, couponDueTime and couponExpiringDesc. Reordering
     * this or writeToParcel alone would put values into the wrong fields.
     */
    protected WalletInfo(Parcel in) {
        mid = in.readInt();
        bpBalance = in.readString();
        couponBalance = in.readString();
        couponDueTime = in.readString();
        couponExpiringDesc = in.readString();
    }


    public static final Creator<WalletInfo> CREATOR = new Creator<WalletInfo>() {
        @Override
        public WalletInfo createFromParcel(Parcel in) {
            return new WalletInfo(in);
        }

        @Override
        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };


    /**
     * Short display form of bpBalance. Values of 10000 or more are divided by 10000 and suffixed
     * with 万, so "12345" becomes 1.2345 and then "1.2万". Smaller non-negative values keep one
     * decimal, negatives show "0.0", and an empty or unparseable string shows "-".
     */
    public String bCoinStr() {
        String bCoinBalance = "-";
        try {
            if (!TextUtils.isEmpty(bpBalance)) {
                float balanceF = Float.parseFloat(bpBalance);
                if (balanceF >= 10000) {
                    float productNum = balanceF / 10000f;
                    // Locale.CHINA keeps the decimal separator a dot whatever the device locale
                    // is.
                    return String.format(Locale.CHINA, "%.1f万", Float.valueOf(productNum));
                } else if(balanceF >= 0){
                    return String.format(Locale.CHINA, "%.1f", balanceF);
                } else {
                    return "0.0";
                }
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return bCoinBalance;
    }

    /**
     * Same fallbacks as bCoinStr but without the 万 scaling, so "12345" gives "12345.0".
     */
    public String bCoinStrPrecise() {
        String bCoinBalance = "-";
        try {
            if (!TextUtils.isEmpty(bpBalance)) {
                float balanceF = Float.parseFloat(bpBalance);
                if(balanceF >= 0){
                    return String.format(Locale.CHINA, "%.1f", balanceF);
                } else {
                    return "0.0";
                }

            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return bCoinBalance;
    }

    /**
     * Returns 0 when bpBalance is empty or not a number; the coupon balance is not added in.
     */
    public float getTotalBalance() {
        float totalBalance = 0;
        if (!TextUtils.isEmpty(bpBalance)) {
            try {
                totalBalance = Float.parseFloat(bpBalance);
            } catch (NumberFormatException e) {

            }
        }
        return totalBalance;
    }

    /**
     * Parses couponBalance with the same zero fallback as getTotalBalance.
     */
    public float getCouponBalance() {
        float cost = 0;
        if (!TextUtils.isEmpty(couponBalance)) {
            try {
                cost = Float.parseFloat(couponBalance);
            } catch (NumberFormatException e) {

            }
        }

        return cost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mid);
        parcel.writeString(bpBalance);
        parcel.writeString(couponBalance);
        parcel.writeString(couponDueTime);
        parcel.writeString(couponExpiringDesc);
    }
}
