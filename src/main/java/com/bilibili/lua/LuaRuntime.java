/*
 * Carries a Lua call's return value as text across a parcel; a null text stands for nil, and the
 * parcel keeps it null.
 */
package com.bilibili.lua;

import android.os.Parcel;
import android.os.Parcelable;

public class LuaRuntime {
    /**
     * The value a Lua API call returned, as its text; an empty value when there was none.
     */
    public static class LuaValue implements Parcelable {
        private final String mValue;

        public LuaValue() {
            // The cast picks the String constructor, so the value is nil.
            this((String) null);
        }

        public LuaValue(String value) {
            mValue = value;
        }

        protected LuaValue(Parcel in) {
            mValue = in.readString();
        }

        public boolean isNil() {
            return mValue == null;
        }

        @Override
        public String toString() {
            // Gives null for a nil value, so callers check isNil first.
            return mValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString gives it back as null, so nil survives the
            // trip through the parcel.
            dest.writeString(mValue);
        }

        public static final Creator<LuaValue> CREATOR = new Creator<LuaValue>() {
            @Override
            public LuaValue createFromParcel(Parcel in) {
                return new LuaValue(in);
            }

            @Override
            public LuaValue[] newArray(int size) {
                return new LuaValue[size];
            }
        };
    }
}
