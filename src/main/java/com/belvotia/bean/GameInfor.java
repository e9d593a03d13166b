package com.belvotia.bean;

/**
 * The game's information from the platform's init call (g=get).
 */
public class GameInfor {

	/** 1: the login page shows the title; otherwise it runs the notice */
	private int status;
	private String title;
	private String notice;
	/** Name of the game's currency, shown as the goods name when paying */
	private String currency;

	/**
	 * Made by GameInforBiz. title and notice may be null; currency is "" when the reply has none.
	 */
	public GameInfor(int status, String title, String notice, String currency) {
		this.status = status;
		this.title = title;
		this.notice = notice;
		this.currency = currency;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getNotice() {
		return notice;
	}

	public String getCurrency() {
		return currency;
	}
}
