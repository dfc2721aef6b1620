package com.drarodor.cloud2.example;

import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HexUtils;
import com.drarodor.cloud2.prefs.AppPrefs;
import com.drarodor.util.codec.Base64Coder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud2 library in use: preferences, and DES and AES under a key of the caller's. It runs
 * under Robolectric for a Context: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsExample {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(PrefsExample.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppPrefs.initPrefs(RuntimeEnvironment.getApplication());

		AppPrefs.putString(AppPrefs.NAME_KEY, "Li Wei");
		AppPrefs.putInt(AppPrefs.DISPLAY_WIDTH_KEY, 1080);
		AppPrefs.putStringWithSuffix(AppPrefs.AREA_CODE_KEY, "", "310000");
		System.out.println("name: " + AppPrefs.getString(AppPrefs.NAME_KEY, ""));
		System.out.println("display width: " + AppPrefs.getInt(AppPrefs.DISPLAY_WIDTH_KEY, 0));
		System.out.println("area code for hospital 12 (falls back to suffix 0): "
				+ AppPrefs.getStringWithSuffix(AppPrefs.AREA_CODE_KEY, "12", "none"));

		AppPrefs.putString(AppPrefs.TOKEN_KEY, "token-1");
		AppPrefs.putString(AppPrefs.EMPTY_N, "n-1");
		System.out.println("has login token: " + AppPrefs.hasLoginToken());
		AppPrefs.clearLoginInfo();
		System.out.println("after clearLoginInfo: name " + AppPrefs.getString(AppPrefs.NAME_KEY, null)
				+ ", has login token: " + AppPrefs.hasLoginToken());

		System.out.println("DES: " + CryptoUtils.encryptDes("room 204", "k8bytes!"));
		String aes = CryptoUtils.encryptAes("room 204", "0123456789abcdef");
		System.out.println("AES: " + aes);
		System.out.println("AES read back: "
				+ CryptoUtils.decryptAes(Base64Coder.encode(HexUtils.fromHexString(aes)), "0123456789abcdef"));
	}
}
