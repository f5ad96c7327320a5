/*
 * Signs text with an RSA private key and returns the signature as a string, or an empty string on
 * any failure. The single static method passes the key string through Base64.decode and reads the
 * bytes as PKCS#8. It then signs the UTF-8 bytes of the content with SHA1WithRSA and passes the
 * signature bytes to Base64.encode.
 */
package com.valvatro.tonetin.util;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Key algorithm for KeyFactory; the decoded key bytes must hold an RSA private key.
     */
    private static final String ALGORITHM = "RSA";
    /**
     * Signature algorithm name passed to Signature.getInstance: an SHA-1 digest signed with RSA.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 使用私钥签名
     *
     * @param privateKey 私钥字符串
     */
    public static String sign(String content, String privateKey) {
        // Any exception, including bad Base64, a malformed key or null content, is swallowed, and
        // the method returns an empty string.
        try {
            // PKCS8EncodedKeySpec wraps DER-encoded PKCS#8 bytes, so the decoded key string must
            // have that form; other encodings make generatePrivate throw.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            Log.i("eeawee", "11111111111111111");
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            Log.i("eeawee", "22222222222222222");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Log.i("eeawee", "333333333333333333333");
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            Log.i("eeawee", "444444444444444");
            signature.initSign(priKey);
            Log.i("eeawee", "55555555555555555");
            // A fixed charset means the same text always gives the same signed bytes, whatever the
            // device's default charset.
            signature.update(content.getBytes(DEFAULT_CHARSET));
            Log.i("eeawee", "666666666666666666");
            byte[] signed = signature.sign();
            Log.i("eeawee", "77777777777777777777");
            return Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
