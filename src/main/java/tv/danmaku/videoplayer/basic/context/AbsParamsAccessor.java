/*
 * Gives subclasses one Bundle to read and write parameters in, taken either as passed or from a
 * PlayerParams' extra storage.
 */
package tv.danmaku.videoplayer.basic.context;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class AbsParamsAccessor {

    @NonNull
    public final Bundle mStorage;

    public AbsParamsAccessor(@NonNull Bundle storage) {
        mStorage = storage;
    }

    public AbsParamsAccessor(@NonNull PlayerParams playerParams) {
        mStorage = playerParams.mExtraStorage;
    }
}
