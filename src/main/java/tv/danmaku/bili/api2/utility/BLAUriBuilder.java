/*
 * Builds signed request URLs and Apache HttpGet or HttpPost objects from a base URL and a sorted
 * parameter map. Callers set the path, the parameters and an optional access key, then call
 * buildHttpGet or buildHttpPost. build adds access_key, appkey and platform to the shared map,
 * then hashes the sorted query string followed by the app secret with MD5. It appends the result
 * as sign and rewrites the encoded query with encodedFix. Each request also gets a User-Agent
 * header and a gzip Accept-Encoding header.
 */
package tv.danmaku.bili.api2.utility;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.LibBili;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;
import org.apache.http.util.TextUtils;

public final class BLAUriBuilder {
    private static final String TAG = "BLAUriBuilder";

	private Uri.Builder             mBaseUriBuilder;
	/**
	 * The TreeMap keeps keys sorted, so the URL and the signed string list parameters in the same
	 * order. A repeated key overwrites the earlier value.
	 */
	private TreeMap<String, String> mParameters         = new TreeMap<String, String>();

    public String  mAccessKey;
    
    /**
     * When true, the system http.agent property is appended to the app's User-Agent, if that
     * property is non-empty.
     */
    public boolean mWithSystemUserAgent = false;
    
    private BLAUriBuilder(String url) {
		mBaseUriBuilder = Uri.parse(url).buildUpon();
	}
    
    public static BLAUriBuilder parse(String url) {
        return new BLAUriBuilder(url);
    }
    
    public BLAUriBuilder path(String path) {
        mBaseUriBuilder.path(path);
        
        return this;
    }

    public BLAUriBuilder appendQueryParameter(String key, String value) {
    	mParameters.put(key, value);
    	return this;
    }
    
    public void removeQueryParameter(String key) {
        mParameters.remove(key);
    }
    
    public void setAccessKey(String accessKey) {
        this.mAccessKey = accessKey;;
    }
    
    public void setToken(BLAToken biliAuth) {
        if (biliAuth != null) {
            setAccessKey(biliAuth.mAccessKey);
        }
    }
    
    /**
     * Reads the token through BLAClient. A null token leaves any access key already set unchanged.
     */
    public void setCurrentToken(Context context) {
        BLAToken token = BLAClient.defaultClient(context).loadToken();
        setToken(token);
    }
    
    public HttpPost buildHttpPost() {
        HttpPost httpRequest = new HttpPost(build().toString());
        
        setupRequest(httpRequest);
        
        return httpRequest;
    }
    
    public HttpGet buildHttpGet() {
        HttpGet httpRequest = new HttpGet(build().toString());
        
        setupRequest(httpRequest);
        
        return httpRequest;
    }

    @SuppressWarnings("deprecation")
    private void setupRequest(HttpRequest httpRequest) {
        if (mWithSystemUserAgent) {
            String systemUserAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(systemUserAgent)) {
                httpRequest.addHeader("User-Agent", "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example)");
            } else {
                httpRequest.addHeader("User-Agent", "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example) " + systemUserAgent);
            }
        } else {
            httpRequest.addHeader("User-Agent", "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example)");
        }
        
        httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
    }
    
    /**
     * build writes into mParameters, so its entries remain for later builds. Clearing the access
     * key before a later build removes the stale access_key entry.
     */
    private Uri build() {
        if (!TextUtils.isEmpty(mAccessKey)) {
            appendQueryParameter("access_key", mAccessKey);
        } else {
            removeQueryParameter("access_key");
        }

		appendQueryParameter("appkey", LibBili.getAppKey());
		appendQueryParameter("platform", "android");
		
		// build basic url
       	Uri.Builder builder = getRawBuilder();
    		
    	// sign
    	SignedQuery na;
		// The checked encoding and digest exceptions are rethrown unchecked, so buildHttpGet and
		// buildHttpPost declare none.
		try {
			na = getSignedQuery(mParameters, LibBili.getAppSecret());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
    	
    	// final query
    	builder.appendQueryParameter("sign", na.mSign);
        // Uri.Builder and URLEncoder escape some characters differently. Running encodedFix on
        // both brings them to one form, so the query sent matches the string that was signed. The
        // sign itself is added only to the builder, so it is not part of that string.
        String rawQuery = builder.build().getEncodedQuery();
        String escapedQuery = encodedFix(rawQuery);
        
        builder.encodedQuery(escapedQuery);

        Uri uri = builder.build();
        DebugLog.ifmt(TAG, "escaped url %s", uri.toString());

        return uri;
    }
    
    private Uri.Builder getRawBuilder() {
        // Works on a copy of the base builder, so repeated builds don't pile query parameters onto
        // mBaseUriBuilder.
        Uri.Builder builder = mBaseUriBuilder.build().buildUpon();
		for (Map.Entry<String, String> entry : mParameters.entrySet()) {
			String k = entry.getKey();
			String v = entry.getValue();
			
			builder.appendQueryParameter(k, v);
		}
		
		return builder;
    }
    
    /**
     * Gives the URL without a sign. It lacks appkey and platform unless an earlier build already
     * added them to the map.
     */
    @Deprecated
    public String toString() {
        return getRawBuilder().toString();
    }
    
    private static class SignedQuery {
        String mRawParams;
        String mSign;
    }
    
    /**
     * Example: the parameters {appkey=a, b=x y} give the string "appkey=a&b=x%20y". The sign is
     * the lowercase hex MD5 of that string followed directly by app_secret.
     */
    private static SignedQuery getSignedQuery(TreeMap<String, String> params, String app_secret) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        SignedQuery na = new SignedQuery();
        
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String k = entry.getKey();
			String v = URLEncoder.encode(entry.getValue(), "UTF-8");
            v = encodedFix(v);
            
			// Keys are lowercased here but not URL-encoded, while values are encoded. The URL
			// keeps each key's original case.
			sb.append(k.toLowerCase(Locale.US));
			sb.append("=");
			sb.append(v);
			sb.append("&");
		}
		
		// Drops the trailing "&". An empty map yields an empty string.
		int sb_len = sb.length();
		if (sb_len > 0) {
			sb.deleteCharAt(sb_len - 1);
		}
		
		na.mRawParams = sb.toString();
		DebugLog.ifmt(TAG, "signed  query %s", na.mRawParams);
		
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");

		messageDigest.reset();  // 重置 
		messageDigest.update(na.mRawParams.getBytes("UTF-8"));
		messageDigest.update(app_secret.getBytes("UTF-8"));
		
		StringBuffer signBuffer = new StringBuffer();
		byte[] bytes = messageDigest.digest();
		for (byte aByte : bytes) {
			// Masks each byte to 0..255 and pads values below 16, so 0x0a becomes "0a". The
			// 16-byte digest therefore always gives 32 hex digits.
			int pos = aByte & 0xff;
			if (pos < 16) {
				signBuffer.append("0");
			}
			signBuffer.append(Integer.toHexString(pos));
		}
    	
		na.mSign = signBuffer.toString().toLowerCase(Locale.US);
		return na;
    }

    /**
     * Example: "a+b*c%7E" becomes "a%20b%2Ac~".
     */
    private static String encodedFix(String encodedString) {
        encodedString = encodedString.replace("+", "%20");

        encodedString = encodedString.replace("*", "%2A");
        encodedString = encodedString.replace("%7E", "~");
        encodedString = encodedString.replace("!", "%21");
        encodedString = encodedString.replace("(", "%28");
        encodedString = encodedString.replace(")", "%29");
        encodedString = encodedString.replace("'", "%27");
        
        return encodedString;
    }
}
