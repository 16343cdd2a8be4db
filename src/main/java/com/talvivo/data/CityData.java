package com.talvivo.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hotel city. It travels between the city picker and HotelSearchActivity as JSON with the keys
 * city_name and country_name.
 */
public class CityData {
	public String cityName = "";
	public String countryName = "";

	public static JSONObject toJSON(CityData city) {
		JSONObject json = new JSONObject();
		try {
			json.put("city_name", city.cityName);
			json.put("country_name", city.countryName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A missing key leaves its field empty.
	 */
	public static CityData fromJSON(JSONObject json) {
		CityData city = new CityData();
		city.cityName = json.optString("city_name", "");
		city.countryName = json.optString("country_name", "");
		return city;
	}
}
