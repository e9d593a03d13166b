/*
 * Exercises the SDK's charge path from the game's side against the stub platform server: a faked
 * login session, the game's charge values, then the pay screens, which are caught as started
 * intents and built with Robolectric from those intents. Results are read from toasts, from
 * messages the Lua bridge recorded, from captured System.out and from the stub's orders and
 * request log. Settings a test changes, such as routes, the client URL, HTTP retries and
 * is_discount, are put back in finally blocks.
 */
package com.belvotia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belvotia.service.PayStatusService;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.library.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.PayRoutes;
import stub.platform.PlatformServer;

/** Charging from the game: supportGameCharge -> getcpid -> SDK_ChargeCoin -> Operate.payMoney -> the pay screens. */
public class PayTest extends GameTest {

	/** Starts the game, runs the SDK init as the flash screen's end does, and logs a platform user in as the login flow leaves it. */
	private PlatformServer.Account login(boolean realName) throws Exception {
		// Skips the login dialogs: the account and its session go straight into the stub, and the
		// Conet fields the login flow would set are filled in by hand.
		startGame();
		Conet.gameInfor = null;
		AFSDK.AF_Init();
		waitFor(() -> Conet.gameInfor != null);
		PlatformServer.Account a = new PlatformServer.Account();
		a.uid = server.nextId();
		a.name = "payer" + a.uid;
		a.password = "abc123";
		if (realName) {
			a.realName = "张三";
			a.idCard = "11010119900101123X";
		}
		server.accounts.put(a.name, a);
		// The session id is s plus the uid, the same value put in Conet.session_id.
		server.sessions.put("s" + a.uid, a.uid);
		Conet.uid = a.uid;
		Conet.session_id = "s" + a.uid;
		Conet.userName = a.name;
		// With pay_verify 2 an account without a real name still reaches the pay screen, as
		// payRealNameCheck shows; 3 asks for the real name first.
		Conet.pay_verify = 2;
		return a;
	}

	/** What the game does for a charge. */
	private static void charge(String money) {
		AFSDK sdk = AFSDK.getInstance();
		sdk.setValue("Game_Charge_Money", money);
		// With Rate 100 the stub records a charge of 6 as amount 600.
		sdk.setValue("Rate", "100");
		sdk.setValue("Game_Server_Id", "3");
		sdk.setValue("Game_Server_Name", "三区");
		sdk.setValue("Game_Role_Name", "hero");
		// The role id is the platform uid.
		sdk.setValue("Game_Role_Identityid", Conet.uid);
		Cocos2dxSupportClass.supportGameCharge();
	}

	private static Intent next(final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		// Drains the started-activity queue on each poll, dropping intents for other classes until
		// one for type appears; the one-element array lets the lambda hand the match out.
		await(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private BuyRechargeActivity payScreen(String money) throws Exception {
		charge(money);
		// Built from the started intent so that its extras reach the activity.
		return Robolectric.buildActivity(BuyRechargeActivity.class, next(BuyRechargeActivity.class)).setup().get();
	}

	private static View v(Activity a, String id) {
		// Ids are resolved by resource name at run time through Util.getResID.
		return a.findViewById(Util.getResID(a, id, "id"));
	}

	private static void pay(Activity a, String way) {
		v(a, way).performClick();
		v(a, "pay_sure").performClick();
	}

	private static boolean lua(String m) {
		// True once the Lua bridge has recorded message m.
		return Cocos2dxLuaJavaBridge.messages().contains(m);
	}

	private static long requests(String path, String part) {
		// Counts over a copy of the request log, so the stream runs on a fixed list.
		return new ArrayList<String>(server.requests).stream().filter(r -> r.startsWith(path) && r.contains(part)).count();
	}

	@Test
	public void chargeFromGameOpensPayScreen() throws Exception {
		login(true);
		BuyRechargeActivity pay = payScreen("6");
		assertEquals("6", ((TextView) v(pay, "info_value")).getText().toString());
		assertEquals(Conet.gameInfor.getCurrency(), ((TextView) v(pay, "info_goods_name")).getText().toString());
		// The order is stored under the cpid the SDK kept in Game_Charge_Cpid.
		assertEquals(600, server.orders.get(AFSDK.getInstance().getValue("Game_Charge_Cpid")).amount);

		// charge already calls supportGameCharge once; the extra call right after must not cost a
		// second getcpid request.
		long before = requests("/game/getcpid", "");
		charge("6");
		Cocos2dxSupportClass.supportGameCharge();
		next(BuyRechargeActivity.class);
		assertEquals(before + 1, requests("/game/getcpid", ""));

		// A zero amount gets no order.
		charge("0");
		await(() -> ShadowToast.showedToast("订单获取失败"));
		ShadowToast.reset();
		String client = AFSDK.getInstance().getValue("Client_Url");
		// Port 1 on loopback gives no answer, and with no retries and a 100 ms timeout the failure
		// toast comes quickly; finally restores the URL and sets 5 retries and 1500 ms.
		AFSDK.getInstance().setValue("Client_Url", "http://127.0.0.1:1/game");
		HttpUtil.getClient().setMaxRetriesAndTimeout(0, 100);
		try {
			charge("6");
			await(() -> ShadowToast.showedToast("订单获取失败"));
		} finally {
			AFSDK.getInstance().setValue("Client_Url", client);
			HttpUtil.getClient().setMaxRetriesAndTimeout(5, 1500);
		}
	}

	@Test
	public void payRealNameCheck() throws Exception {
		// Without a real name, pay_verify 2 still goes straight to the pay screen.
		login(false);
		charge("6");
		assertNotNull(next(BuyRechargeActivity.class));

		// At 3 the real-name dialog appears, and backing out of it still opens the pay screen.
		Conet.pay_verify = 3;
		charge("6");
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(Util.getResID(game, "pay_realname_yes2", "id")) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(Util.getResID(game, "realname_back", "id")).performClick();
		assertNotNull(next(BuyRechargeActivity.class));

		// a check that can't be read is reported
		PlatformServer.Route check = server.route("/sdk/realname/check", p -> "");
		try {
			charge("6");
			await(() -> ShadowToast.showedToast("身份证号码验证失败，请重新尝试！"));
		} finally {
			server.route("/sdk/realname/check", check);
		}
	}

	@Test
	public void alipay() throws Exception {
		login(true);
		// System.out is captured because the H5 way prints its URL after url  :, which must not
		// appear here.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// No paid result is set for the first payment, so it ends in the failure toast and no
			// PAYRESULT/true.
			pay(payScreen("6"), "lift_zhifubao");
			await(() -> ShadowToast.showedToast("支付失败"));
			assertFalse(lua("PAYRESULT/true"));

			// PayTask is told that the next result is paid.
			PayTask.setNextResultPaid(true);
			// Built with no intent, the screen relies on the state the charge above left.
			pay(Robolectric.buildActivity(BuyRechargeActivity.class).setup().get(), "lift_zhifubao");
			await(() -> lua("PAYRESULT/true") && ShadowToast.showedToast("支付成功"));
			// The order info carries the charge amount as total_fee.
			assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"6\""));
			// the Alipay result does not go on to the WeChat page
			assertFalse(printed.toString("UTF-8").contains("url  :"));
		} finally {
			System.setOut(out);
		}

		// An unknown user name makes the payment fail with the user-missing toast.
		Conet.userName = "nobody";
		pay(Robolectric.buildActivity(BuyRechargeActivity.class).setup().get(), "lift_zhifubao");
		await(() -> ShadowToast.showedToast("用户不存在"));
	}

	@Test
	public void wechatH5LoadsPaylink() throws Exception {
		login(true);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			pay(payScreen("6"), "lift_weixin");
			// The wait ends once the url  : prefix has been printed.
			await(() -> printed.toString("UTF-8").contains("url  :"));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("url  :" + Conet.WXH5_url));
		// WXH5_url is scheme-relative and points at the local stub.
		assertTrue(Conet.WXH5_url.startsWith("//127.0.0.1:"));
	}

	/** Opens the card pay page of a card order and returns its controller. */
	private ActivityController<BuyActivity> cardPage(Activity pay, String way) throws Exception {
		pay(pay, way);
		return Robolectric.buildActivity(BuyActivity.class, next(BuyActivity.class)).setup();
	}

	private static String orderOf(ActivityController<BuyActivity> page) {
		// The order id travels in the page intent's orderid extra.
		return page.getIntent().getStringExtra("orderid");
	}

	/** The pay page reaches payment://success; the order-status service runs. */
	private static void paymentSuccess(ActivityController<BuyActivity> page) {
		WebView web = (WebView) v(page.get(), "webview");
		shadowOf(web).getWebViewClient().onPageStarted(web, "payment://success", null);
		Intent s;
		do {
			s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"com.test.intentservice".equals(s.getAction()));
		Robolectric.buildService(PayStatusService.class, s).create().startCommand(0, 1);
		page.destroy();
	}

	@Test
	public void debitCardPaid() throws Exception {
		login(true);
		ActivityController<BuyActivity> page = cardPage(payScreen("6"), "lift_chuxuka_card");
		String url = page.getIntent().getStringExtra("url");
		// The card page loads the URL from its intent extra.
		assertEquals(url, shadowOf((WebView) v(page.get(), "webview")).getLastLoadedUrl());
		// Marked paid before success, so the first status answer is already paid and no failure is
		// sent.
		server.markPaid(orderOf(page));
		paymentSuccess(page);
		await(() -> lua("PAYRESULT/true"));
		assertFalse(lua("PAYRESULT/false"));
	}

	@Test
	public void cardOrderStatusBranches() throws Exception {
		login(true);
		// pending: asked again on MsgTask's schedule until paid
		final ActivityController<BuyActivity> page = cardPage(payScreen("6"), "lift_xinyong_card");
		paymentSuccess(page);
		String id = orderOf(page);
		// The order stays pending, so the service asks again; two requests show the schedule runs.
		await(() -> requests("/pay/status", "orderid=" + id) >= 2);
		assertFalse(lua("PAYRESULT/true"));
		// Once the order is paid, the next ask sends PAYRESULT/true.
		server.markPaid(id);
		await(() -> lua("PAYRESULT/true"));

		// failed: only the failure reaches the game
		Cocos2dxLuaJavaBridge.clearMessages();
		// Messages are cleared first so the asserts see only this order's results; the pay screen
		// is built anew without an intent.
		ActivityController<BuyActivity> failed = cardPage(
				Robolectric.buildActivity(BuyRechargeActivity.class).setup().get(), "lift_chuxuka_card");
		// Status 0 with a message makes the stub report the order as failed.
		server.orders.get(orderOf(failed)).status = 0;
		server.orders.get(orderOf(failed)).msg = "余额不足";
		paymentSuccess(failed);
		await(() -> lua("PAYRESULT/false"));
		assertFalse(lua("PAYRESULT/true"));

		// back from the pay page without success
		Cocos2dxLuaJavaBridge.clearMessages();
		ActivityController<BuyActivity> back = cardPage(
				Robolectric.buildActivity(BuyRechargeActivity.class).setup().get(), "lift_chuxuka_card");
		// Leaving the card page by back without success reports failure to Lua.
		back.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.destroy();
		await(() -> lua("PAYRESULT/false"));

		// the schedule's last step gives up and asks no more
		Cocos2dxLuaJavaBridge.clearMessages();
		String pending = orderOf(back);
		// Called directly with the back page's order; the request count is taken once the failure
		// arrives and must not grow during a 300 ms pause.
		Operate.payfinishagain(pending, "k", 99, 7);
		await(() -> lua("PAYRESULT/false"));
		long asked = requests("/pay/status", "");
		Thread.sleep(300);
		assertEquals(asked, requests("/pay/status", ""));
	}

	@Test
	public void leavingPayScreenCancels() throws Exception {
		login(true);
		v(payScreen("6"), "ledi_pay_back").performClick();
		await(() -> ShadowToast.showedToast("取消充值"));
		// Toasts are not reset, so the second cancel is recognised by the shown count rising by
		// exactly one.
		int shown = ShadowToast.shownToastCount();
		Robolectric.buildActivity(BuyRechargeActivity.class).setup().get()
				.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> ShadowToast.shownToastCount() == shown + 1 && "取消充值".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savedCardsListAndPay() throws Exception {
		PlatformServer.Account a = login(true);
		// A saved card for the uid makes the charge open the card-list dialog instead of the plain
		// pay screen.
		PayRoutes.cards.put(a.uid, new ArrayList<PayRoutes.Card>(Arrays.asList(new PayRoutes.Card("b" + a.uid, "招商银行储蓄卡", "1234"))));
		charge("6");
		BuyRechargeDialogActivity cards = Robolectric.buildActivity(BuyRechargeDialogActivity.class,
				next(BuyRechargeDialogActivity.class)).setup().get();
		ListView list = (ListView) v(cards, "card_list");
		View row = list.getAdapter().getView(0, null, list);
		// The card title is split into a name part and a type part, and the third field ends with
		// the card's last digits.
		assertEquals("招商银行", ((TextView) v(row, cards, "card_item_name")).getText().toString());
		assertEquals("储蓄卡", ((TextView) v(row, cards, "card_item_type")).getText().toString());
		assertTrue(((TextView) v(row, cards, "card_item_last")).getText().toString().endsWith("1234"));
		list.performItemClick(row, 0, 0);
		Intent page = next(BuyActivity.class);
		// Paying with the saved card puts its bind id in the page URL, and the order belongs to
		// the payer.
		assertTrue(page.getStringExtra("url").contains("bindid=b" + a.uid));
		assertEquals(a.uid, server.orders.get(page.getStringExtra("orderid")).uid);

		// quickPay and quickPayAndMoneylist both reopen the card list; the first passes the one
		// saved card as BodyList.
		Operate.quickPay();
		assertEquals(1, next(BuyRechargeDialogActivity.class).getParcelableArrayListExtra("BodyList").size());
		Operate.quickPayAndMoneylist("6");
		assertNotNull(next(BuyRechargeDialogActivity.class));

		// without saved cards the next charge opens the plain pay screen
		PayRoutes.cards.remove(a.uid);
		charge("6");
		assertNotNull(next(BuyRechargeActivity.class));
	}

	private static View v(View row, Activity a, String id) {
		// Looks inside one list row, resolving the id against the activity's resources.
		return row.findViewById(Util.getResID(a, id, "id"));
	}

	@Test
	public void rebateTableApplied() throws Exception {
		login(true);
		// is_discount is on only for this charge and is reset in finally.
		Conet.is_discount = true;
		try {
			payScreen("105");
			assertEquals(9, Conet.mReDiscount);
			assertEquals(95, Conet.mMoney);
		} finally {
			Conet.is_discount = false;
		}
	}

	@Test
	public void buyRecharge2OpensWithLayout() {
		Activity a = Robolectric.buildActivity(BuyRechargeActivity2.class).setup().get();
		// Built with no intent, the screen's content root holds exactly one child, its layout.
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}
}
