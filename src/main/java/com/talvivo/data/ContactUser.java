/*
 * Holds one contact's details and converts them to and from a flat JSON object under fixed keys.
 * Results are sorted by the string index field. Failed or null parsing returns the shared empty
 * instance rather than null.
 */
package com.talvivo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人数据
 * 
 */
public class ContactUser implements Comparable,Serializable
{
	/**
	 * Shared instance returned by fromJSON for null or unparseable input, so any change to its
	 * fields is seen by every holder of it.
	 */
	public static ContactUser NULL = new ContactUser();
	public String mFirstName = "";
	public String mAddress = "";
	public String mEmail = "";
	public String mPhoneNumber = "";

	public String contactIndex = "0";
	public String contactUserId = "0";
	public String contCountryCode = "";
	public String contCountryName = "";
	/**
	 * The three pickup fields below are neither written by toJSON nor read by fromJSON.
	 */
	public String reciAddress = ""; // 送机地址
	public String reciPostalCode = ""; // 送机地址邮编
	public String pickUpTime = ""; // 接机时间

	public static JSONObject toJSON(ContactUser data)
	{
		// Stays null for null input or when a put fails, so callers must check the result.
		JSONObject json = null;
		if (data != null)
		{
			json = new JSONObject();
			try
			{
				json.put("contact_name", data.mFirstName);
				json.put("contact_address", data.mAddress);
				json.put("contact_mobile", data.mPhoneNumber);
				json.put("contact_email", data.mEmail);
				json.put("contact_user", data.contactUserId);
				json.put("contact_country_code", data.contCountryCode);
				json.put("country_name", data.contCountryName);
				json.put("contact_id", data.contactIndex);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				json = null;
			}
		}
		return json;
	}

	public static ContactUser fromJSON(JSONObject json)
	{
		ContactUser data = ContactUser.NULL;
		if (json != null)
		{
			data = new ContactUser();
			// getString throws on any missing key, so one absent field discards the whole object
			// and NULL is returned instead.
			try
			{
				data.mFirstName = json.getString("contact_name");
				data.mAddress = json.getString("contact_address");
				data.mPhoneNumber = json.getString("contact_mobile");
				data.mEmail = json.getString("contact_email");
				data.contactUserId = json.getString("contact_user");
				data.contCountryCode = json
						.getString("contact_country_code");
				data.contCountryName = json.getString("country_name");
				data.contactIndex = json.getString("contact_id");
			}
			catch (JSONException e)
			{

				e.printStackTrace();
				data = ContactUser.NULL;
			}
		}
		return data;
	}

	@Override
	public int compareTo(Object object)
	{
		// 排序发生时，和该对象的建进行比较
		ContactUser userinfo = (ContactUser) object;

		// String comparison, so "10" sorts before "9".
		return contactIndex.compareTo(userinfo.contactIndex);
	}
}
