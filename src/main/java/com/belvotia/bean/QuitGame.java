/*
 * Holder that is fixed once built; QuitGameAdapter reads its name and icon address for each entry.
 */
package com.belvotia.bean;

/**
 * 退出框里推荐的一款游戏：图标地址、名称和安装包地址
 */
public class QuitGame {

	private String icon;
	private String name;
	private String url;

	public QuitGame(String icon, String name, String url) {
		this.icon = icon;
		this.name = name;
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
