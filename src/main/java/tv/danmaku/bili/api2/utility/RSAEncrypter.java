/*
 * Encrypts a string with an RSA public key given as Base64 X.509 key bytes, using PKCS#1 v1.5
 * padding, and can Base64-encode the result. Any failure makes encrypt return null, and
 * encryp2Base64 then returns null as well.
 */
package tv.danmaku.bili.api2.utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypter {
	
	public static byte[] encrypt(String plainText, String PEMString) {
		byte[] res = null;
		try {
			// The key text must be bare Base64 with no PEM header lines. Otherwise decoding
			// throws, and the catch turns that into null.
			byte[] keyBytes = Base64.decode(PEMString.getBytes(), Base64.DEFAULT);
			
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey key = factory.generatePublic(new X509EncodedKeySpec(keyBytes));
			
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The plain text is converted with the platform default charset.
			res = cipher.doFinal(plainText.getBytes());
		} catch (Exception e) {

		}
		return res;
	}
	
    public static String encryp2Base64(String plainText, String PEMString) {
        String ret = null;
        byte[] bytes = encrypt(plainText, PEMString);
        if (bytes != null) {
            // Base64.DEFAULT wraps the output with line breaks.
            ret = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return ret;
    }
}
