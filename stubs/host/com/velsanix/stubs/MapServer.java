/*
 * Stand-in for the map-data, tracking and trace servers that MapUpdater and LocationBridge talk to,
 * which cannot be had here. It listens on loopback only, HTTP and UDP on one port number:
 *   GET /map/version/<bdid>    the md5 of the building's map zip; an empty body when it has none
 *   GET /map/download/<bdid>   that zip, made from the text files of the folder <root>/<bdid>/
 *   GET /track?...&bdid=<bdid> the proxy name under which the device sends its traces
 *   UDP                        trace packets, printed
 * On its own: java -cp ... com.velsanix.stubs.MapServer <folder> <port>
 */
package com.velsanix.stubs;

import com.drarodor.cloud2.common.HexUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.navi.LocationSdkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MapServer {
	static final String HOST = "127.0.0.1";

	final File root;
	final PrintStream out;
	final HttpServer http;
	final DatagramSocket udp;
	/** Each request and trace packet, as printed. */
	public final List<String> log = new CopyOnWriteArrayList<String>();

	/** Port 0 takes a free one. */
	public MapServer(File root, int port, PrintStream out) throws IOException {
		this.root = root;
		this.out = out;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port()));
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		http.start();
		Thread traces = new Thread() {
			public void run() {
				byte[] data = new byte[65536];
				while (!udp.isClosed()) {
					DatagramPacket packet = new DatagramPacket(data, data.length);
					try {
						udp.receive(packet);
						print("trace " + new String(data, 0, packet.getLength(), StandardCharsets.UTF_8));
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		traces.setDaemon(true);
		traces.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		udp.close();
	}

	void print(String line) {
		log.add(line);
		out.println("server: " + line);
	}

	/** Points the app's server settings at this server. */
	public void pointAppAt() {
		LocationConfig.PRIMARY_HOST = HOST;
		LocationConfig.BACKUP_HOST = HOST;
		LocationConfig.SERVER_PORT = port();
		LocationSdkManager.MAP_DATA_VER_URL = here(LocationSdkManager.MAP_DATA_VER_URL);
		LocationSdkManager.MAP_DATA_DOWNLOAD_URL = here(LocationSdkManager.MAP_DATA_DOWNLOAD_URL);
		for (int i = 0; i < LocationSdkManager.CHECK_MD5_SERVERS.length; i++)
			LocationSdkManager.CHECK_MD5_SERVERS[i] = here(LocationSdkManager.CHECK_MD5_SERVERS[i]);
		for (int i = 0; i < LocationSdkManager.DOWNLOAD_SERVERS.length; i++)
			LocationSdkManager.DOWNLOAD_SERVERS[i] = here(LocationSdkManager.DOWNLOAD_SERVERS[i]);
		LocationSdkManager.trackUrl = here(LocationSdkManager.trackUrl);
		LocationSdkManager.DEVICE_TRACK_URL = here(LocationSdkManager.DEVICE_TRACK_URL);
	}

	String here(String url) {
		return url.replaceFirst("^http://[^/]+", "http://" + HOST + ":" + port());
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File folder = new File(root, name);
		byte[] body = new byte[0];
		int status = 200;
		if (path.startsWith("/map/version/")) {
			if (folder.isDirectory())
				body = md5(zip(folder)).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/map/download/") && folder.isDirectory()) {
			body = zip(folder);
		} else if (path.equals("/track")) {
			String query = exchange.getRequestURI().getQuery();
			body = ("proxy-" + query.replaceAll(".*bdid=([^&]*).*", "$1")).getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
		}
		print("GET " + exchange.getRequestURI() + " -> " + status + " " + body.length + " bytes");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The folder's files in a zip; the same files give the same bytes. */
	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			ZipEntry entry = new ZipEntry(file.getName());
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	static String md5(byte[] data) {
		try {
			return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		MapServer server = new MapServer(new File(args[0]), Integer.parseInt(args[1]), System.out);
		System.out.println("map server on " + HOST + ":" + server.port() + " over " + args[0]);
	}
}
