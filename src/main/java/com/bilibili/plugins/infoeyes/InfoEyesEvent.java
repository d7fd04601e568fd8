/*
 * An immutable analytics event holding a force flag, tab name, query strings, creation time and
 * the file it was loaded from. It can be stored as encrypted JSON through InfoEyeTracker and
 * restored with fromBytes, and it also travels as a Parcelable. generateFileName produces the
 * tabname_millis.rpc names that InfoEyeService parses when it reads stored files.
 */
package com.bilibili.plugins.infoeyes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bilibili.InfoEyeTracker;
import com.bilibili.InfoEyesEventCreator;
import com.bilibili.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class InfoEyesEvent implements Parcelable {
    private static final String IS_FORCE_KEY            = "is_force";
    private static final String TAB_NAME_KEY            = "tab_name";
    private static final String QUERY_STRING_KEY        = "query_string";
    private static final String PUBLIC_QUERY_STRING_KEY = "public_query_string";
    private static final String CTIME_KEY               = "ctime";

    /**
     * Only force, tabName, queryString, publicQueryString and ctime go into the encrypted JSON;
     * filePath is supplied by whoever reads the file.
     */
    private final boolean force;
    private final String tabName;
    private final String queryString;
    private final String publicQueryString;
    private final String ctime;
    private final String filePath;

    /**
     * Passed as the two key arguments to both encrypt and decrypt, so stored files can only be
     * read back with the same pair.
     */
    private static final String CIPHER_KEY_A      = "YOUR_CIPHER_KEY_A";
    private static final String CIPHER_KEY_B      = "YOUR_CIPHER_KEY_B";

    /**
     * @param args key/value pairs, should be like: k1,v1,k2,v2,..
     */
    public InfoEyesEvent(boolean force, String tabName, String... args) {
        // Stamps the event with the current time string from TimeUtil.
        this(force, tabName, TimeUtil.currentTimeString(), args);
    }

    /**
     * @param args key/value pairs, should be like: k1,v1,k2,v2,..
     */
    public InfoEyesEvent(boolean force, String tabName, String ctime, String... args) {
        this.force      = force;
        this.tabName    = tabName;
        this.queryString = joinArgs(args);
        // The shared public query string is captured when the event is built, not when it is sent.
        this.publicQueryString = InfoEyeTracker.getInstance().getPublicQueryString();
        this.ctime      = ctime;
        // An empty path marks an event that was not read from disk; deleteEventFile skips it.
        this.filePath   = "";
    }

    public InfoEyesEvent(boolean force, String tabName, String queryString, String publicQueryString, String ctime, String filePath) {
        this.force       = force;
        this.tabName     = tabName;
        this.queryString = queryString;
        this.publicQueryString = publicQueryString;
        this.ctime       = ctime;
        this.filePath    = filePath;
    }

    /**
     * Joins pairs into a query string: ("a","1","b","2") gives "a=1&b=2", and no args gives "". An
     * odd count throws IllegalArgumentException, and a null value is appended as "null".
     */
    private String joinArgs(String[] args) {
        if ((args.length & 1) == 1) {
            throw new IllegalArgumentException("args should be in pairs");
        }
        StringBuilder builder = new StringBuilder(32);
        for (int i = 0; i < args.length; ++i) {
            if ((i & 1) == 0) {
                if (args[i] == null) {
                    throw new NullPointerException("key should not be null");
                }
                // An ampersand goes before every key except the first, so the string never begins
                // with one.
                if (i != 0) builder.append('&');
                builder.append(args[i]);
            } else {
                builder.append('=').append(args[i]);
            }
        }
        return builder.toString();
    }

    public boolean isForce() {
        return force;
    }

    public String getTabName() {
        return tabName;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getPublicQueryString() {
        return publicQueryString;
    }

    /**
     * Null and empty both count as no tab name, and dispatchEvents drops such events.
     */
    public boolean hasTabName() {
        return !TextUtils.isEmpty(tabName);
    }

    public String getCtime() {
        return ctime;

    }

    public String toEncryptedJson() {
        String dataString = null;
        try {
            JSONObject object = new JSONObject();
            // putOpt skips null values, so a null field is left out of the JSON.
            object.putOpt(IS_FORCE_KEY, force)
                .putOpt(TAB_NAME_KEY, tabName)
                .putOpt(QUERY_STRING_KEY, queryString)
                .putOpt(PUBLIC_QUERY_STRING_KEY, publicQueryString)
                .putOpt(CTIME_KEY, ctime);
            String json = object.toString();
            if (null != json) {
                // Returns null if the JSON cannot be built; the caller has to handle that.
                dataString = InfoEyeTracker.getInstance().encrypt(CIPHER_KEY_A, CIPHER_KEY_B, json);
            }
        } catch (JSONException e) {
            // ignored, returns null
        }
        return dataString;
    }
    @Override
    public String toString() {
        return "InfoEyesEvent {" + tabName + ", " + ctime + "}@" + hashCode();
    }

    @Deprecated
    public byte[] toBytes() throws UnsupportedEncodingException {
        // Returns the UTF-8 bytes of the encrypted JSON string.
        return toEncryptedJson().getBytes("UTF-8");
    }

    public ByteBuffer toByteBuffer() {
        String json = toEncryptedJson();
        // Returns null instead of a buffer when encryption yields nothing.
        return null == json ? null : Charset.forName("UTF-8").encode(json);
    }

    public static InfoEyesEvent fromBytes(byte[] data, String filePath) {
        if (null == data) {
            return null;
        }

        InfoEyesEvent event = null;
        try {
            // Reverses toEncryptedJson: UTF-8 text is decrypted, then parsed as JSON. Any failure,
            // such as bad decryption, malformed JSON or a missing string key, returns null, and
            // the service then deletes the file.
            String encrypted = new String(data, "UTF-8");
            String json = new String(InfoEyeTracker.getInstance().decrypt(CIPHER_KEY_A, CIPHER_KEY_B, encrypted));
            JSONObject object = new JSONObject(json);
            // A missing is_force defaults to false; the other four keys are required.
            event = new InfoEyesEvent(object.optBoolean(IS_FORCE_KEY, false),
                object.getString(TAB_NAME_KEY),
                object.getString(QUERY_STRING_KEY),
                object.getString(PUBLIC_QUERY_STRING_KEY),
                object.getString(CTIME_KEY), filePath);
        } catch (Exception e) {
            // ignored, returns null
        }
        return event;
    }

    public String generateFileName() {
        // The stamp is the current millis, not ctime, so it reflects when the file is named;
        // "play" at 123 ms gives "play_123.rpc".
        return this.tabName + '_' + System.currentTimeMillis() + ".rpc";
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the Parcel constructor; force is written as 1 or 0.
        out.writeByte(force ? (byte)1 : 0);
        out.writeString(this.tabName);
        out.writeString(this.queryString);
        out.writeString(this.publicQueryString);
        out.writeString(this.ctime);
        out.writeString(this.filePath);
    }
    public static final Creator<InfoEyesEvent> CREATOR = new InfoEyesEventCreator();

    public InfoEyesEvent(Parcel in) {
        // Any nonzero byte reads back as true.
        this.force = in.readByte() != 0;
        this.tabName = in.readString();
        this.queryString = in.readString();
        this.publicQueryString = in.readString();
        this.ctime = in.readString();
        this.filePath = in.readString();
    }

}
