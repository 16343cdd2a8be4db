/*
 * Performs HTTP requests and turns the replies into JSON objects or ResultData holders. search and
 * searchComm send through HttpUtils.submitPostData and share count as a retry counter, so an
 * instance carries retry state from one call to the next. SearchAsyncTask therefore creates a
 * fresh instance for each run. toWebService is a separate path that builds Apache HttpClient GET
 * or POST requests itself.
 */
package com.talvivo.util;

import android.annotation.TargetApi;
import android.util.Log;

import com.talvivo.DemoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@TargetApi(11)
public class SearchAndReturnData {
	/**
	 * Retry counter shared by search and searchComm. search never resets it; searchComm resets it
	 * to 0 only after a successful parse.
	 */
	public int count = 0;

	/**
	 * Parses a line-based markup reply. A line containing <u> starts a new ResultData: text with a
	 * "|" goes into text, and text without one is stored in DemoApplication.currency. Each
	 * following <li> line is added to that holder's resultListText with its tags removed. Only the
	 * last <u> block is returned. The result is null if no <u> line exists, or if an <li> line
	 * comes before any <u>, because the exception is caught.
	 */
	public ResultData search(String serviceIp,
			Map<String, String> requestParam, String requestMethod) {

		ResultData testResultData = null;

		try {

			String resultStrings = HttpUtils.submitPostData(serviceIp,
					requestParam, "UTF-8", requestMethod);
			if (resultStrings != null
					&& (resultStrings.contains("timeout") || resultStrings
							.contains("Unable to resolve host"))) {
				// Retries once when the reply reports a timeout or a DNS failure. Because count
				// persists, an instance makes at most two such retries across all its calls.
				if (count < 2) {
					resultStrings = HttpUtils.submitPostData(serviceIp,
							requestParam, "UTF-8", requestMethod);
					count++;
				}

			}
			if (resultStrings == null) {
				resultStrings = "";
			}

			// The regex is an escaped newline, so this splits on line feeds; carriage returns are
			// stripped from each line afterwards.
			String[] result = resultStrings.split("\\\n");
			for (String lines : result) {
				String[] flightResult = lines.split("<u>");
				if (flightResult.length > 1) {
					String resultString = lines.replace("<u>", "")
							.replace("</u>", "").replace("\r", "");
					testResultData = new ResultData();
					int checkIndex = resultString.indexOf("|");
					if (checkIndex < 0) {
						DemoApplication.currency = resultString;
					} else {
						testResultData.text = resultString;
					}

					testResultData.resultListText = new ArrayList<String>();

				} else {
					String[] secandeCheck = lines.split("<li>");
					if (secandeCheck.length > 1) {
						String text = lines.replace("<ul>", "")
								.replace("</ul>", "").replace("<li>", "")
								.replace("</li>", "").replace("\r", "");
						testResultData.resultListText.add(text);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return testResultData;
	}

	/**
	 * 通用的接口返回平台数据json格式
	 * 
	 * @param serviceIp
	 * @param requestParam
	 * @return
	 */
	public JSONObject searchComm(String serviceIp,
			Map<String, String> requestParam, String requestMethod) {
		// Recurses while the reply is null, until count reaches 2, so there are at most three
		// requests. On the last attempt a null string reaches the JSONObject constructor, which
		// throws, and the method returns null. A JSON parse failure also returns null and leaves
		// count unchanged.
		String resultStrings = "";
		try {

			resultStrings = HttpUtils.submitPostData(serviceIp, requestParam,
					"UTF-8", requestMethod);

			if (resultStrings != null || count >= 2) {
				JSONObject jsonObject = new JSONObject(resultStrings);
				count = 0;
				return jsonObject;
			} else {
				count++;
				return searchComm(serviceIp, requestParam, requestMethod);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Returns the raw reply with no retry and no parsing. SearchAsyncTask uses it when its result
	 * type is "string".
	 */
	public String searchCommResult(String serviceIp,
			Map<String, String> requestParam, String requestMethod) {

		return HttpUtils.submitPostData(serviceIp,
				requestParam, "UTF-8", requestMethod);
	}

	/**
	 * GET appends the URL-encoded params to the query string; POST sends them as a UTF-8 form
	 * body. Any other method leaves request null, so execute fails and the method returns null, as
	 * it also does on network or JSON errors. Connect and read timeouts are both 20 s.
	 */
	protected JSONObject toWebService(String url, String method,
			List<NameValuePair> params) {
		JSONObject result = null;

		try {
			Log.w("HealthCareAPI", "toWebService: url = " + url);

			HttpUriRequest request = null;

			if ("GET".equalsIgnoreCase(method)) {
				url = url + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
				Log.w("HealthCareApiCore", url);
				request = new HttpGet(url);
			} else if ("POST".equalsIgnoreCase(method)) {
				HttpPost tmpreq = new HttpPost(url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);

				tmpreq.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");

				tmpreq.setEntity(entity);
				request = tmpreq;
			}

			HttpClient httpClient = null;

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			httpClient = new DefaultHttpClient(httpParams);

			final HttpResponse httpResponse = httpClient.execute(request);

			String res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			Log.w("HealtCareApi", "res: " + res);

			result = new JSONObject(res);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}

	// 返回结果
	public class ResultData {
		/**
		 * Line text from the <u> line. It stays null when that line had no "|".
		 */
		public String text;
		/**
		 * Items from the <li> lines that follow the <u> line, in reply order.
		 */
		public List<String> resultListText;

	}
}
