/*
 * Keeps one process-wide client that ties together the stored login token, the stored profile and
 * the remote login and profile calls. Every token read goes through loadToken, which treats a
 * token lacking an access key or mid as absent, and stored profiles are looked up by that token's
 * mid. Logging in saves the returned token, and fetching the profile saves the result to profile
 * storage. executeAutoLogin keeps the last fetched profile in memory and reuses it while the
 * stored mid still matches it.
 */
package tv.danmaku.bili.api2;

import android.content.Context;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.call.BLACallLogin;
import tv.danmaku.bili.api2.call.BLACallMyInfo;
import tv.danmaku.bili.api2.entity.BLAMyInfo;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.api2.storage.BLAMyInfoStorage;
import tv.danmaku.bili.api2.storage.BLATokenStorage;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class BLAClient {

    private Context mAppContext;
    private BLATokenStorage mTokenStorage;
    private BLAMyInfoStorage mMyInfoStorage;

    /**
     * Creates the singleton lazily under the class lock. A null context before the first creation
     * returns null instead of throwing; once created, the argument is ignored.
     */
    public static synchronized BLAClient defaultClient(Context context) {
        if (sInstance == null) {
            if (context == null)
                return null;
            sInstance = new BLAClient(context);
        }
        return sInstance;
    }

    private static volatile BLAClient sInstance;

    private BLAClient(Context context) {
        // Only the application context is kept, so the long-lived singleton never holds on to an
        // activity.
        mAppContext = context.getApplicationContext();
        mTokenStorage = new BLATokenStorage(mAppContext);
        mMyInfoStorage = new BLAMyInfoStorage(mAppContext);
    }

    public BLAToken loadToken() {
        BLAToken token = mTokenStorage.loadCurrentTokenOnce();
        // A half-filled token is reduced to null, so callers only need a null check.
        if (token == null || TextUtils.isEmpty(token.mAccessKey) || TextUtils.isEmpty(token.mMid))
            token = null;
        return token;
    }

    public BLAMyInfo loadMyInfo() {
        final BLAToken token = loadToken();
        if (token == null || TextUtils.isEmpty(token.mMid)) {
            return null;
        }
        // Profiles are keyed by mid, so a profile can be found only while a usable token is
        // stored.
        BLAMyInfo myInfo = mMyInfoStorage.loadOnce(token.mMid);
        return myInfo;
    }

    /**
     * Profile last fetched by executeAutoLogin, reused as long as its mid matches the stored
     * token's mid.
     */
    private BLAMyInfo mAutoLoginMyInfo;

    public BLAMyInfo executeAutoLogin() throws BiliApiException {
        final BLAToken token = loadToken();
        if (token == null || TextUtils.isEmpty(token.mMid) || TextUtils.isEmpty(token.mAccessKey)) {
            throw new BiliApiException(-101);
        }

        BLAMyInfo myInfo = mAutoLoginMyInfo;
        // With stored mid "42" and a cached profile for "42", no request is made. After a login to
        // another account the mids differ and the profile is fetched again. StringUtils.equals
        // accepts null on either side.
        if (myInfo == null || !StringUtils.equals(token.mMid, myInfo.mMid)) {
            myInfo = callMyInfo();
            if (myInfo == null || TextUtils.isEmpty(myInfo.mMid)) {
                throw new BiliApiException(-101);
            }

            // Cached only after a non-empty mid has been checked, so a bad response is never
            // reused.
            mAutoLoginMyInfo = myInfo;
        }

        return myInfo;
    }

    public BLAToken callLogin(String username, String pwd) throws BiliApiException {
        // Passes no captcha, a resid of 0 and a null account mode. The call throws on any failure,
        // so the save below runs only for a valid token.
        final BLAToken token = BLACallLogin.call(mAppContext, username, pwd, null, 0, null);
        mTokenStorage.saveCurrentToken(token);
        return token;
    }

    public void callLogout() throws BiliApiException {
        BLAToken token = loadToken();
        if (token != null) {
            // Logging out only clears the stored token by saving null; no request is sent.
            mTokenStorage.saveCurrentToken(null);
        }
    }

    public BLAMyInfo callMyInfo() throws BiliApiException {
        final BLAToken token = loadToken();
        return callMyInfo(token);
    }

    public BLAMyInfo callMyInfo(BLAToken token) throws BiliApiException {
        if (token == null) {
            throw new BiliApiException(-101);
        }
        BLAMyInfo myInfo = BLACallMyInfo.call(mAppContext, token.mAccessKey);
        // The fetched profile is saved before it is returned, so later loadMyInfo calls can find
        // it.
        mMyInfoStorage.save(myInfo);
        return myInfo;
    }

    public void saveToken(BLAToken token) {
        mTokenStorage.saveCurrentToken(token);
    }

    public BLAMyInfo forceLoadMyInfo() {
        // Uses loadCurrentToken and load rather than the "Once" variants that loadToken and
        // loadMyInfo use, and checks only the mid.
        final BLAToken token = mTokenStorage.loadCurrentToken();
        if (token == null || TextUtils.isEmpty(token.mMid)) {
            return null;
        }
        BLAMyInfo myInfo = mMyInfoStorage.load(token.mMid);
        return myInfo;
    }

}
