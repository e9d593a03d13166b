/*
 * Takes a snapshot of the current payment from Conet when constructed: game title, currency,
 * server name and amount. Fields default to "", so without gameInfor the title and currency stay
 * empty. subject and signinfo are filled only through their setters.
 */
package com.belvotia.bean;

import com.belvotia.util.Conet;

/**
 * 当前支付的信息
 */
public class PayInfobean {

	private String game_name = "";
	private String server_name = "";
	private int amount;
	private String currency = "";
	private String subject = "";
	private String signinfo = "";

	public PayInfobean() {
		if (Conet.gameInfor != null) {
			game_name = Conet.gameInfor.getTitle();
			currency = Conet.gameInfor.getCurrency();
		}
		server_name = Conet.server_name;
		amount = Conet.money;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getServer_name() {
		return server_name;
	}

	public int getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSigninfo(String signinfo) {
		this.signinfo = signinfo;
	}
}
