/*
 * Logs a user in against the registry endpoint. Type "1" sends a username and password, and type
 * "0" sends a phone number with country data. Both send the device MAC. The method returns
 * "success" or the server's result text. A successful type "1" login also stores the user object
 * in DemoApplication.
 */
package com.talvivo.server;

import com.talvivo.DemoApplication;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAndReturnData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServer {
	static UserServer mUserServer;
	/**
	 * Lazily creates a single shared instance on first call.
	 */
	public static UserServer getInstance(){
		if(mUserServer==null){
			mUserServer = new UserServer();
		}
		return mUserServer;
	}
public String login(String countryID,String countryCode,
		  String username,String password,String type){
	String url = "https://www.tripdesk.example/Json/registry_version_9.php";
	SearchAndReturnData data = new SearchAndReturnData();
	HashMap<String,String> params = new HashMap<String, String>();
	String resultString = "";
	String mac = CommonUtils.getMacAddress();
	// A type other than "0" or "1" sends an empty parameter map.
	if(type.equals("1")) {
		params.put("username", username);
		params.put("password", password);
		params.put("type", type);
		params.put("macaddr",mac);
	}
	else if(type.equals("0")) {
		params.put("macaddr",mac);
		params.put("phone_number",username);
		params.put("contry_id",countryID);
		params.put("contry_code", countryCode);
		params.put("type", type);
	}
	JSONObject result  = data.searchComm(url,params,"POST");
	// With no reply at all, the caller gets an empty string.
	if(result==null){
		return resultString;
	}
	try {
		resultString= result.getJSONObject("data").getString("status");
		if(resultString.equals("success")){
			// Only password logins store the user data; phone logins just report the status.
			if(type.equals("1")){
				DemoApplication.getInstance().setUserJson(result.getJSONObject("data").getJSONObject("dataObj"));
			}
		}else{
			resultString = result.getJSONObject("data").getString("result");
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return resultString;
}
}
