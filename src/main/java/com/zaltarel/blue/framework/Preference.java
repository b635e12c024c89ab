/*
 * Reads and writes app settings and the logged-in User in one private SharedPreferences file named
 * by PREFERENCE_USER, reached through the Application singleton. setParam and getParam pick the
 * typed accessor from the runtime class name of the value or the default. The caller's value type
 * therefore decides how a key is stored and how it is read back. The User is kept as a JSON string
 * under KEY_USER, and clearUser wipes the whole file rather than only that key.
 */
package com.zaltarel.blue.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaltarel.bean.User;
import com.stkj.xtools.JacksonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference {

	public static final String PREFERENCE_USER = "pre_user";

	public static final String KEY_USER = "user";

	public static final String KEY_PUSH_SETTING_SYSTEM = "push_setting_system";

	public static final String KEY_PUSH_SETTING_COMMENT = "push_setting_comment";

	public static final String KEY_PUSH_SETTING_LIKE = "push_setting_like";

	public static final String KEY_PUSH_SETTING_FANS = "push_setting_fans";

	public static final String KEY_PUSH_SETTING_LETTER = "push_setting_letter";

	public static final String KEY_LEVEL = "level";

	public static final String KEY_COIN_COUNT = "coin_count";

	public static final String KEY_REGISTER_TYPE = "register_type";

	/**
	 * object must be non-null, because its class is read first. Only String, Integer, Boolean,
	 * Float and Long values are written. Any other type puts nothing, though apply still runs, and
	 * writes are applied asynchronously.
	 */
	public static void setParam(String key, Object object) {
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		editor.apply();
	}

	public static void remove(String key) {
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key).apply();
	}

	/**
	 * Returns a value of the default's type, so getParam(KEY_LEVEL, 0) yields an Integer. A key
	 * stored under another type makes the typed getter throw ClassCastException. An unsupported
	 * default type returns null.
	 */
	public static Object getParam(String key, Object defaultObject) {
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	public static void setUser(User user) {
		JSONObject jo = JacksonWrapper.bean2Json(user);
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_USER, jo.toString()).apply();
	}

	public static void clearUser() {
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		// commit writes synchronously, so the removal is on disk before this returns. Push
		// settings, level, coin count and register type are cleared along with the user.
		sp.edit().clear().commit();
	}

	public static User getUser() {
		SharedPreferences sp = Application.getInstance().getSharedPreferences(PREFERENCE_USER, Context.MODE_PRIVATE);
		String json = sp.getString(KEY_USER, null);
		User user = null;
		if (json == null) {
			user = null;
		} else {
			try {
				JSONObject jo = new JSONObject(json);
				user = JacksonWrapper.json2Bean(jo, User.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}
}
