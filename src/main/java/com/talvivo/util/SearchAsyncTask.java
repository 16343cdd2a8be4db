/*
 * Runs one HTTP request through a new SearchAndReturnData on AsyncTask's worker thread. The URL is
 * the first execute argument and param supplies the request fields. With result type "string", the
 * raw reply is returned and the listener is not called. Otherwise the JSON from searchComm, or
 * null, goes to the listener from the worker thread and is returned. onPostExecute then stores the
 * result in obj on the main thread.
 */
package com.talvivo.util;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 查询的asyncTask
 * 
 */
public class SearchAsyncTask extends AsyncTask<String, Void, Object> {

	public HashMap<String, String> param = null;
	public Object obj = null;
	public String method = "POST";
	/**
	 * Only the exact value "string" selects raw text; any other value means JSON.
	 */
	String resultType= "json";

	public SearchAsyncTask(Object object) {
		obj = object;
		method = "POST";
	}

	public SearchAsyncTask(HashMap<String, String> param, Object object) {
		this.param = param;
		obj = object;
		method = "POST";
	}

	public SearchAsyncTask(HashMap<String, String> param, Object object,
			String method) {
		this.param = param;
		obj = object;
		this.method = method;
	}
	
	public SearchAsyncTask(HashMap<String, String> param, Object object,
			String method, String type) {
		this.param = param;
		obj = object;
		this.method = method;
		this.resultType= type;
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

		// Cancellation is checked only before the request starts; a request already in flight runs
		// to completion.
		if (isCancelled()) {
			return null;
		}

		// A new instance per run means searchComm's retry count always starts at 0.
		SearchAndReturnData listForm = new SearchAndReturnData();
		if(resultType.equals("string")){
			return listForm.searchCommResult(params[0], param,method);
		}else{
			Object jsonObject = listForm.searchComm(params[0], param,method);
			if (listener != null) {
				listener.onExecutResultData(jsonObject);
			}
			return jsonObject;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if(!isCancelled()){
			obj = result;
		}
	}

}
