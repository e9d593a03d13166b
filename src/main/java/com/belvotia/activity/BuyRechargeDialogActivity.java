/*
 * Shows the bound cards passed in the intent as a list, above the amount from Conet.money and the
 * currency name from Conet.gameInfor. Tapping a card shows a loading dialog and sends an order
 * request on a background thread, built from that card's bind id and the device, game and user
 * fields in Conet. The thread stores the reply's url and orderid, or its msg, in fields and posts
 * a what code to handler. On the main thread, handler closes the dialog and then either opens
 * BuyActivity with the url and order id, or shows a toast. The back image and the back key both
 * finish the screen and call Operate.loadPayBackLinstener.isPayBack(true).
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.Body;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * 有已绑定银行卡时的支付界面：选择一张卡直接支付，或改用其他方式
 */
public class BuyRechargeDialogActivity extends Activity implements View.OnClickListener {

	private ArrayList<Body> bodyList;
	private Dialog payDialog;
	private String jumpUrl, orderId, Msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this, "ledi_g_buy_cards", "layout"));

		// The cards arrive as Parcelable extras rebuilt through Body.CREATOR; a missing extra
		// becomes an empty list, so CardAdapter.getCount returns 0 instead of failing on null.
		bodyList = getIntent().getParcelableArrayListExtra("BodyList");
		if (bodyList == null) {
			bodyList = new ArrayList<Body>();
		}

		TextView value = (TextView) findViewById(Util.getResID(this, "card_value", "id"));
		// Appending "" turns the int amount into text; passing the int to setText would make
		// TextView look it up as a string resource id.
		value.setText(Conet.money + "");
		TextView goods = (TextView) findViewById(Util.getResID(this, "card_goods_name", "id"));
		// When gameInfor is unset, the goods name keeps whatever the layout gives it.
		if (Conet.gameInfor != null) {
			goods.setText(Conet.gameInfor.getCurrency() + "");
		}

		ImageView back = (ImageView) findViewById(Util.getResID(this, "card_back", "id"));
		back.setOnClickListener(this);

		ListView list = (ListView) findViewById(Util.getResID(this, "card_list", "id"));
		list.setAdapter(new CardAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes bodyList directly because CardAdapter draws the same list in
				// the same order.
				payWithCard(bodyList.get(position));
			}
		});
	}

	/** 用已绑定的卡下单，打开卡支付页 */
	private void payWithCard(Body body) {
		// Every way out closes this dialog: handler dismisses it for each message, and the catch
		// below dismisses it when building the parameters throws.
		dialogShow();
		try {
			// Only server_name is URL-encoded here; encode declares UnsupportedEncodingException,
			// which is why this block sits in a try. The other values go to Post as given.
			final NameValuePair[] card_orderInfo = {
					new NameValuePair("identity_id", Conet.uid),
					new NameValuePair("identity_type", "2"),
					new NameValuePair("bindid", body.getBindid()),
					new NameValuePair("user_ip", Conet.ip),
					new NameValuePair("terminaltype", "0"),
					new NameValuePair("terminalid", Conet.imei),
					new NameValuePair("way", "YEEPAY"),
					new NameValuePair("phone", Conet.phonenumber),
					new NameValuePair("cash", Conet.money + ""),
					new NameValuePair("game_id", Conet.gid),
					new NameValuePair("server_id", Conet.sid + ""),
					new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
					new NameValuePair("channel_id", Conet.qid),
					new NameValuePair("extra", Conet.extra),
					new NameValuePair("to_username", Conet.userName),
					new NameValuePair("device", "android"),
					new NameValuePair("imei", Conet.imei2) };
			// The request runs off the main thread, and its result reaches the views only through
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = Post.getData(Conet.YeeUrlStr, card_orderInfo);
					Message msg = new Message();
					// what starts at 4, the retry toast. A null reply, a parse error, or JSON with
					// neither "url" nor "msg" all stay at 4. For example, {"status":0} ends as 4.
					msg.what = 4;
					try {
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							if (obj.has("url")) {
								// jumpUrl, orderId and Msg are written on this worker thread and
								// read in handleMessage only after the message below is delivered.
								jumpUrl = obj.getString("url");
								// optString gives "" when orderid is absent, so a reply with only
								// "url" still counts as success (3).
								orderId = obj.optString("orderid");
								msg.what = 3;
							} else if (obj.has("msg")) {
								Msg = obj.getString("msg");
								msg.what = 5;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent on every path, including after a caught exception, so the loading
					// dialog is always dismissed.
					handler.sendMessage(msg);
				}
			}).start();
		} catch (Exception e) {
			dialogDismiss();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogDismiss();
			switch (msg.what) {
			case 3:
				Intent intent = new Intent(BuyRechargeDialogActivity.this, BuyActivity.class);
				intent.putExtra("url", jumpUrl);
				intent.putExtra("orderid", orderId);
				startActivity(intent);
				// Finishing after startActivity keeps this screen off the back stack, so back from
				// BuyActivity does not return to the card list.
				finish();
				break;
			case 4:
				Toast.makeText(BuyRechargeDialogActivity.this, "出意外，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(BuyRechargeDialogActivity.this, Msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The id is looked up by resource name on each click, the same lookup used when the
		// listener was set in onCreate.
		if (v.getId() == Util.getResID(this, "card_back", "id")) {
			finish();
			// Operate.loadPayBackLinstener must be set before this screen opens; otherwise both
			// exit paths throw here.
			Operate.loadPayBackLinstener.isPayBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed by returning true, so the default back handling does not finish the
		// screen again, and the cancel is reported exactly once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Operate.loadPayBackLinstener.isPayBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dialogShow() {
		// Builds a new dialog from the named theme and layout on each call; payDialog keeps only
		// the latest one.
		payDialog = new Dialog(this, Util.getResID(this, "ledi_myDialogTheme", "style"));
		payDialog.setContentView(Util.getResID(this, "ledi_load_dialog", "layout"));
		payDialog.getWindow().setGravity(Gravity.CENTER);
		payDialog.show();
	}

	private void dialogDismiss() {
		// payDialog is null until dialogShow has run once.
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}

	/**
	 * Reads the activity's bodyList directly, with no copy, so the list must not change while it
	 * is shown.
	 */
	private class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bodyList.size();
		}

		@Override
		public Object getItem(int position) {
			return bodyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; all three texts are set on every call, so a reused row never
			// shows another card's values.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						Util.getResID(BuyRechargeDialogActivity.this, "ledi_g_buy_card_item", "layout"), parent, false);
			}
			Body body = bodyList.get(position);
			((TextView) convertView.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "card_item_name", "id")))
					.setText(body.getCard_name());
			((TextView) convertView.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "card_item_type", "id")))
					.setText(body.getCard_type());
			((TextView) convertView.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "card_item_last", "id")))
					.setText("尾号 " + body.getCard_last());
			return convertView;
		}
	}
}
