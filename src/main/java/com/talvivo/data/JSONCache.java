/*
 * Keeps two kinds of entries in one preferences file: a JSON array of keys under KEY_ORDER, and
 * each item as text under ITEM_PREFIX plus its key. putItem and removeItem update both in a single
 * commit. getAllItems walks the key array to return items in first-stored order. Every public
 * method is synchronized on the cache object.
 */
package com.talvivo.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lasting store of JSON objects by key, kept in the SharedPreferences file "json_cache_" + name.
 * Keys keep the order in which they were first stored; storing a key again replaces its item in
 * place.
 */
public class JSONCache {
	private static final String KEY_ORDER = "json_cache_keys";
	private static final String ITEM_PREFIX = "item_";

	private SharedPreferences mPreferences;

	public JSONCache(Context context, String name) {
		mPreferences = context.getSharedPreferences("json_cache_" + name,
				Context.MODE_PRIVATE);
	}

	public synchronized void putItem(String key, JSONObject item) {
		List<String> keys = getKeys();
		SharedPreferences.Editor editor = mPreferences.edit();
		// Only a new key is appended, so storing "a", "b", then "a" again keeps the order a, b.
		if (!keys.contains(key)) {
			keys.add(key);
			editor.putString(KEY_ORDER, new JSONArray(keys).toString());
		}
		editor.putString(ITEM_PREFIX + key, item.toString());
		editor.commit();
	}

	public synchronized void removeItem(String key) {
		List<String> keys = getKeys();
		keys.remove(key);
		SharedPreferences.Editor editor = mPreferences.edit();
		// The order is rewritten even when key was absent, which leaves it unchanged.
		editor.putString(KEY_ORDER, new JSONArray(keys).toString());
		editor.remove(ITEM_PREFIX + key);
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored under key.
	 */
	public synchronized JSONObject getItem(String key) {
		String text = mPreferences.getString(ITEM_PREFIX + key, null);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized List<JSONObject> getAllItems() {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String key : getKeys()) {
			JSONObject item = getItem(key);
			// Items whose stored text no longer parses are skipped rather than returned as null.
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	private List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		try {
			// A missing order reads as "[]", so a new cache has no keys.
			JSONArray array = new JSONArray(mPreferences.getString(KEY_ORDER, "[]"));
			for (int i = 0; i < array.length(); i++) {
				keys.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keys;
	}
}
