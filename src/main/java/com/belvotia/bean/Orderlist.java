/*
 * Holds one order's uid, keys, moneylist, order and time as private fields.
 */
package com.belvotia.bean;

public class Orderlist {
	private String uid;
	private String keys;
	private int moneylist;
	private String order;
	private long time;

}
