/*
 * Parses a raw reply of "key={value}" fields joined by ";" and keeps only the resultStatus value.
 * A null reply or a malformed field leaves it empty.
 */
package com.belvotia.pays;

/**
 * 支付宝返回的结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A value that itself contains ";" is cut by the split, so its field no longer ends in "}"
		// and getValue returns "".
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
