/*
 * Stand-in for the old leanback-v17 HeaderItem: the name (and image) of a row's header.
 */
package android.support.v17.leanback.widget;

public class HeaderItem {
    private final String mName;
    private final String mImageUri;

    private final long mId;

    public HeaderItem(long id, String name, String imageUri) {
        mId = id;
        mName = name;
        mImageUri = imageUri;
    }

    public HeaderItem(String name, String imageUri) {
        this(-1, name, imageUri);
    }

    public final long getId() {
        return mId;
    }

    public final String getName() {
        return mName;
    }

    public final String getImageUri() {
        return mImageUri;
    }
}
