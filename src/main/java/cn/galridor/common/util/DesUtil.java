/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text through Base64Util. Both methods derive the key and IV the same way.
 * Text from encrypt therefore decodes only with decrypt and the same key string.
 */
package cn.galridor.common.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    /**
     * @Fun: encrypt
     * @Description: 3DES加密
     * @Param: [str, key]，str:要加密的字符串，key:密钥
     * @return: java.lang.String
     */
    public static String encrypt(String str, String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // -- 增加密码至24位
        while (24 > key.length()) {
            // The key doubles until it has at least 24 characters: 8 becomes 16, then 32, and the
            // key spec reads only the first 24 bytes. An empty key never grows, so the key must
            // not be empty.
            key += key;
        }

        // getBytes here uses the platform default charset.
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        SecretKey skey = factory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // decrypt uses the same fixed IV, which is what lets the two methods pair up.
        IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
        byte[] encrypted = cipher.doFinal(str.getBytes("utf-8"));
        return Base64Util.encode(encrypted);
    }


    /**
     * @Fun: decrypt
     * @Description: 3DES解密
     * @Param: [str, key]，str:要解密的字符串，key:密钥
     * @return: java.lang.String
     */
    public static String decrypt(String str, String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // -- 增加密码至24位
        while (24 > key.length()) {
            key += key;
        }

        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        SecretKey skey = factory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skey, iv);

        // Base64Util.decode skips the spaces that encode inserts. A wrong key or altered text
        // usually fails here with BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64Util.decode(str));
        return new String(decrypted, "utf-8");
    }

}
