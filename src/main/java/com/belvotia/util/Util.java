package com.belvotia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.belvotia.activity.MainPagerActivityDialog;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the login side: resources by name, the request string, the saved accounts and the
 * input rules.
 */
public class Util {

	/** The id of a resource of this package looked up by name and type ("layout", "id", ...). */
	public static int getResID(Context context, String name, String type) {
		// getIdentifier returns 0 when there is no such resource.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** A meta-data value of the application in the manifest, as text; def when it is missing. */
	public static String getXmlData(Context context, String key, int def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// A meta-data value may be a number or a boolean; String.valueOf turns it into
				// text.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(def);
	}

	/** The request string of the platform interface: "k=v&k=v", names and values URL-encoded. */
	public static String SplitJointStr(Map<String, String> data) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's own iteration order. A null value is sent as an empty one.
		for (Map.Entry<String, String> e : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder turns a space into '+', so {"a": "x y"} gives "a=x+y".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Keeps the account on the device: a new one is stored (its login time now), a stored one takes
	 * the new password and remember state. It becomes Conet.user.
	 */
	public static void saveUserInfor(User user, Context context) {
		UserDao dao = new UserDao(context);
		// Accounts are matched by user name; user must not be null.
		User stored = dao.find(user.getUsername());
		if (stored == null) {
			// A login time the caller already set is kept.
			if (user.getLoginTime() == null || user.getLoginTime().equals("")) {
				user.setLoginTime(String.valueOf(System.currentTimeMillis()));
			}
			dao.add(user);
			Conet.user = user;
		} else {
			// A stored account keeps its own login time and count; only the password and remember
			// state are replaced.
			stored.setPassword(user.getPassword());
			stored.setState(user.getState());
			dao.update(stored);
			Conet.user = stored;
		}
		// The dao is opened and closed here.
		dao.close();
	}

	/** Takes the session of a login or register reply: uid, session id and the bound mobile. */
	public static void saveUserInfor(String reply) {
		try {
			JSONObject obj = new JSONObject(reply);
			// getString throws when a key is missing, and the exception is only printed. If
			// session_id is absent, uid has already been replaced while session_id keeps its old
			// value.
			Conet.uid = obj.getString("uid");
			Conet.session_id = obj.getString("session_id");
			// mobile is optional and becomes "" when absent.
			Conet.phone = obj.optString("mobile", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Loads the saved accounts, the last logged in first, into Conet.usersData. */
	public static void GetUsersData(Context context) {
		UserDao dao = new UserDao(context);
		Conet.usersData = dao.findAll();
		dao.close();
	}

	/**
	 * Marks a login of a stored account: its login time becomes now and its login count grows by
	 * logins. False when the account is not stored.
	 */
	public static boolean updataUserLastTime(Context context, UserDao dao, String name, int logins) {
		// The caller owns dao and closes it. The account list is reloaded through a separate dao.
		User user = dao.find(name);
		if (user == null) {
			return false;
		}
		user.setLoginTime(String.valueOf(System.currentTimeMillis()));
		// logins is added as given; 0 refreshes only the login time.
		user.setLoginCount(user.getLoginCount() + logins);
		dao.update(user);
		Conet.user = user;
		GetUsersData(context);
		return true;
	}

	/** A stored account's new password. */
	public static void updataUserPassword(UserDao dao, String name, String password) {
		User user = dao.find(name);
		if (user != null) {
			user.setPassword(password);
			dao.update(user);
		}
	}

	/** A stored account's remember-password state (1: remembered). */
	public static void updataUserState(UserDao dao, String name, int state) {
		User user = dao.find(name);
		if (user != null) {
			user.setState(state);
			dao.update(user);
		}
	}

	/** A user name: 6 to 20 letters, digits or underscores (a phone number is one). */
	public static boolean checkUserName(String name) {
		// The whole string must match. E.g. "abc_123" passes, "abc12" (5 characters) and "abc-123"
		// fail.
		return name != null && name.matches("[A-Za-z0-9_]{6,20}");
	}

	/** A password: 6 to 20 letters, digits or underscores. */
	public static boolean checkPassWord(String password) {
		return password != null && password.matches("[A-Za-z0-9_]{6,20}");
	}

	/** A real name: 2 to 4 Chinese characters, or a minority name of 2 to 15 joined by "·". */
	public static boolean checkUserRealName(String name) {
		// The lookahead limits the whole name, dots included, to 15 characters. The second form
		// needs at least one "·".
		return name != null && (name.matches("[\\u4e00-\\u9fa5]{2,4}")
				|| name.matches("(?=.{2,15}$)[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)+"));
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String phone) {
		// E.g. "13912345678" passes; a leading "+86" or a space fails, since the whole string must
		// match.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * True when there is NO network. Unless quiet, the user is told.
	 */
	public static boolean checkInter(Context context, boolean quiet) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return false;
		}
		if (!quiet) {
			Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/** True on a Wi-Fi connection. */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Brings the saved login in step with the stored accounts before the login page fills it in:
	 * the password stays only when that account's password is remembered.
	 */
	public static void init(SharedPreferences pfUser, Activity activity) {
		// Nothing happens when no name is saved or the name has no stored account.
		String name = pfUser.getString("userName", "");
		if (name.equals("")) {
			return;
		}
		UserDao dao = new UserDao(activity);
		User user = dao.find(name);
		dao.close();
		if (user == null) {
			return;
		}
		SharedPreferences.Editor editor = pfUser.edit();
		if (user.getState() == 1) {
			editor.putString("passWord", user.getPassword());
		} else {
			editor.putString("passWord", "");
		}
		// commit writes synchronously, so the login page reads the updated password right after.
		editor.commit();
	}

	/**
	 * Saves a picture of the login dialog (the quick account's name and password) to the pictures
	 * folder, so the player keeps them, and says where.
	 */
	public static void GetandCurrentImage(MainPagerActivityDialog dialog, Activity activity) {
		View view = dialog.getWindow().getDecorView();
		// createBitmap throws on a 0 width or height, which a view gets before its first layout. A
		// 1x1 picture is made instead.
		int w = view.getWidth() > 0 ? view.getWidth() : 1;
		int h = view.getHeight() > 0 ? view.getHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// App storage needs no permission; the files dir is used when external storage is
		// unavailable.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		dir.mkdirs();
		// Named by uid, so a later save for the same uid overwrites the picture.
		File file = new File(dir, "account_" + Conet.uid + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(activity, "账号密码截图已保存：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
