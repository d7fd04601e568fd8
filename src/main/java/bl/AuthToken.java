package bl;

/**
 * An access token with its expiry and the time it was issued.
 */
public class AuthToken {
    public final String accessToken;
    public final long expires;
    public final long timestamp;

    private AuthToken(String accessToken, long expires, long timestamp) {
        this.accessToken = accessToken;
        this.expires = expires;
        this.timestamp = timestamp;
    }

    public static AuthToken create(String accessToken, long expires, long timestamp) {
        return new AuthToken(accessToken, expires, timestamp);
    }
}
