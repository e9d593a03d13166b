/*
 * Shows the ledi_g_buy_recharge2 layout, found by name through Util.getResID, and stores itself in
 * the static mContext. Clicks passed to onClick are ignored.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.util.Util;

public class BuyRechargeActivity2 extends Activity implements View.OnClickListener{

	private ImageView lift_zhifubao_img,lift_card_img,lift_xinyong_card_img,lift_weixin_img,lift_info_img;

	private TextView info_value,info_goods_name;

	private RelativeLayout lift_zhifubao,lift_weixin,lift_card,lift_xinyong_card,lift_info;

	private TextView pay_back,pay_shangping_name,Pay_platform_Money;

	private Button pay_sure;
	
	private static Dialog payDialog;
	/**
	 * Static, so the value is shared by every instance of this screen.
	 */
	private static int lift_id;

	private TextView infoGoods,payMore,mRechargeLebi;

	private String alipayResult,YiPayResult,wxpayResult,platformPayResult;

	private String jumpUrl;

	int versionCode;

	private UserDao userDao;

	private User user;

	private String Msg;

	public static Context mContext;

	private PayInfobean paybean;

	private String orderid;

	public String orderId;

	/**
	 * Starts as the text "0" rather than a number.
	 */
	private String isUseMoney="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(Util.getResID(this, "ledi_g_buy_recharge2", "layout"));
		
		// Static, so it holds the most recently created instance.
		mContext=this;
	}


	@Override
	public void onClick(View v) {
	
	}

	

}
