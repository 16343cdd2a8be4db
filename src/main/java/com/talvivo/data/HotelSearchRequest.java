/*
 * Holds a hotel search's city or hotel name, check-in and check-out dates and room count, and
 * converts it to and from a JSON object; OrderData reads and writes it under search_request for
 * hotel orders.
 */
package com.talvivo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class  HotelSearchRequest {
	public String mCheckCity  = "";
	/**
	 * Neither toJSON nor fromJSON carries this flag, so it is always false after fromJSON.
	 */
	public boolean isNearbySearch = false;
	public String mCheckinDate = "";
	public String mCheckOutDate = "";
	public int request_room_count = 1;
	/**
	 * Shared mutable default instance; a change to its fields is seen by every user.
	 */
	public static HotelSearchRequest NULL = new HotelSearchRequest();
	
	public static JSONObject toJSON(HotelSearchRequest request) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("search_hotel_city_hotel_name", request.mCheckCity);
			obj.put("request_checkin_date", request.mCheckinDate);
			obj.put("request_checkout_date", request.mCheckOutDate);
			obj.put("request_room_count", request.request_room_count);
		} catch (JSONException e) {
			// On a JSON error the whole result is null, not a partial object.
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}
	
	public static  HotelSearchRequest fromJSON(JSONObject obj) {
		HotelSearchRequest roomOption = new HotelSearchRequest();
		try {
			roomOption.mCheckCity = obj
					.getString("search_hotel_city_hotel_name");

			roomOption.mCheckinDate = obj.getString("request_checkin_date");
			roomOption.mCheckOutDate = obj.getString("request_checkout_date");
			roomOption.request_room_count = obj.getInt("request_room_count");

		} catch (JSONException e) {
			// Any missing key makes this return null, so OrderData.formJson can end up with a null
			// hotelRequest.
			roomOption = null;
			e.printStackTrace();
		}

		return roomOption;
	}

}
