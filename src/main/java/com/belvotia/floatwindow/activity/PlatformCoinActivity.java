/*
 * Shows the player's platform coin balance and coupons. onCreate binds the views and fills in the
 * title and user name, then HttpUtil.getPlatformCoin runs the request on a background thread. The
 * result comes back to mHandler as a String map with the what code HANDLER_PLATFORMCOIN. On the
 * main thread the handler shows money, coupon and usable coupon when status is "1"; otherwise it
 * puts a failure string in the coin field.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

/**
 * 平台币：显示玩家的平台币余额与代金券
 **/
public class PlatformCoinActivity extends FatherActivity {
	/**
	 * The what code passed to getPlatformCoin and checked in handleMessage; both must use this
	 * same value.
	 */
	private static final int HANDLER_PLATFORMCOIN = 0x40;
	private TextView mTextTitle;
	private TextView mTextUserName;
	private TextView mTextCoin;
	private TextView mTextCoupon;
	private TextView mTextUsableCoupon;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what code are ignored.
			if (msg.what != HANDLER_PLATFORMCOIN) {
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, String> objRes = (Map<String, String>) msg.obj;
			// HttpUtil presets status "0" when the reply is missing or unreadable, so network
			// failures also end up here.
			if (!"1".equals(objRes.get("status"))) {
				// Here setText gets a string resource id found by name, not a number to show.
				mTextCoin.setText(Util.getResID(PlatformCoinActivity.this,
						"float_window_platformcoin_fail", "string"));
				return;
			}
			mTextCoin.setText(objRes.get("money"));
			mTextCoupon.setText(objRes.get("coupon"));
			mTextUsableCoupon.setText(objRes.get("usable_coupon"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "float_window_platformcoinactivity",
				"layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_platform_coin",
				"string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setText(Conet.userName);
		mTextCoin = (TextView) findViewById(Util.getResID(this,
				"float_window_platformcoin_money", "id"));
		mTextCoupon = (TextView) findViewById(Util.getResID(this,
				"float_window_platformcoin_coupon", "id"));
		mTextUsableCoupon = (TextView) findViewById(Util.getResID(this,
				"float_window_platformcoin_usable_coupon", "id"));
		// Conet.money is sent as text; uid and session come from Conet as they are at this moment.
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id, Conet.money + "",
				mHandler, HANDLER_PLATFORMCOIN);
	}
}
