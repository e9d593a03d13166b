package com.belvotia.biz;

import com.belvotia.bean.GameInfor;
import com.belvotia.util.Conet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply of the platform's init call (g=get).
 */
public class GameInforBiz {

	/**
	 * The game info in the reply's "data" object; its "data" field (the game's own init data) goes
	 * to Conet.gamedata. Null when the reply has no such object.
	 */
	public GameInfor getGameInformation(String reply) {
		try {
			JSONObject data = new JSONObject(reply).getJSONObject("data");
			Conet.gamedata = data.optString("data", "");
			return new GameInfor(data.optInt("status", 0), data.optString("title", null),
					data.optString("notice", null), data.optString("currency", ""));
		} catch (JSONException e) {
			return null;
		}
	}
}
