package com.belvotia.floatwindow.util;

/**
 * 充值返利档位：充值金额在 [min, max] 之间时按 rebate 折扣（如 90 即九折）。
 * 平台应答中 rebates 数组的每一项：{"min":..,"max":..,"rebate":..}，max 为 0 表示不设上限。
 */
public class Rebate {

	private int min;
	private int max;
	private int rebate;

	public Rebate(int min, int max, int rebate) {
		this.min = min;
		this.max = max;
		this.rebate = rebate;
	}

	/** 该档位对此金额的折扣；金额不在此档位时返回 -1 */
	public int getRebate(int money) {
		if (money < min) {
			return -1;
		}
		if (max > 0 && money > max) {
			return -1;
		}
		return rebate;
	}
}
