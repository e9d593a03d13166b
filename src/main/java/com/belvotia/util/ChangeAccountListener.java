package com.belvotia.util;

/**
 * 
 * 类作用描述  切换账户后回调cp的接口
 */
public interface ChangeAccountListener {
	/**
	 * 切换账号后回调此方法
	 * @param whetherChange  是否切换账号  是返回true 否则返回false
	 */
	public void changeAccount(boolean whetherChange);
}
