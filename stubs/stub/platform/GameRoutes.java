/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the game jobs.
 * - TerraceUrl g=rl: the games recommended in the quit dialog (name, APK address, icon address).
 * - /files/games/<package>.apk and /files/icons/<package>.png: each recommended game's installer
 *   and icon, made from its entry.
 * - /game/update.apk and /game/update.html (the game's own server, Client_Url): the latest
 *   version's installer and its release notes.
 */
package stub.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRoutes {

	/**
	 * Games the platform recommends, in order: name -> package. Tests may take games out (their
	 * files are then refused); the addresses of the games listed here at start are set up once.
	 */
	public static final Map<String, String> recommended = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** The newest version of the game, served at /game/update.apk. */
	public static volatile String latestVersion = "1.0.1";

	static {
		recommended.put("星河远征", "com.zv.xinghe");
		recommended.put("山海奇缘", "com.zv.shanhai");
		recommended.put("龙城霸业", "com.zv.longcheng");
	}

	static void register(final PlatformServer server) {
		server.route("/sdk/terrace", "rl", params -> {
			JSONObject reply = new JSONObject();
			if (!"android".equals(params.get("device"))) {
				reply.put("r", 1).put("msg", "不支持的设备类型");
			} else if (recommended.isEmpty()) {
				reply.put("r", 1).put("msg", "暂无推荐游戏");
			} else {
				JSONArray list = new JSONArray();
				synchronized (recommended) {
					for (Map.Entry<String, String> game : recommended.entrySet()) {
						list.put(new JSONObject().put("name", game.getKey())
								.put("url", server.base() + apkPath(game.getValue()))
								.put("icon", server.base() + iconPath(game.getValue())));
					}
				}
				reply.put("r", 0).put("list", list);
			}
			return PlatformServer.encode(reply.toString());
		});
		synchronized (recommended) {
			for (String pkg : recommended.values()) {
				serve(server, pkg);
			}
		}
		server.route("/game/update.apk", params -> apk("org.cocos2dx.lua", latestVersion, 64 * 1024));
		server.route("/game/update.html", params -> "<html><body><h3>版本 " + latestVersion
				+ "</h3><p>新版本已发布，请升级。</p></body></html>");
	}

	private static void serve(PlatformServer server, final String pkg) {
		server.route(apkPath(pkg), params -> {
			if (!recommended.containsValue(pkg)) {
				throw new IllegalStateException("no longer recommended: " + pkg);
			}
			return apk(pkg, "1.0", 4 * 1024);
		});
		server.route(iconPath(pkg), params -> png(48, 48, 0x404040 | (pkg.hashCode() & 0xbfbfbf)));
	}

	static String apkPath(String pkg) {
		return "/files/games/" + pkg + ".apk";
	}

	static String iconPath(String pkg) {
		return "/files/icons/" + pkg + ".png";
	}

	/** A small installer file: a zip with a manifest naming the package and version, and some data. */
	static byte[] apk(String pkg, String version, int dataSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + pkg + "\" android:versionName=\"" + version + "\"/>")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.putNextEntry(entry("classes.dex"));
		zip.write("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
		zip.closeEntry();
		byte[] data = new byte[dataSize];
		new Random((pkg + version).hashCode()).nextBytes(data);
		zip.putNextEntry(entry("assets/data.bin"));
		zip.write(data);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** A zip entry with a fixed time, so the same game always gives the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1546300800000L);
		return e;
	}

	/** A solid-colour PNG image. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9));
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		head.write(new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", head.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		png.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		png.write(t);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
