package com.drarodor.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HexUtils;
import com.drarodor.cloud2.prefs.AppPrefs;
import com.drarodor.util.codec.Base64Coder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class Cloud2Test {

	@Before
	public void initPrefs() {
		AppPrefs.initPrefs(RuntimeEnvironment.getApplication());
	}

	@Test
	public void suffixedReadFallsBackToSuffixZero() {
		assertTrue(AppPrefs.putStringWithSuffix("card", null, "default card"));
		assertTrue(AppPrefs.putStringWithSuffix("card", "7", "card 7"));
		assertEquals("card 7", AppPrefs.getStringWithSuffix("card", "7", "none"));
		assertEquals("default card", AppPrefs.getStringWithSuffix("card", "8", "none"));
		assertEquals("none", AppPrefs.getStringWithSuffix("plan", "", "none"));
	}

	@Test
	public void eachClearRemovesItsKeys() {
		for (String key : new String[] { AppPrefs.NAME_KEY, AppPrefs.HERENKEY, AppPrefs.AREA_CODE_KEY,
				AppPrefs.DEPART_NAME_KEY, AppPrefs.CATEGORY_KEY, AppPrefs.PHONE_NUMBER_KEY })
			AppPrefs.putString(key, "v");
		AppPrefs.clearDepartmentInfo();
		assertNull(AppPrefs.getString(AppPrefs.CATEGORY_KEY, null));
		assertEquals("v", AppPrefs.getString(AppPrefs.AREA_CODE_KEY, null));
		AppPrefs.clearHospitalInfo();
		assertNull(AppPrefs.getString(AppPrefs.AREA_CODE_KEY, null));
		assertNull(AppPrefs.getString(AppPrefs.DEPART_NAME_KEY, null));
		assertEquals("v", AppPrefs.getString(AppPrefs.NAME_KEY, null));
		AppPrefs.clearLoginInfo();
		assertNull(AppPrefs.getString(AppPrefs.NAME_KEY, null));
		assertEquals("", AppPrefs.getString(AppPrefs.HERENKEY, null));
		assertEquals("v", AppPrefs.getString(AppPrefs.PHONE_NUMBER_KEY, null));
	}

	@Test
	public void loginTokenNeedsBothKeys() {
		AppPrefs.putString(AppPrefs.TOKEN_KEY, "t0k");
		assertFalse(AppPrefs.hasLoginToken());
		AppPrefs.putString(AppPrefs.EMPTY_N, "n");
		assertTrue(AppPrefs.hasLoginToken());
		AppPrefs.clearLoginInfo();
		assertFalse(AppPrefs.hasLoginToken());
	}

	static byte[] des(int mode, String transformation, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		if (transformation.contains("CBC"))
			cipher.init(mode, new SecretKeySpec(key.getBytes(), "DES"), new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		else
			cipher.init(mode, new SecretKeySpec(key.getBytes(), "DES"));
		return cipher.doFinal(data);
	}

	@Test
	public void desWithTheCallersKey() throws Exception {
		String hex = CryptoUtils.encryptDes("room 204", "k8bytes!");
		assertTrue(hex, hex.matches("([0-9a-f]{2})+"));
		assertEquals("room 204", new String(des(Cipher.DECRYPT_MODE, "DES", "k8bytes!", HexUtils.fromHexString(hex))));
		String base64 = CryptoUtils.encryptDesBase64("room 204", "k8bytes!");
		assertEquals("room 204", new String(des(Cipher.DECRYPT_MODE, "DES", "k8bytes!", Base64Coder.decode(base64))));
		String cbc = HexUtils.toHexString(des(Cipher.ENCRYPT_MODE, "DES/CBC/PKCS5Padding", "k8bytes!", "room 204".getBytes()));
		assertEquals("room 204", CryptoUtils.decryptDesCbcWithKey(cbc, "k8bytes!"));
	}

	@Test
	public void aesReadsBackUnderItsKeyAndIsNullUnderAnother() throws Exception {
		String hex = CryptoUtils.encryptAes("{\"id\":7}", "0123456789abcdef");
		String base64 = Base64Coder.encode(HexUtils.fromHexString(hex));
		assertEquals("{\"id\":7}", CryptoUtils.decryptAes(base64, "0123456789abcdef"));
		assertNull(CryptoUtils.decryptAes(base64, "fedcba9876543210"));
	}
}
