/*
 * Keeps a local copy of map data in step with a server. updateMap works on a background thread: it
 * compares the stamp stored in the map folder's info file with the stamp the server reports. When
 * the two differ, it downloads a zip, unpacks it into a temporary folder, swaps that folder in and
 * records the new stamp. Every outcome reaches the caller's Handler as a message code. The network
 * helpers share one request setup and report failures through LocationSdkManager's messageHandler,
 * while loadLocationHeader fills LocationConfig.PROXY_HOST separately.
 */
package com.velsanix.navigation.mapdata;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.navi.LocationSdkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipException;

@SuppressLint("NewApi")
public class MapUpdater {

	/**
	 * The method returns at once; every result arrives later on msgHandler, sent from the new
	 * thread.
	 */
	public static void updateMap(final String id, final Handler msgHandler) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Map data lives under external storage at indoor_navi/map_data/<id>/, with
					// the version stamp kept in a file named info.
					String fold = Environment.getExternalStorageDirectory()
							.toString()
							+ LocationSdkManager.PATH_SEPARATOR
							+ "indoor_navi"
							+ LocationSdkManager.PATH_SEPARATOR
							+ AppConfig.MAP_DATA_DIR
							+ LocationSdkManager.PATH_SEPARATOR;
					String zip = id + ".zip";
					String infoMD5 = readFile(fold + id
							+ LocationSdkManager.PATH_SEPARATOR + "info");
					// The one-element array lets queryMapInfo hand back the download URL alongside
					// the stamp it returns.
					String[] downloadUrl = new String[1];
					String serverMD5 = queryMapInfo(id, fold + id
							+ LocationSdkManager.PATH_SEPARATOR, "info",
							downloadUrl);
					// With no local stamp and no server stamp the result is MAP_MISSING. A local
					// stamp with no server answer, or one equal to the server's, gives MAP_READY.
					// Any other case, meaning no local copy or a differing stamp, falls through to
					// the download.
					if (infoMD5.equals("")) {
						if (serverMD5.equals("")) {
							msgHandler.sendEmptyMessage(LocationSdkManager.MAP_MISSING);
							return;
						}
					} else if (serverMD5.equals("")) {
						msgHandler.sendEmptyMessage(LocationSdkManager.MAP_READY);
						return;
					} else if (serverMD5.equals(infoMD5)) {
						msgHandler.sendEmptyMessage(LocationSdkManager.MAP_READY);
						return;
					}
					msgHandler.sendEmptyMessage(LocationSdkManager.MAP_DOWNLOADING);
					// Unpacking into id_temp first keeps the old folder until extraction has
					// finished; only then is the old folder deleted and the temp folder renamed
					// into place.
					if (tryDownload(downloadUrl[0], fold, zip)) {
						ZipUtil.unzip(fold + zip, fold + id + "_temp"
								+ LocationSdkManager.PATH_SEPARATOR);
						File f1 = new File(fold + id
								+ LocationSdkManager.PATH_SEPARATOR);
						if (f1.exists()) {
							deleteRecursively(f1);
						}
						File f2 = new File(fold + id + "_temp"
								+ LocationSdkManager.PATH_SEPARATOR);
						if (f2.exists()) {
							f2.renameTo(f1);
						}
						// The stamp is written only after unpacking succeeds, so a ZipException or
						// IOException during extraction leaves the old stamp, and a later call
						// downloads again.
						writeFile(fold + id + LocationSdkManager.PATH_SEPARATOR,
								"info", serverMD5);
						File f3 = new File(fold + zip);
						if (f3.exists()) {
							f3.delete();
						}
						msgHandler.sendEmptyMessage(LocationSdkManager.MAP_READY);
					} else {
						// A failed download still reports MAP_READY when an older local copy
						// exists.
						msgHandler.sendEmptyMessage(infoMD5.equals("") ? LocationSdkManager.MAP_MISSING : LocationSdkManager.MAP_READY);
					}
				} catch (ZipException ex) {
					ex.printStackTrace();
					msgHandler.sendEmptyMessage(LocationSdkManager.MAP_MISSING);
				} catch (IOException ex) {
					ex.printStackTrace();
					msgHandler.sendEmptyMessage(LocationSdkManager.MAP_MISSING);
				}
			}
		}.start();
	}

	/**
	 * Works depth-first: files in each folder are deleted, subfolders are recursed into, and then
	 * the emptied folder itself is removed.
	 */
	public static void deleteRecursively(File srcFile) {
		File file[] = srcFile.listFiles();
		int i;
		for (i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				file[i].delete();
			} else if (file[i].isDirectory()) {
				deleteRecursively(file[i]);
			}
		}
		srcFile.getAbsoluteFile().delete();
	}

	/**
	 * Returns true only after a 200 response has been streamed in full to path+filename. Any other
	 * status code returns false quietly, while an exception also posts NETWORK_FAILED.
	 */
	protected static Boolean downloadFile(String urlstr, String path,
			String filename) throws MalformedURLException, IOException {
		HttpURLConnection urlCon = (HttpURLConnection) new URL(urlstr)
				.openConnection();
		try {
			urlCon.setReadTimeout(10000);
			urlCon.setConnectTimeout(10000);
			urlCon.setRequestMethod("GET");
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);
			urlCon.setInstanceFollowRedirects(true);
			urlCon.setRequestProperty("Accept-Language", "zh-CN");
			urlCon.setRequestProperty("Charset", "UTF-8");
			urlCon.setRequestProperty("Connection", "Keep-Alive");
			urlCon.setRequestProperty("Accept-Encoding", "identity");
			urlCon.connect();
			if (urlCon.getResponseCode() != 200) {
				urlCon.disconnect();
				return false;
			}
			// The length is -1 when the server does not send it, as with chunked transfer.
			byte[] data = new byte[Math.max(urlCon.getContentLength(), 1024)];
			InputStream is = urlCon.getInputStream();
			// Only the length of data is used. The read buffer takes the declared length, or 1024
			// when that is smaller or unknown: -1 gives 1024 and 50000 gives 50000.
			byte[] buf = new byte[data.length];
			FileOutputStream fs = new FileOutputStream(path + filename);
			int numread;
			while ((numread = is.read(buf)) > 0) {
				fs.write(buf, 0, numread);
			}
			fs.close();
			is.close();
			urlCon.disconnect();
			return true;
		} catch (Throwable e) {
			urlCon.disconnect();
			LocationSdkManager.getInstance().messageHandler.sendEmptyMessage(LocationSdkManager.NETWORK_FAILED);
		}
		return false;
	}

	/**
	 * ensureFile creates the folder and an empty target file before the download; an exception
	 * from either step is printed and reported as false.
	 */
	public static Boolean tryDownload(String url, String path,
			String zip) {
		try {
			ensureFile(path, zip);
			return downloadFile(url, path, zip);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public byte[] copyPrefix(byte[] original, int newLength) {
		return copyRange(original, 0, newLength);
	}

	/**
	 * Returns a zero-padded copy of length to-from. When to runs past the end of original, only
	 * the bytes that exist are copied: a 5-byte original with from 2 and to 8 gives 6 bytes, the
	 * last three of them zero.
	 */
	public byte[] copyRange(byte[] original, int from, int to) {
		byte[] copy = new byte[to - from];
		System.arraycopy(original, from, copy, 0,
				Math.min(to, original.length) - from);
		return copy;
	}
	
	/**
	 * The query is built on the calling thread, with the current time in milliseconds as t, and
	 * then fetched on a background thread.
	 */
	public static void loadLocationHeader(final String param) {
		final long currTime = System.currentTimeMillis();
		final String params = "os=" + "Android" + "&serial=" + Build.SERIAL + "&device=" + Build.FINGERPRINT + 
				"&bdid=" + param + "&type=" + "0" + "&t=" + currTime;
		new Thread() {
			@Override
			public void run() {
				int ntry = 0;
				// The loop retries while PROXY_HOST is empty, and the check ntry++ >= 10 allows at
				// most 10 fetches. If the value is still empty after trimming, NETWORK_FAILED is
				// posted.
				while(LocationConfig.PROXY_HOST.length() <= 0) {
					if (ntry++ >= 10) {
						break;
					}
					LocationConfig.PROXY_HOST = fetchHeader(params);
				}
				LocationConfig.PROXY_HOST = LocationConfig.PROXY_HOST.trim();
				Log.e("Navigation", "location_header=" + LocationConfig.PROXY_HOST
						+ ",param=" + params);
				if(LocationConfig.PROXY_HOST.length() <= 0) {
					LocationSdkManager.getInstance().messageHandler.sendEmptyMessage(LocationSdkManager.NETWORK_FAILED);
				}
			}
		}.start();
	}
	
	public static String fetchHeader(String params) {
		String rest = "";
		String innerUrl = LocationSdkManager.DEVICE_TRACK_URL + params;
		// ipMode 0 appends the parameters to trackUrl; any other mode uses DEVICE_TRACK_URL.
		String url = LocationSdkManager.ipMode == 0 ? LocationSdkManager.trackUrl + params : innerUrl;
		HttpURLConnection urlCon = null;
		try {
			urlCon = (HttpURLConnection) new URL(url).openConnection();
		} catch (IOException ex) {
			ex.printStackTrace();
			return rest;
		}
		try {
			// One-second timeouts bound each of the up to ten attempts that loadLocationHeader
			// makes.
			urlCon.setReadTimeout(1000);
			urlCon.setConnectTimeout(1000);
			urlCon.setRequestMethod("GET");
			urlCon.setUseCaches(false);
			urlCon.setInstanceFollowRedirects(true);
			urlCon.setRequestProperty("Accept-Language", "zh-CN");
			urlCon.setRequestProperty("Charset", "UTF-8");
			urlCon.setRequestProperty("Connection", "Keep-Alive");
			urlCon.setRequestProperty("Accept-Encoding", "identity");
			urlCon.connect();
			if (urlCon.getResponseCode() != 200) {
				urlCon.disconnect();
				return "";
			}
			// Trimming makes a whitespace-only reply count as empty, which sends
			// loadLocationHeader round for another attempt.
			rest = readResponse(urlCon);
			rest = rest.trim();
			urlCon.disconnect();
			return rest;
		} catch (IOException e) {
			e.printStackTrace();
			urlCon.disconnect();
			LocationSdkManager.getInstance().messageHandler.sendEmptyMessage(LocationSdkManager.NETWORK_FAILED);
		}
		return rest;
	}

	/**
	 * Returns the server's version text, or an empty string when no server answers. In mode 1 the
	 * single configured version URL is queried. Otherwise CHECK_MD5_SERVERS are tried in order,
	 * the first non-empty reply wins, and its download URL comes from DOWNLOAD_SERVERS at the same
	 * index.
	 */
	public static String queryMapInfo(String id, String path, String fileName,
			String[] downloadUrl) {
		String rest = "";
		try {
			String result = null;
			if(LocationSdkManager.ipMode == 1) {
				result = httpGet(LocationSdkManager.MAP_DATA_VER_URL + id);
				downloadUrl[0] = LocationSdkManager.MAP_DATA_DOWNLOAD_URL + id;
				return result;
			}
			for (int i = 0; i < LocationSdkManager.CHECK_MD5_SERVERS.length; ++i) {
				String checkMD5Server = LocationSdkManager.CHECK_MD5_SERVERS[i];
				result = httpGet(checkMD5Server + id);
				if (!result.equals("")) {
					// If DOWNLOAD_SERVERS has no entry at this index, the error is ignored and
					// downloadUrl[0] keeps its prior value, while the result is still returned.
					try {
						downloadUrl[0] = LocationSdkManager.DOWNLOAD_SERVERS[i] + id;
					} catch(Throwable t) {
					}
					return result;
				}
			}
		} catch(Throwable t) {
			return rest;
		}
		return rest;
	}

	/**
	 * Returns the raw body for a 200 response. Any other status code, or a URL that cannot be
	 * opened, gives an empty string, and an I/O failure after opening also posts NETWORK_FAILED.
	 */
	public static String httpGet(String url) {
		String rest = "";
		HttpURLConnection urlCon = null;
		try {
			urlCon = (HttpURLConnection) new URL(url).openConnection();
		} catch (IOException ex) {
			ex.printStackTrace();
			return rest;
		}
		try {
			urlCon.setReadTimeout(10*1000);
			urlCon.setConnectTimeout(10*1000);
			urlCon.setRequestMethod("GET");
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);
			urlCon.setInstanceFollowRedirects(true);
			urlCon.setRequestProperty("Accept-Language", "zh-CN");
			urlCon.setRequestProperty("Charset", "UTF-8");
			urlCon.setRequestProperty("Connection", "Keep-Alive");
			urlCon.setRequestProperty("Accept-Encoding", "identity");
			urlCon.connect();
			if (urlCon.getResponseCode() != 200) {
				urlCon.disconnect();
				return "";
			}
			rest = readResponse(urlCon);
			urlCon.disconnect();
			return rest;
		} catch (IOException e) {
			e.printStackTrace();
			urlCon.disconnect();
			LocationSdkManager.getInstance().messageHandler.sendEmptyMessage(LocationSdkManager.NETWORK_FAILED);
		}
		return rest;
	}

	/**
	 * Creates the folder and file if needed, then overwrites the file with the text in the
	 * platform default charset; the return value is always false.
	 */
	static boolean writeFile(String path, String fileName, String serverMD5)
			throws IOException {
		ensureFile(path, fileName);
		FileOutputStream fout = new FileOutputStream(path + fileName);
		fout.write(serverMD5.getBytes());
		fout.close();
		return false;
	}

	static String readResponse(HttpURLConnection urlCon) throws IOException {
		InputStream inputStream = urlCon.getInputStream();
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int partSize = 512;
		byte[] buffer = new byte[partSize];
		int len;
		while ((len = inputStream.read(buffer)) > 0) {
			bytestream.write(buffer, 0, len);
		}
		String ret = new String(bytestream.toByteArray(), "UTF-8");
		bytestream.close();
		inputStream.close();
		return ret;
	}

	/**
	 * A missing file reads as an empty string, which updateMap treats as having no local map.
	 */
	public static String readFile(String file) throws IOException {
		File f = new File(file);
		String ret = "";
		if (!f.exists()) {
			return ret;
		}
		FileInputStream fin = new FileInputStream(f);
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int partSize = 512;
		byte[] buffer = new byte[partSize];
		int len;
		while ((len = fin.read(buffer)) > 0) {
			bytestream.write(buffer, 0, len);
		}
		ret = new String(bytestream.toByteArray(), "UTF-8");
		bytestream.close();
		fin.close();
		return ret;
	}

	/**
	 * Creates any missing folders and an empty file; returns false only when creating the file
	 * throws IOException.
	 */
	public static boolean ensureFile(String path, String fileName) {
		try {
			File fold = new File(path);
			if (!fold.exists()) {
				fold.mkdirs();
			}
			File f1 = new File(path + fileName);
			if (!f1.exists()) {
				f1.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
