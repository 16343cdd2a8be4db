/*
 * Holds one account's profile strings and two integer amounts, and converts them to and from
 * org.json objects under the keys id, username, mobile, email, balance, integration and
 * country_code. Password, nickname and sex appear in neither conversion. Two static tables share
 * the same eleven country names, so a name taken from a code entry can key the id map.
 */
package com.talvivo.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class User {
	/**
	 * Every string field starts empty rather than null, so getters on a fresh or partly parsed
	 * user return "" unless a setter stored null.
	 */
	protected String mUsername = "";
	protected String mPassword = "";
	protected String mSex =  "";
	protected String mNickname = "";
	protected String mPhoneNumber = "";
	protected String mId = "";
	protected String email = "";
	protected int integration = 0;
	protected int balance = 0;
	protected String mContrinCode = "";
	/**
	 * A single shared instance of an empty anonymous subclass, carrying the same defaults as new
	 * User().
	 */
	public static User NULL = new User(){
		
	};
	
	public User() {

	}
	
	public String getDisplayName() {
		return mNickname;
	}
	
	public String getInnerName() {
		return mUsername;
	}
	
	public void setUsername(String name) {
		mUsername = name;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setNickname(String nickName) {
		mNickname = nickName;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public void setSex(String sex) {
	    mSex = sex;	
	}
	
	public String getSex() {
		return mSex;
	}
	
	/**
	 * Serializes the argument rather than this instance; any exception from a put is printed and
	 * makes the result null, so callers must check for null.
	 */
	public JSONObject toJSON(User user) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("id", user.getId());
			object.put("username", user.getInnerName());
			object.put("mobile", user.getPhoneNumber());
			object.put("email", user.getEmail());
			object.put("balance", user.getBalance());
			object.put("integration", user.getIntegration());
			object.put("country_code", user.getContrinCode());
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	public User fromJSON(JSONObject json) {
		return null;
		
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIntegration() {
		return integration;
	}

	public void setIntegration(int integration) {
		this.integration = integration;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getEmail() {
		return email;
	}

	public void setContrinCode(String contrinCode) {
		this.mContrinCode = contrinCode;
	}

	public String getContrinCode() {
		return mContrinCode;
	}

	/**
	 * Keys are read in order, and the first missing or mistyped one stops parsing. Earlier fields
	 * keep their parsed values and later ones keep defaults, and a User is still returned; a null
	 * obj also yields a default User.
	 */
	public static User formJSON(JSONObject obj) {
		User user = new User();
		try {
			user.setId(obj.getString("id"));
			user.setUsername(obj.getString("username"));
			user.setPhoneNumber(obj.getString("mobile"));
			user.setEmail(obj.getString("email"));
			user.setBalance(obj.getInt("balance"));
			user.setIntegration(obj.getInt("integration"));
			user.setContrinCode(obj.getString("country_code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * Each entry is "name,+dialling code" joined by a comma; Canada and US share +1, so the code
	 * alone does not identify a country.
	 */
	public static List<String> getDefaultCodes() {
		List<String> codeList = new ArrayList<String>();
		codeList.add("Myanmar,+95");
		codeList.add("China,+86");
		codeList.add("Singapore,+65");
		codeList.add("Thailand,+66");
		codeList.add("Japan,+81");
		codeList.add("Korea,+82");
		codeList.add("Hong Kong,+852");
		codeList.add("Canada,+1");
		codeList.add("US,+1");
		codeList.add("United Kingdom,+44");
		codeList.add("Australia,+61");
		return codeList;
	}

	/**
	 * Keys match the names before the comma in getDefaultCodes exactly; a new map is built on each
	 * call.
	 */
	public static HashMap<String, String> getDefaultIds() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Myanmar", "148");
		map.put("China", "45");
		map.put("Singapore", "194");
		map.put("Thailand", "213");
		map.put("Japan", "109");
		map.put("Korea", "115");
		map.put("Hong Kong", "98");
		map.put("Canada", "39");
		map.put("US", "227");
		map.put("United Kingdom", "226");
		map.put("Australia", "14");
		return map;
	}
}
