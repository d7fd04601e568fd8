/*
 * Stores string key-value pairs in a private SharedPreferences file and exposes them through a
 * ContentProvider whose authority is the app package plus a fixed suffix. query reads one key,
 * insert writes a batch, and delete removes one key or all of them. update throws. The static
 * putValue and getValue use the same file directly, without going through the provider.
 */
package com.bilibili.api.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.TypeChecker;

import java.util.Map;

public class AuthProvider extends ContentProvider {

    public static final boolean DEBUG = false;

    private static final String logTag = "AuthProvider";
    private static final String prefsName = "bili.passport.auth";
    private static final String authoritySuffix = ".provider.auth";

    private SharedPreferences prefs;


    public static Uri buildContentUri(Context context) {
        String authority = context.getPackageName() + authoritySuffix;
        return Uri.parse("content://" + authority);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("context is null");
        }

        // query, insert and delete all read this field.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key;
        MatrixCursor cursor = null;

        // Only the first selection argument is read, as the key. uri, projection, selection and
        // sortOrder play no part. A null array or an absent key gives a null cursor. Otherwise the
        // result is a one-row cursor whose single column is named after the key.
        if (selectionArgs != null) {
            key = selectionArgs[0];
            if (prefs.contains(key)) {
                cursor = new MatrixCursor(new String[]{key}, 1);
                cursor.newRow().add(prefs.getString(key, null));
            }
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + authoritySuffix + ".item";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = prefs.edit();

        // A null value removes the key. Values that TypeChecker.isSimpleType accepts are stored as
        // their toString text, so readers always get strings back.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (TypeChecker.isSimpleType(value.getClass())) {
                editor.putString(key, value.toString());
            } else {
                // An unsupported value type returns null before apply, so nothing from the batch
                // is saved, including entries already put.
                return null;
            }
        }

        editor.apply();

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key;

        // With no selection arguments every stored pair is cleared. The result is 0 in both
        // branches.
        if (selectionArgs == null) {
            prefs.edit().clear().apply();
        } else {
            key = selectionArgs[0];
            prefs.edit().remove(key).apply();
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not implement");
    }

    //--support api--//

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (TypeChecker.isSimpleType(value.getClass())) {
            editor.putString(key, value.toString());
        } else {
            // An unsupported type returns here, so nothing is written.
            return;
        }

        editor.apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).getString(key, null);
    }
}
