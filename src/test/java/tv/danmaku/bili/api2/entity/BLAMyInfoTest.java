/*
 * Round-trips BLAMyInfo through JSON text, a server-style JSONObject, a Bundle and a Parcel.
 * sample() fills the mid, name, sp count and two attentions. assertSample checks those fields and
 * also that the face, never set, reads back as null.
 */
package tv.danmaku.bili.api2.entity;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BLAMyInfoTest {
    private static BLAMyInfo sample() {
        BLAMyInfo info = new BLAMyInfo();
        info.mMid = "42";
        info.mUName = "tester";
        info.mSpNum = 3;
        info.mAttentions.addAll(Arrays.asList(7, 9));
        return info;
    }

    private static void assertSample(BLAMyInfo info) {
        assertEquals("42", info.mMid);
        assertEquals("tester", info.mUName);
        assertEquals(3, info.mSpNum);
        assertEquals(Arrays.asList(7, 9), info.mAttentions);
        assertNull(info.mFace);
    }

    @Test
    public void readsBackFromJSON() throws JSONException {
        BLAMyInfo info = new BLAMyInfo();
        info.readFromJSONString(sample().toJSONString());
        assertSample(info);
    }

    @Test
    public void readsServerJSON() throws JSONException {
        BLAMyInfo info = new BLAMyInfo();
        // The server JSON gives sp_num as the string "2", and it is read into an int.
        info.readFromJSONObject(new JSONObject("{\"mid\":\"5\",\"sp_num\":\"2\",\"attentions\":[1]}"));
        assertEquals("5", info.mMid);
        assertEquals(2, info.mSpNum);
        assertEquals(Arrays.asList(1), info.mAttentions);
    }

    @Test(expected = JSONException.class)
    public void emptyJSONTextThrows() throws JSONException {
        // Empty text is not taken as an empty object; reading it throws JSONException.
        new BLAMyInfo().readFromJSONString("");
    }

    @Test
    public void readsBackFromBundleAndParcel() {
        Bundle bundle = new Bundle();
        sample().writeToBundle(bundle);
        BLAMyInfo info = new BLAMyInfo();
        info.readFromBundle(bundle);
        assertSample(info);

        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 and read back with readBundle, using BLAMyInfo's
        // class loader, before readFromBundle.
        sample().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        info = new BLAMyInfo();
        info.readFromBundle(parcel.readBundle(BLAMyInfo.class.getClassLoader()));
        assertSample(info);
        parcel.recycle();
    }
}
