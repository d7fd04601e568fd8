/*
 * Tests the auth content provider under Robolectric, through the application's ContentResolver and
 * the URI that AuthProvider builds. The query helper passes the wanted key as the only selection
 * argument and reads column 0 of the first row. It answers null when the provider returns no
 * cursor.
 */
package com.bilibili.api.auth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri mUri = AuthProvider.buildContentUri(RuntimeEnvironment.getApplication());

    private String query(String key) {
        Cursor cursor = mResolver.query(mUri, null, null, new String[]{key}, null);
        if (cursor == null)
            return null;
        try {
            // A returned cursor must hold a row, so a missing key has to show up as a null cursor,
            // not an empty one.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void valuesAreStoredAsTextReadAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("access_key", "k-123");
        values.put("mid", 42L);
        assertEquals(mUri, mResolver.insert(mUri, values));
        assertEquals("k-123", query("access_key"));
        // The long 42 is read back as the text "42", both through the resolver and through
        // AuthProvider.getValue.
        assertEquals("42", query("mid"));
        assertEquals("42", AuthProvider.getValue(RuntimeEnvironment.getApplication(), "mid"));

        mResolver.delete(mUri, null, new String[]{"mid"});
        assertNull(query("mid"));
        assertEquals("k-123", query("access_key"));
        // Null selection arguments delete every key.
        mResolver.delete(mUri, null, null);
        assertNull(query("access_key"));
    }

    @Test
    public void anInsertWithAValueThatIsNotSimpleStoresNothing() {
        ContentValues values = new ContentValues();
        values.put("blob", new byte[]{1, 2});
        assertNull(mResolver.insert(mUri, values));
        assertNull(query("blob"));
    }
}
