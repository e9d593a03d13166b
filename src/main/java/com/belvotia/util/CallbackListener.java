/*
 * Callbacks for SDK init result, login result and login-screen back key.
 */
package com.belvotia.util;

public interface CallbackListener {
	// 初始化sdk结果回掉
	public boolean init(boolean flag);

	// 登录结果回掉
	public void loginReback(String state, String uid);

	// 点击登陆界面的返回按钮
	public void loginBackKey(boolean flag);
}
