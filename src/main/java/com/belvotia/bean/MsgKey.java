/*
 * Key for a scheduled order check. equals and hashCode both use only index, so keys with equal
 * indexes count as the same task.
 */
package com.belvotia.bean;

/**
 * 定时查询订单任务的标识
 */
public class MsgKey {

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MsgKey && ((MsgKey) o).index == index;
	}

	@Override
	public int hashCode() {
		return index;
	}
}
