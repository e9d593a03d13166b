/*
 * Offers one hook that is handed the numeric code of an over-time message.
 */
package com.belvotia.bean;

public class MsgProcessor {
	public void dealOverTimeMsg(int msgWhat) {
	}
}
