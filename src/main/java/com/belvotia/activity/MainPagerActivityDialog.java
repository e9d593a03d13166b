/*
 * Shows a dialog whose pager holds two pages, the views built by LoginFragment and RegisterUser,
 * with two title buttons that switch between them. onCreate inflates the layout and stores the
 * default display, then init looks up the views, loads shared preferences through setUpView and
 * fills the pager. A click on a title button moves the pager, swaps both buttons' backgrounds,
 * text and size, and records the choice in index. Pressing back tells Operate.loadPayBackLinstener
 * true and then dismisses the dialog.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvotia.adapter.MyPagerAdapter;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.view.CustomViewPager;

import java.util.ArrayList;

public class MainPagerActivityDialog extends Dialog implements View.OnClickListener{

	/**
	 * Static, so other classes can read the preferences opened by the latest setUpView call
	 * without a reference to the dialog.
	 */
	public static SharedPreferences pfData;
	public static SharedPreferences pfUser;
	private GameInforBiz biz;
	private CustomViewPager mViewPager;
	 /**布局view**/
	private View loginView,registerViewUser;
	private ArrayList<View> fragmentList;
	private Button c1wanButton,registerButtonUser;
	/**
	 * Tracks the selected title tab; init reads it once to pick the first button styling, and
	 * onClick overwrites it.
	 */
	public int index = 0;
	private WindowManager windowManager;
	Display display;
	private LinearLayout linear1;
	private Activity mActivity;

	/**
	 * The Activity is kept because every layout, id and drawable here is resolved by name through
	 * Util.getResID against it.
	 */
	public MainPagerActivityDialog(Activity context, int theme) {
		super(context, theme);
		this.mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(mActivity, "ledi_mainpager", "layout"));
		windowManager = mActivity.getWindowManager();
		display = windowManager.getDefaultDisplay();
        init();
	}
	private void init() { 
        linear1 = (LinearLayout) findViewById(Util.getResID(mActivity, "ledi_linear1", "id"));
		//使用适配器将ViewPage与Fragment绑定在一起
        mViewPager = (CustomViewPager) findViewById(Util.getResID(mActivity, "ledi_mainpager_viewPager", "id"));
        c1wanButton = (Button) findViewById(Util.getResID(mActivity, "ledi_c1_btn", "id"));
        c1wanButton.setOnClickListener(this);
        registerButtonUser = (Button) findViewById(Util.getResID(mActivity, "zhuce_btn_user", "id"));
        registerButtonUser.setOnClickListener(this);
        
        // Runs before the two pages are constructed, so the preferences, Conet.isFirstIndex and
        // Util.init are already set when their constructors run.
        setUpView();
        
        loginView = new LoginFragment(mActivity, this).getView();
        registerViewUser = new RegisterUser(mActivity, this).getView();
        
        // The order of adding fixes the page positions: login view at 0, register view at 1.
        fragmentList = new ArrayList<View>();
        fragmentList.add(loginView);
        fragmentList.add(registerViewUser);
        
        mViewPager.setAdapter(new MyPagerAdapter(fragmentList));
        // index stays 0 unless a caller sets the public field before the dialog is created, so by
        // default the login tab is styled as selected.
        if(index == 0){
    		c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg", "drawable"));
    		registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_down", "drawable"));
    	}else if (index == 1) {
    		c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg4", "drawable"));
    		c1wanButton.setText("账号登录");
    		c1wanButton.setTextSize(15);
    		registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_bg", "drawable"));
    	}
	}
	
	 /**
     * 组件创建
     */
	public  void setUpView() {
		pfUser = mActivity.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
  		pfData = mActivity.getSharedPreferences("loadDate.xml", Context.MODE_PRIVATE);
  		// Falls back to 0 when the key has never been written.
  		Conet.isFirstIndex = pfData.getInt("isFirstIndex", 0);
  		biz = new GameInforBiz();
  		Util.init(pfUser,mActivity);
	}
    /** 
     * 返回键：通知回调后关闭对话框
     */  
    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
     // The listener is told the dialog was left with back before it is dismissed; both branches
     // report the key event as not consumed.
     if (keyCode == KeyEvent.KEYCODE_BACK) {   Operate.loadPayBackLinstener.isloadBack(true);
       dismiss();
      return false;   
     }   
     return false;   
    } 
	@Override
	public void onClick(View v) {
		// Ids are compared with values resolved by name at runtime rather than R constants, so
		// each click repeats the resource lookup.
		if(v.getId() == Util.getResID(mActivity, "ledi_c1_btn", "id"))
		{
			mViewPager.setCurrentItem(0);
			index = 0;
			c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg", "drawable"));
			// The selected login tab shows only its background, while the other button gets its
			// label, size and black colour back.
			c1wanButton.setText("");
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_down", "drawable"));
			registerButtonUser.setText("注册账号");
			registerButtonUser.setTextSize(15);
			registerButtonUser.setTextColor(Color.BLACK);
		}
		else if(v.getId() == Util.getResID(mActivity, "zhuce_btn_user", "id"))
		{
			mViewPager.setCurrentItem(2);
			// Mirrors the login branch: the register tab clears its own label and the login button
			// gets its text and a height of 45.
			index = 2;
			c1wanButton.setBackgroundResource(Util.getResID(mActivity, "ledi_title_bg4", "drawable"));
			c1wanButton.setText("账号登录");
			c1wanButton.setTextSize(15);
			c1wanButton.setHeight(45);
			registerButtonUser.setBackgroundResource(Util.getResID(mActivity, "ledi_register_title_bg", "drawable"));
			registerButtonUser.setText("");
		}		
	}
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
}
