/*
 * Runs CommonUtils.getLastVersion on AsyncTask's worker thread and delivers the resulting string
 * two ways: to the listener directly from doInBackground, and into obj in onPostExecute on the
 * main thread. The listener must be set before execute. Its callback runs off the UI thread, so it
 * must not touch views directly.
 */
package com.talvivo.util;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 查询的asyncTask
 * 
 */
public class SearchAsyncCkeckVersion extends AsyncTask<String, Void, Object> {

	public HashMap<String, String> param = null;
	public Object obj = null;
	public String method = "POST";

	public SearchAsyncCkeckVersion(Object object) {
		obj = object;
		method = "POST";
	}

	public SearchAsyncCkeckVersion(HashMap<String, String> param, Object object) {
		this.param = param;
		obj = object;
		method = "POST";
	}

	public SearchAsyncCkeckVersion(HashMap<String, String> param,
			Object object, String method) {
		this.param = param;
		obj = object;
		this.method = method;
	}

	public interface OnExecutEndListener {
		public void onExecutResultData(Object param);
	}

	OnExecutEndListener listener;

	public void setOnExecutEndListener(OnExecutEndListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(String... params) {

		// Yields "" when the request fails, never null.
		Object jsonObject = CommonUtils.getLastVersion();

		if (listener != null) {
			listener.onExecutResultData(jsonObject);
		}

		return jsonObject;

	}

	@Override
	protected void onPostExecute(Object result) {
		// Replaces the object passed to the constructor with the version string.
		obj = result;
	}

}
