/*
 * Converts strings to and from DES and AES ciphertext through javax.crypto, and builds the
 * encrypted login payload. encryptDes and encryptDesBase64 derive a DES key from the caller's key
 * text and differ only in emitting hex or Android Base64. The CBC methods share the IV_BYTES and
 * EMPTY_KEY_BYTES fields, so encryptDesCbc and decryptDesCbc form a matched pair over hex text.
 * encryptAes emits hex, while decryptAes expects Base64Coder text. buildSignedLoginPayload reads
 * credentials from AppPrefs, hashes the password, encrypts the JSON with encryptAes and
 * Base64Coder-encodes the hex.
 */
package com.drarodor.cloud2.common;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.prefs.AppPrefs;
import com.drarodor.util.codec.Base64Coder;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 各种加密算法工具类
 */
public class CryptoUtils {

	/**
	 * DES加密
	 * 
	 * @param s
	 *            加密字符串
	 * @param key
	 *            秘钥
	 * @return 加密之后的字符串
	 * @throws Exception
	 */
	public static String encryptDes(String s, String key) throws Exception {
		// StringUtils.isBlank treats null, empty and whitespace-only input alike, so all three
		// return null before the key is read; a null key with real text throws
		// NullPointerException at key.getBytes.
		if (StringUtils.isBlank(s)) {
			return null;
		}
		byte[] src = s.getBytes("UTF-8");
		SecureRandom sr = new SecureRandom();
		byte[] rawKey = key.getBytes("UTF-8");
		// DESKeySpec takes the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
		// fewer exist; a 10-character ASCII key uses only its first 8 characters, and a
		// 5-character key fails.
		DESKeySpec dks = new DESKeySpec(rawKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		byte[] data = cipher.doFinal(src);
		return HexUtils.toHexString(data);
	}

	/**
	 * DES加密 返回字符串base64
	 * 
	 * @param s 加密字符串
	 * @param key  秘钥
	 * @return 加密之后的字符串
	 * @throws Exception
	 */
	public static String encryptDesBase64(String s, String key) throws Exception {
		if (StringUtils.isBlank(s)) {
			return null;
		}
		byte[] src = s.getBytes("UTF-8");
		SecureRandom sr = new SecureRandom();
		byte[] rawKey = key.getBytes("UTF-8");
		DESKeySpec dks = new DESKeySpec(rawKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		byte[] data = cipher.doFinal(src);
		// Base64.DEFAULT wraps long output and ends it with a newline, unlike the hex text from
		// encryptDes.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	private static final byte[] EMPTY_KEY_BYTES = "".getBytes();

	/**
	 * Both CBC directions read this one array, and ciphertext decrypts only with the IV it was
	 * made with, so changing these bytes or reassigning the field breaks decryption of hex
	 * produced before.
	 */
	private static byte[] IV_BYTES = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * DES/CBC模式加密
	 * 
	 * @param str
	 *            加密字符串
	 * @return 加密后的十六进制字符串
	 * @throws Exception
	 */
	public static String encryptDesCbc(String str) throws Exception {
		AlgorithmParameterSpec iv = new IvParameterSpec(IV_BYTES);
		Key key = new SecretKeySpec(EMPTY_KEY_BYTES, "DES");
		Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		enCipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// There is no blank check here, so a null str throws NullPointerException; getBytes() and
		// decryptDesCbc's new String(rs) both use the platform default charset.
		byte[] pasByte = enCipher.doFinal(str.getBytes());
		return HexUtils.toHexString(pasByte);
	}

	/**
	 * DES/CBC/PKCS5Padding模式 解密算法
	 * 
	 * @param hexStr
	 *            密文
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public static String decryptDesCbc(String hexStr) throws Exception {
		byte[] data = HexUtils.fromHexString(hexStr);
		AlgorithmParameterSpec iv = new IvParameterSpec(IV_BYTES);
		Key key = new SecretKeySpec(EMPTY_KEY_BYTES, "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] rs = cipher.doFinal(data);
		return new String(rs);
	}

	/**
	 * DES/CBC/PKCS5Padding模式 解密算法
	 * 
	 * @param hexStr
	 *            密文
	 * @param desKey
	 *            秘钥
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public static String decryptDesCbcWithKey(String hexStr, String desKey) throws Exception {

		byte[] data = HexUtils.fromHexString(hexStr);
		AlgorithmParameterSpec iv = new IvParameterSpec(IV_BYTES);
		// The key bytes go straight into SecretKeySpec in the default charset, unlike encryptDes,
		// which goes through DESKeySpec and UTF-8.
		Key key = new SecretKeySpec(desKey.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] rs = cipher.doFinal(data);
		return new String(rs);
	}

	/**
	 * 构建登录签名字符串：AES加密后再base64编码
	 */
	public static String buildSignedLoginPayload() {
		JSONObject signTemp = new JSONObject();
		signTemp.put("idCard", AppPrefs.getString(AppPrefs.ID_CARD_KEY, ""));
		String pswd = AppPrefs.getString(AppPrefs.PASSWORD_KEY, "");
		// The stored password is hashed, that hash is upper-cased and hashed again, and the result
		// is upper-cased: with hash(p) = h1 the field holds upper(hash(upper(h1))).
		String secondHash = HashUtils.hash(pswd);
		signTemp.put("password", HashUtils.hash(secondHash.toUpperCase()).toUpperCase());
		signTemp.put("time", new Date().getTime());
		// new Date() is called again here, so the logged time can differ by a few milliseconds
		// from the one placed in the JSON.
		AppLogger.log(AppPrefs.getString(AppPrefs.ID_CARD_KEY, "") + "time: " + new Date().getTime());
		String password = signTemp.toJSONString();
		String encrypt = null;
		// Any encryption failure is printed and leaves encrypt null, so the method returns null
		// instead of throwing.
		try {
			encrypt = CryptoUtils.encryptAes(password, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = null;
		if (encrypt != null) {
			AppLogger.log("加密后的字符串是：" + encrypt);
			// Base64Coder receives the bytes of the hex text, not the raw ciphertext, so the
			// result is Base64 of a hex string.
			result = Base64Coder.encode(encrypt.getBytes());
			AppLogger.log("base64加密后的字符串是：" + result);
		}
		return result;
	}

	/**
	 * 加密
	 * 
	 * @param sSrc
	 *            明文
	 * @param sKey
	 *            密钥
	 * @return 加密后的十六进制字符串
	 * @throws Exception
	 */
	public static String encryptAes(String sSrc, String sKey) throws Exception {
		byte[] raw = sKey.getBytes("utf-8");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// With PKCS5 padding the output is a whole number of 16-byte blocks; 20 bytes of JSON
		// become 32 bytes, or 64 hex characters. The key must be 16, 24 or 32 bytes, or init
		// throws.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
		return HexUtils.toHexString(encrypted);
	}

	/**
	 * 解密
	 * 
	 * @param sSrc
	 *            base64编码的密文
	 * @param sKey
	 *            密钥
	 * @return 明文，失败时返回null
	 * @throws Exception
	 */
	public static String decryptAes(String sSrc, String sKey) throws Exception {
		// Failures in key setup, decoding or decryption are all logged and returned as null, so
		// callers test for null rather than catch.
		try {
			byte[] raw = sKey.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// The input is decoded as Base64 of the ciphertext bytes, not as the hex that
			// encryptAes returns.
			byte[] encrypted1 = Base64Coder.decode(sSrc);
			try {
				byte[] original = cipher.doFinal(encrypted1);
				return new String(original, "utf-8");
			} catch (Exception e) {
				AppLogger.log(e + "");
				return null;
			}
		} catch (Exception e) {
			AppLogger.log(e + "");
			return null;
		}
	}
}
