/*
 * Part of the platform stand-in server (see PlatformServer): the addresses of the pay jobs.
 *
 * - /game/getcpid      the game server's order id for a charge (amount = money x Rate)
 * - /pay/cards         cards, rebates and coupons for a payment (Conet.payCardsUrl)
 * - /pay/alipay        Alipay order (signinfo for PayTask)
 * - /pay/wxh5          WeChat H5 order (paylink, encoded as ParseData.deciphering undoes)
 * - /pay/yee           bank card order (url of the card pay page, orderid)
 * - /pay/yee/page      the card pay page; it links to payment://success
 * - /pay/yee/card      the card form of that page: binds the card to the order's user
 * - /pay/yee/bind      saved cards (Conet.YeeUrlBindStr), /pay/cardlist the same (Conet.platformCardUrl)
 * - /pay/status        an order's status: 1 paid, 3 pending, 0 failed with msg
 *
 * Orders are made from the request's amount and user and stay unpaid (status 3) unless a test's own
 * call marks one paid (server.markPaid) or failed.
 */
package stub.platform;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRoutes {

	/** One bank card a user saved with the card form of the pay page. */
	public static class Card {
		public final String bindid;
		/** Bank and kind, e.g. "招商银行储蓄卡" (the last three characters are the kind). */
		public final String name;
		public final String last;

		public Card(String bindid, String name, String last) {
			this.bindid = bindid;
			this.name = name;
			this.last = last;
		}
	}

	/** uid -> the user's saved cards. */
	public static final Map<String, List<Card>> cards = new ConcurrentHashMap<String, List<Card>>();

	/** The rebate table: {min, max (0: no upper bound), rebate in percent of the price}. */
	static final int[][] REBATES = { { 100, 499, 90 }, { 500, 0, 80 } };

	static void register(final PlatformServer server) {

		server.route("/game/getcpid", p -> {
			int amount = toInt(p.get("amount"));
			if (amount <= 0 || empty(p.get("serverid"))) {
				return new JSONObject().put("status", 0).put("msg", "参数错误").toString();
			}
			PlatformServer.Order o = newOrder(server, p.get("identityId"), amount, "game");
			return new JSONObject().put("status", 1)
					.put("data", new JSONObject().put("orderid", o.id).put("amount", amount)).toString();
		});

		server.route("/pay/cards", p -> {
			String uid = p.get("identity_id");
			if (!loggedIn(server, uid, p.get("sid")) || !cardKey(uid).equals(p.get("encryptkey"))) {
				return new JSONObject().put("status", 0).put("msg", "登录已失效").toString();
			}
			JSONArray rebates = new JSONArray();
			for (int[] r : REBATES) {
				rebates.put(new JSONObject().put("min", r[0]).put("max", r[1]).put("rebate", r[2]));
			}
			JSONObject reply = new JSONObject().put("status", 1).put("rebates", rebates)
					.put("usable_coupon", 0).put("coupon", "0").put("money", "0");
			if (cards.containsKey(uid) && !cards.get(uid).isEmpty()) {
				reply.put("cardlist", cardList(uid));
			}
			return reply.toString();
		});

		server.route("/pay/alipay", p -> {
			PlatformServer.Account a = byName(server, p.get("to_username"));
			int cash = toInt(p.get("cash"));
			if (a == null || cash <= 0) {
				return new JSONObject().put("status", 0).put("msg", a == null ? "用户不存在" : "金额错误").toString();
			}
			PlatformServer.Order o = newOrder(server, a.uid, cash, "ALIPAY");
			String info = "partner=\"" + p.get("partner") + "\"&out_trade_no=\"" + o.id + "\"&subject=\"\"&total_fee=\""
					+ cash + "\"&service=\"" + p.get("service") + "\"&sign=\"" + md5(o.id + cash) + "\"&sign_type=\"RSA\"";
			return new JSONObject().put("status", 1).put("orderid", o.id).put("subject", "")
					.put("signinfo", info).toString();
		});

		server.route("/pay/wxh5", p -> {
			PlatformServer.Account a = byName(server, p.get("to_username"));
			int cash = toInt(p.get("cash"));
			if (a == null || cash <= 0) {
				return new JSONObject().put("status", 0).put("msg", a == null ? "用户不存在" : "金额错误").toString();
			}
			PlatformServer.Order o = newOrder(server, a.uid, cash, "GOODVXV");
			String link = server.base().substring("http:".length()) + "/pay/wxh5/page?orderid=" + o.id;
			return new JSONObject().put("status", 1).put("orderid", o.id)
					.put("paylink", PlatformServer.encode(link)).toString();
		});

		server.route("/pay/wxh5/page", p -> {
			PlatformServer.Order o = server.orders.get(String.valueOf(p.get("orderid")));
			if (o == null) {
				return "<html><body>订单不存在</body></html>";
			}
			return "<html><body><p>微信支付 " + o.amount + " 元</p><a href=\"weixin://wap/pay?orderid=" + o.id
					+ "\">打开微信支付</a></body></html>";
		});

		server.route("/pay/yee", p -> {
			String uid = p.get("identity_id");
			int cash = toInt(p.get("cash"));
			if (server.accountByUid(String.valueOf(uid)) == null || cash <= 0) {
				return new JSONObject().put("status", 0).put("msg", cash <= 0 ? "金额错误" : "用户不存在").toString();
			}
			String bindid = p.get("bindid");
			if (!empty(bindid) && findCard(uid, bindid) == null) {
				return new JSONObject().put("status", 0).put("msg", "银行卡不存在").toString();
			}
			PlatformServer.Order o = newOrder(server, uid, cash, "YEEPAY");
			String url = server.base() + "/pay/yee/page?orderid=" + o.id + (empty(bindid) ? "" : "&bindid=" + bindid);
			return new JSONObject().put("status", 1).put("orderid", o.id).put("url", url).toString();
		});

		server.route("/pay/yee/page", p -> {
			PlatformServer.Order o = server.orders.get(String.valueOf(p.get("orderid")));
			if (o == null) {
				return "<html><body>订单不存在</body></html>";
			}
			Card card = empty(p.get("bindid")) ? null : findCard(o.uid, p.get("bindid"));
			if (card != null) {
				return "<html><body><p>订单 " + o.id + "：" + o.amount + " 元，" + card.name + " 尾号 " + card.last
						+ "</p><a href=\"payment://success\">确认支付</a></body></html>";
			}
			return "<html><body><p>订单 " + o.id + "：" + o.amount + " 元</p><form method=\"post\" action=\"/pay/yee/card\">"
					+ "<input type=\"hidden\" name=\"orderid\" value=\"" + o.id + "\"/>"
					+ "<input name=\"bank\"/><input name=\"kind\"/><input name=\"card_no\"/>"
					+ "<input type=\"submit\" value=\"支付\"/></form></body></html>";
		});

		server.route("/pay/yee/card", p -> {
			PlatformServer.Order o = server.orders.get(String.valueOf(p.get("orderid")));
			String no = String.valueOf(p.get("card_no"));
			if (o == null || !no.matches("\\d{12,19}")) {
				return "<html><body>卡号错误</body></html>";
			}
			List<Card> list = cards.computeIfAbsent(o.uid, k -> new ArrayList<Card>());
			list.add(new Card(server.nextId(), p.get("bank") + p.get("kind"), no.substring(no.length() - 4)));
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=payment://success\"/></head>"
					+ "<body><a href=\"payment://success\">完成</a></body></html>";
		});

		PlatformServer.Route saved = p -> {
			String uid = empty(p.get("uid")) ? p.get("identity_id") : p.get("uid");
			if (!loggedIn(server, uid, p.get("sid")) || !cardKey(uid).equals(p.get("encryptkey"))) {
				return new JSONObject().put("error_msg", "登录已失效").toString();
			}
			if (!cards.containsKey(uid) || cards.get(uid).isEmpty()) {
				return new JSONObject().put("error_msg", "没有绑定的银行卡").toString();
			}
			return new JSONObject().put("cardlist", cardList(uid)).toString();
		};
		server.route("/pay/yee/bind", saved);
		server.route("/pay/cardlist", saved);

		server.route("/pay/status", p -> {
			PlatformServer.Order o = server.orders.get(String.valueOf(p.get("orderid")));
			if (empty(p.get("key"))) {
				return new JSONObject().put("status", 0).put("msg", "签名错误").toString();
			}
			if (o == null) {
				return new JSONObject().put("status", 0).put("msg", "订单不存在").toString();
			}
			return new JSONObject().put("status", o.status).put("orderid", o.id).put("msg", o.msg).toString();
		});
	}

	private static PlatformServer.Order newOrder(PlatformServer server, String uid, int amount, String method) {
		PlatformServer.Order o = new PlatformServer.Order();
		o.id = server.nextId();
		o.uid = uid;
		o.amount = amount;
		o.method = method;
		server.orders.put(o.id, o);
		return o;
	}

	private static boolean loggedIn(PlatformServer server, String uid, String sid) {
		return uid != null && sid != null && uid.equals(server.sessions.get(sid));
	}

	private static PlatformServer.Account byName(PlatformServer server, String name) {
		for (PlatformServer.Account a : server.accounts.values()) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private static Card findCard(String uid, String bindid) {
		List<Card> list = cards.get(String.valueOf(uid));
		if (list != null) {
			for (Card c : list) {
				if (c.bindid.equals(bindid)) {
					return c;
				}
			}
		}
		return null;
	}

	private static JSONArray cardList(String uid) throws Exception {
		JSONArray list = new JSONArray();
		for (Card c : cards.get(uid)) {
			list.put(new JSONObject().put("bindid", c.bindid).put("card_name", c.name).put("card_last", c.last));
		}
		return list;
	}

	/** The card queries' key: md5 of the last ten characters of md5("bindlist_type_2_by_id_" + uid). */
	private static String cardKey(String uid) throws Exception {
		String s = md5("bindlist_type_2_by_id_" + uid);
		return md5(s.substring(s.length() - 10));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		String h = new BigInteger(1, d).toString(16);
		while (h.length() < 32) {
			h = "0" + h;
		}
		return h;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
