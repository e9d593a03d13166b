/*
 * Returns a new LoadData only when the text parses as JSON and holds an object under "data"; any
 * JSONException gives null.
 */
package com.belvotia.biz;

import com.belvotia.bean.LoadData;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilBiz {

	public LoadData getLoadData(String string) {
		LoadData loadData = null;
		try {
			// fails with JSONException when "data" is missing
			JSONObject jObjectdata = new JSONObject(string).getJSONObject("data");
			loadData = new LoadData();
		} catch (JSONException e) {
			return null;
		}
		return loadData;
	}

}
