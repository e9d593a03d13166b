/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the float jobs
 * (com.belvotia.floatwindow.net.HttpUtil): change password, phone code, bind phone, platform coin.
 * Every reply is {"status":1|0,"msg":...}; the account is the one of the request's session.
 */
package stub.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FloatRoutes {

	/** A user's platform wallet: coin balance and coupons (each {value, least payment it may be used for}). */
	public static class Wallet {
		public int coins;
		public final List<int[]> coupons = new ArrayList<int[]>();
	}

	/** uid -> wallet; a user without one has no coins and no coupons. */
	public static final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();


	public static Wallet wallet(String uid) {
		Wallet w = wallets.get(uid);
		if (w == null) {
			w = new Wallet();
			wallets.put(uid, w);
		}
		return w;
	}

	/** The rebate of a payment of this money in the payment's rebate table; 100 (no discount) when none fits. */
	static int rebate(int money) {
		for (int[] r : PayRoutes.REBATES) {
			if (money >= r[0] && (r[1] <= 0 || money <= r[1])) {
				return r[2];
			}
		}
		return 100;
	}

	static void register(final PlatformServer server) {
		server.route("/float/changepwd", p -> {
			PlatformServer.Account a = account(server, p);
			if (a == null) {
				return reply(0, "登录已失效，请重新登录");
			}
			String newPwd = p.get("newpwd");
			if (!a.password.equals(p.get("oldpwd"))) {
				return reply(0, "原密码错误");
			}
			if (newPwd == null || !newPwd.matches("[A-Za-z0-9_]{6,20}")) {
				return reply(0, "新密码不符合要求");
			}
			a.password = newPwd;
			return reply(1, "修改成功");
		});
		server.route("/float/phone/code", p -> {
			PlatformServer.Account a = account(server, p);
			String phone = p.get("phone");
			if (a == null) {
				return reply(0, "登录已失效，请重新登录");
			}
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return reply(0, "手机号码有误");
			}
			for (PlatformServer.Account other : server.accounts.values()) {
				if (other != a && phone.equals(other.phone)) {
					return reply(0, "该手机号已绑定其他账号");
				}
			}
			server.sendCode(phone);
			return reply(1, "验证码已发送");
		});
		server.route("/float/phone/bind", p -> {
			PlatformServer.Account a = account(server, p);
			String phone = p.get("phone");
			if (a == null) {
				return reply(0, "登录已失效，请重新登录");
			}
			if (!server.checkCode(phone, p.get("code"))) {
				return reply(0, "验证码错误");
			}
			server.smsCodes.remove(phone);
			a.phone = phone;
			return reply(1, "绑定成功");
		});
		server.route("/float/platformcoin", p -> {
			PlatformServer.Account a = account(server, p);
			if (a == null) {
				return reply(0, "登录已失效，请重新登录");
			}
			int money = 0;
			try {
				money = Integer.parseInt(p.get("money"));
			} catch (Exception e) {
			}
			Wallet w = wallet(a.uid);
			int usable = 0;
			int couponValue = 0;
			synchronized (w) {
				for (int[] c : w.coupons) {
					if (money >= c[1]) {
						usable++;
						couponValue += c[0];
					}
				}
			}
			return "{\"status\":1,\"rebate\":\"" + rebate(money) + "\",\"usable_coupon\":" + usable
					+ ",\"coupon\":\"" + couponValue + "\",\"money\":\"" + w.coins + "\"}";
		});
	}

	/** The account of the request: its uid with the session ("sid") that uid holds. */
	private static PlatformServer.Account account(PlatformServer server, Map<String, String> p) {
		String uid = p.get("uid");
		String sid = p.get("sid");
		if (uid == null || sid == null || !uid.equals(server.sessions.get(sid))) {
			return null;
		}
		return server.accountByUid(uid);
	}

	private static String reply(int status, String msg) {
		return "{\"status\":" + status + ",\"msg\":\"" + msg + "\"}";
	}
}
