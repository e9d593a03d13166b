/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the login jobs.
 *
 * Platform (Conet's addresses):
 * - /sdk/terrace g=get   the game's init info (verify, pay_verify, title, notice, currency, data)
 * - /sdk/terrace g=l     login by name and password (uid, mobile, a new session_id)
 * - /sdk/terrace g=r     register by name (or by phone: mobile + phonecode from /sdk/registerphone/code)
 * - /sdk/terrace g=qr    quick register: the platform makes the name and password
 * - /sdk/terrace g=msg   the newest platform notice published after the device's saved time
 *   (every /sdk/terrace reply is encoded, PlatformServer.encode)
 * - /sdk/account         the account report after login / register / quick register (Conet.AccountUrl)
 * - /sdk/init            device activation (uirInit)
 * - /sdk/roleinfo        the role the game entered with (signed with Conet.roleInfo_sign)
 * - /sdk/realname/check  the account's real-name record ("boom" for none)
 * - /sdk/realname/submit a real name and id card for the account
 * - /sdk/agreement       the user agreement page
 * - /sdk/bindphone/code, /sdk/bindphone/sure        bind a phone to an account with an SMS code
 * - /sdk/registerphone/code                         SMS code for registering by phone
 * - /sdk/retrieve/code, /sdk/retrieve/submit        new password by name + bound phone + SMS code
 * Game server (Client_Url):
 * - /game/check_session and /game?operation=CHECK_SESSION   a session the platform issued to the uid
 * - /game/imei           the device report of a player entering the game
 * - /game/machinecode    the machine-code report at SDK init
 *
 * SMS codes are random six-digit numbers kept in server.smsCodes (phone -> code).
 */
package stub.platform;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginRoutes {

	/** The one game the platform serves (Game_Id of the shipped settings). */
	public static final String GAME_ID = "44755";
	/** The game's init settings (g=get); tests change them. */
	public static volatile int verify = 0;
	public static volatile int payVerify = 2;
	/** 1: the login page shows the title; otherwise it runs the notice */
	public static volatile int noticeStatus = 0;
	public static volatile String title = "罗马帝国";
	public static volatile String notice = "新服“凯撒之路”今日10:00开启";
	public static volatile String currency = "元宝";

	/** Platform notices of the game, oldest first: {title, content, pub_time (seconds), path}. */
	public static final List<String[]> notices = Collections.synchronizedList(new ArrayList<String[]>());
	/** Roles reported with a good sign: uid -> the role's fields, text decoded. */
	public static final Map<String, Map<String, String>> roles = new ConcurrentHashMap<String, Map<String, String>>();
	/** Device reports of players entering the game: identityId -> the report's fields. */
	public static final Map<String, Map<String, String>> imeiReports = new ConcurrentHashMap<String, Map<String, String>>();
	/** Machine codes: imei -> "qdCode1/qdCode2" of the build that first reported it. */
	public static final Map<String, String> machines = new ConcurrentHashMap<String, String>();
	/** Activated devices (uirInit): imei -> game id. */
	public static final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	private static final String ROLE_SIGN_KEY = "zv_role_2019";
	private static final String MACHINE_SIGN_KEY = "zv_machine_2019";
	private static final Random random = new Random();

	static {
		notices.add(new String[] { "新服开启", "新服“凯撒之路”今日10:00开启，快来抢占先机！", "1560000000", "" });
	}

	static void register(final PlatformServer server) {
		server.route("/sdk/terrace", "get", p -> {
			JSONObject data = new JSONObject().put("verify", verify).put("pay_verify", payVerify);
			if (!GAME_ID.equals(p.get("gid"))) {
				// the client reads verify/pay_verify before r, so they come with a refusal too
				return encoded(new JSONObject().put("r", 1).put("msg", "游戏不存在").put("data",
						data.put("verify", 0).put("pay_verify", 0)));
			}
			data.put("status", noticeStatus).put("title", title).put("notice", notice).put("currency", currency)
					.put("data", new JSONObject().put("gid", GAME_ID).put("channel", p.get("channel_id")).toString());
			return encoded(new JSONObject().put("r", 0).put("data", data));
		});
		server.route("/sdk/terrace", "l", p -> {
			PlatformServer.Account a = p.get("username") == null ? null : server.accounts.get(p.get("username"));
			if (!GAME_ID.equals(p.get("gid"))) {
				return encoded(new JSONObject().put("r", 1).put("msg", "游戏不存在"));
			}
			if (a == null || !a.password.equals(p.get("password"))) {
				return encoded(new JSONObject().put("r", 1).put("msg", "用户名或密码不正确"));
			}
			return encoded(session(server, a));
		});
		server.route("/sdk/terrace", "r", p -> {
			String name = p.get("username");
			String password = p.get("password");
			String mobile = p.get("mobile");
			String fault = null;
			if (!GAME_ID.equals(p.get("gid"))) {
				fault = "游戏不存在";
			} else if (name == null || !name.matches("[A-Za-z0-9_]{6,20}")) {
				fault = "用户名格式不正确";
			} else if (password == null || !password.matches("[A-Za-z0-9_]{6,20}")) {
				fault = "密码格式不正确";
			} else if (server.accounts.containsKey(name)) {
				fault = "该用户名已被注册";
			} else if (mobile != null && phoneTaken(server, mobile)) {
				fault = "手机号已注册";
			} else if (mobile != null && !server.checkCode(mobile, p.get("phonecode"))) {
				fault = "验证码错误";
			}
			if (fault != null) {
				return encoded(new JSONObject().put("r", 1).put("msg", fault));
			}
			PlatformServer.Account a = new PlatformServer.Account();
			a.uid = server.nextId();
			a.name = name;
			a.password = password;
			if (mobile != null) {
				a.phone = mobile;
			}
			server.accounts.put(name, a);
			// a success carries no "msg": RegisterUser takes any msg for a refusal
			return encoded(session(server, a));
		});
		server.route("/sdk/terrace", "qr", p -> {
			if (!GAME_ID.equals(p.get("gid"))) {
				return encoded(new JSONObject().put("r", 1).put("msg", "游戏不存在"));
			}
			PlatformServer.Account a = new PlatformServer.Account();
			a.uid = server.nextId();
			a.name = "zv" + a.uid;
			a.password = randomPassword();
			a.quick = true;
			server.accounts.put(a.name, a);
			return encoded(session(server, a).put("password", a.password));
		});
		server.route("/sdk/terrace", "msg", p -> {
			long after = toLong(p.get("time"));
			String[] newest = null;
			synchronized (notices) {
				for (String[] n : notices) {
					if (toLong(n[2]) > after && (newest == null || toLong(n[2]) >= toLong(newest[2]))) {
						newest = n;
					}
				}
			}
			JSONObject data = new JSONObject().put("title", "").put("content", "").put("pub_time", "").put("path", "");
			if (newest != null && GAME_ID.equals(p.get("gid"))) {
				data.put("title", newest[0]).put("content", newest[1]).put("pub_time", newest[2]).put("path", newest[3]);
			}
			return encoded(new JSONObject().put("r", 0).put("data", data));
		});

		server.route("/sdk/account", p -> {
			String g = p.get("g");
			if ("qr".equals(g)) {
				return status(1, "ok");
			}
			PlatformServer.Account a = p.get("username") == null ? null : server.accounts.get(p.get("username"));
			if (a == null || !a.password.equals(p.get("password"))) {
				return status(0, "账号不存在或密码错误");
			}
			return status(1, "ok");
		});
		server.route("/sdk/init", p -> {
			String imei = p.get("imei");
			if (!GAME_ID.equals(p.get("gameid")) || imei == null || imei.isEmpty()) {
				return status(-1, "参数错误");
			}
			// 1: a new device; 2: one activated before
			return status(devices.put(imei, GAME_ID) == null ? 1 : 2, "ok");
		});
		server.route("/sdk/roleinfo", p -> {
			String sign = md5("game_id=" + p.get("gid") + "role_id=" + p.get("roleId") + "sid=" + p.get("sid") + "uid="
					+ p.get("uid") + ROLE_SIGN_KEY);
			if (!sign.equals(p.get("sign")) || server.accountByUid(p.get("uid")) == null) {
				return status(0, "签名错误");
			}
			Map<String, String> role = new HashMap<String, String>(p);
			role.put("roleName", unescape(p.get("roleName")));
			role.put("sName", unescape(p.get("sName")));
			roles.put(p.get("uid"), role);
			return status(1, "ok");
		});

		server.route("/sdk/realname/check", p -> {
			PlatformServer.Account a = p.get("uid") == null ? null : server.accountByUid(p.get("uid"));
			boolean none = a == null || a.idCard == null || a.idCard.isEmpty();
			return new JSONObject().put("realname", none ? "boom" : a.realName).put("id_card", none ? "boom" : a.idCard)
					.toString();
		});
		server.route("/sdk/realname/submit", p -> {
			PlatformServer.Account a = p.get("uid") == null ? null : server.accountByUid(p.get("uid"));
			String name = unescape(p.get("realname"));
			String id = p.get("id_card");
			if (a == null) {
				return status(0, "账号不存在");
			}
			if (!validName(name) || !validIdCard(id)) {
				return status(0, "身份信息有误");
			}
			a.realName = name;
			a.idCard = id.toUpperCase();
			return status(1, "认证成功");
		});
		server.route("/sdk/agreement", p -> "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
				+ "<h3>用户协议</h3><p>欢迎使用本平台的游戏服务。注册即表示您同意遵守本协议及相关法律法规，"
				+ "妥善保管账号与密码，并如实填写实名信息。</p></body></html>");

		server.route("/sdk/bindphone/code", p -> {
			PlatformServer.Account a = p.get("user") == null ? null : server.accounts.get(p.get("user"));
			String phone = p.get("phone");
			if (a == null) {
				return status(0, "账号不存在");
			}
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return status(0, "手机号码有误");
			}
			if (phoneTaken(server, phone) && !phone.equals(a.phone)) {
				return status(0, "该手机号已绑定其他账号");
			}
			server.sendCode(phone);
			return status(1, "验证码已发送");
		});
		server.route("/sdk/bindphone/sure", p -> {
			PlatformServer.Account a = p.get("user") == null ? null : server.accounts.get(p.get("user"));
			String phone = p.get("phone");
			if (a == null || phone == null || !server.checkCode(phone, p.get("code"))) {
				return status(0, "验证码错误");
			}
			server.smsCodes.remove(phone);
			a.phone = phone;
			return status(1, "绑定成功");
		});
		server.route("/sdk/registerphone/code", p -> {
			String phone = p.get("phone");
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return new JSONObject().put("r", 2).put("msg", "手机号码有误").toString();
			}
			if (phoneTaken(server, phone) || server.accounts.containsKey(phone)) {
				return new JSONObject().put("r", 1).put("msg", "手机号已注册").toString();
			}
			server.sendCode(phone);
			return new JSONObject().put("r", 0).put("msg", "验证码已发送").toString();
		});
		server.route("/sdk/retrieve/code", p -> {
			PlatformServer.Account a = p.get("user") == null ? null : server.accounts.get(p.get("user"));
			String phone = p.get("phone");
			if (a == null || phone == null || !phone.equals(a.phone)) {
				return status(0, "用户名与绑定的手机号不符");
			}
			server.sendCode(phone);
			return status(1, "验证码已发送");
		});
		server.route("/sdk/retrieve/submit", p -> {
			PlatformServer.Account a = p.get("user") == null ? null : server.accounts.get(p.get("user"));
			String phone = p.get("phone");
			String newpass = p.get("newpass");
			if (a == null || phone == null || !phone.equals(a.phone) || !server.checkCode(phone, p.get("code"))) {
				return status(0, "验证码错误");
			}
			if (newpass == null || !newpass.matches("[A-Za-z0-9_]{6,20}")) {
				return status(0, "新密码格式不正确");
			}
			server.smsCodes.remove(phone);
			a.password = newpass;
			return status(1, "密码已修改");
		});

		server.route("/game/check_session", p -> checkSession(server, p));
		server.route("/game", p -> "CHECK_SESSION".equals(p.get("operation")) ? checkSession(server, p)
				: status(0, "unknown operation"));
		server.route("/game/imei", p -> {
			String identityId = p.get("identityId");
			String uid = p.get("uid");
			// the client's sign: md5(identityId + uid + imei); a missing imei was sent as "null"
			String sign = md5(identityId + uid + (p.containsKey("imei") ? p.get("imei") : "null"));
			if (identityId == null || uid == null || uid.isEmpty() || !sign.equals(p.get("sign"))) {
				return new JSONObject().put("state", 0).toString();
			}
			imeiReports.put(identityId, new HashMap<String, String>(p));
			return new JSONObject().put("state", 1).toString();
		});
		server.route("/game/machinecode", p -> machineCode(p));
	}

	/**
	 * The machine-code report. Rule: the sign must be md5(imei + qdCode1 + qdCode2 + MachineCode_Sign)
	 * of the shipped settings, else status 0. A device belongs to the build (channel codes
	 * qdCode1/qdCode2) that first reported its imei: a report from a build with other codes is
	 * status 0 (the platform changed, and the game refuses login); the first report and later
	 * reports from the same build are status 1.
	 */
	private static String machineCode(Map<String, String> p) throws Exception {
		String imei = p.containsKey("imei") ? p.get("imei") : "null";
		String codes = p.get("qdCode1") + "/" + p.get("qdCode2");
		String sign = md5(imei + p.get("qdCode1") + p.get("qdCode2") + MACHINE_SIGN_KEY);
		if (!sign.equals(p.get("sign"))) {
			return status(0, "签名错误");
		}
		String first = machines.putIfAbsent(imei, codes);
		if (first != null && !first.equals(codes)) {
			return status(0, "设备已在其他渠道登录");
		}
		return status(1, "ok");
	}

	/** Valid when the platform issued this session to this uid. */
	private static String checkSession(PlatformServer server, Map<String, String> p) throws Exception {
		String uid = p.get("uid");
		String session = p.get("session_id");
		if (uid == null || session == null || !uid.equals(server.sessions.get(session))) {
			return status(0, "session无效");
		}
		return new JSONObject().put("status", 1).put("data", uid).toString();
	}

	/** A new session for the account: the login reply's fields. */
	private static JSONObject session(PlatformServer server, PlatformServer.Account a) throws Exception {
		String session = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(session, a.uid);
		return new JSONObject().put("r", 0).put("uid", a.uid).put("username", a.name)
				.put("mobile", a.phone == null ? "" : a.phone).put("session_id", session);
	}

	private static boolean phoneTaken(PlatformServer server, String phone) {
		for (PlatformServer.Account a : server.accounts.values()) {
			if (phone.equals(a.phone)) {
				return true;
			}
		}
		return false;
	}

	/** A Chinese name of 2 to 4 characters, or a minority name joined by "·" (2 to 15). */
	static boolean validName(String name) {
		return name != null && (name.matches("[\\u4e00-\\u9fa5]{2,4}")
				|| name.matches("(?=.{2,15}$)[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)+"));
	}

	/** 18 characters: 17 digits and a last digit or X. */
	static boolean validIdCard(String id) {
		return id != null && id.matches("\\d{17}[\\dXx]");
	}

	private static String randomPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Undoes the client's \\uXXXX escapes (UtilOthers.string2Unicode). */
	static String unescape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(text.charAt(i++));
			}
		}
		return sb.toString();
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String status(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg).toString();
	}

	private static String encoded(JSONObject reply) {
		return PlatformServer.encode(reply.toString());
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
