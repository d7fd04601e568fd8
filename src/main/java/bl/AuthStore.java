package bl;

import android.content.Context;

import com.bilibili.api.auth.AuthProvider;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The passport's login as the auth provider keeps it: access token, expiry and the time it was
 * issued (0 when not kept).
 */
public class AuthStore {
    private final Context mContext;

    private AuthStore(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AuthStore get(Context context) {
        return new AuthStore(context);
    }

    public String getAccessToken() {
        return AuthProvider.getValue(mContext, "access_key");
    }

    public long getExpires() {
        return NumberUtils.toLong(AuthProvider.getValue(mContext, "expires"));
    }

    public long getTimestamp() {
        return NumberUtils.toLong(AuthProvider.getValue(mContext, "timestamp"));
    }
}
