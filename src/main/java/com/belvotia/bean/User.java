package com.belvotia.bean;

/**
 * One account kept on the device (the saved-accounts list of the login page).
 */
public class User {

	private String uid;
	private String username;
	private String password;
	private String nickname;
	/** 1: an account with a chosen name (or phone); 0: one made by quick register */
	private int type;
	/** 1: the quick-register account */
	private int isQuick;
	/** 1: the password is remembered and filled in; 0: the name only */
	private int state;
	/** Time of the last login, milliseconds as text ("" until the account is stored) */
	private String loginTime;
	/** Logins on this device */
	private int loginCount;
	private String phone;

	/**
	 * Leaves every string null and every number 0.
	 */
	public User() {
	}

	/**
	 * The argument order matches UserDao.user: uid, username, password, nickname, type, isQuick,
	 * state, loginTime, loginCount.
	 */
	public User(String uid, String username, String password, String nickname, int type, int isQuick,
			int state, String loginTime, int loginCount) {
		// Without a phone argument, phone is "" rather than null.
		this(uid, username, password, nickname, type, isQuick, state, loginTime, loginCount, "");
	}

	/**
	 * loginTime is kept as text of milliseconds, because UserDao.findAll sorts on it cast to an
	 * integer.
	 */
	public User(String uid, String username, String password, String nickname, int type, int isQuick,
			int state, String loginTime, int loginCount, String phone) {
		this.uid = uid;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.type = type;
		this.isQuick = isQuick;
		this.state = state;
		this.loginTime = loginTime;
		this.loginCount = loginCount;
		this.phone = phone;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public int getType() {
		return type;
	}

	public int getIsQuick() {
		return isQuick;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public String getPhone() {
		return phone;
	}
}
