package com.talvivo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flight search as the search form builds it. It travels as the "request" extra and is saved as
 * the last search, in JSON with the keys trip_type, request_type, depart_code, arrival_code,
 * depart_city, arrival_city, depart_date, return_date (yyyy/MM/dd), depart_week, arrival_week,
 * depart_datetime (mDepartDatetemp in milliseconds) and passenger_number.
 */
public class FlightSearchRequest {
	public static final int TRIP_ONE_WAY = 1;
	public static final int TRIP_ROUND = 2;

	public static final String LOCAL = "local";
	public static final String FOREIGN = "foreign";

	/**
	 * Shared mutable instance standing for "no search".
	 */
	public static FlightSearchRequest NULL = new FlightSearchRequest();

	public int mTripType = TRIP_ONE_WAY;
	public String mType = LOCAL;
	public String mDepartCode = "";
	public String mArrivalCode = "";
	public String mDepartCity = "";
	public String mArrivalCity = "";
	public String mDepartDate = "";
	public String mReturnDate = "";
	public String mDepartWeek = "";
	public String mArrivalWeek = "";
	public Date mDepartDatetemp = new Date();
	public int mPassengerNumber = 1;

	public static JSONObject toJSON(FlightSearchRequest request) {
		JSONObject json = new JSONObject();
		try {
			json.put("trip_type", request.mTripType);
			json.put("request_type", request.mType);
			json.put("depart_code", request.mDepartCode);
			json.put("arrival_code", request.mArrivalCode);
			json.put("depart_city", request.mDepartCity);
			json.put("arrival_city", request.mArrivalCity);
			json.put("depart_date", request.mDepartDate);
			json.put("return_date", request.mReturnDate);
			json.put("depart_week", request.mDepartWeek);
			json.put("arrival_week", request.mArrivalWeek);
			if (request.mDepartDatetemp != null) {
				json.put("depart_datetime", request.mDepartDatetemp.getTime());
			}
			json.put("passenger_number", request.mPassengerNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A missing key keeps its default; without depart_datetime the Date is read from depart_date.
	 */
	public static FlightSearchRequest fromJSON(JSONObject json) {
		FlightSearchRequest request = new FlightSearchRequest();
		request.mTripType = json.optInt("trip_type", TRIP_ONE_WAY);
		request.mType = json.optString("request_type", LOCAL);
		request.mDepartCode = json.optString("depart_code", "");
		request.mArrivalCode = json.optString("arrival_code", "");
		request.mDepartCity = json.optString("depart_city", "");
		request.mArrivalCity = json.optString("arrival_city", "");
		request.mDepartDate = json.optString("depart_date", "");
		request.mReturnDate = json.optString("return_date", "");
		request.mDepartWeek = json.optString("depart_week", "");
		request.mArrivalWeek = json.optString("arrival_week", "");
		if (json.has("depart_datetime")) {
			request.mDepartDatetemp = new Date(json.optLong("depart_datetime"));
		} else {
			try {
				request.mDepartDatetemp = new SimpleDateFormat("yyyy/MM/dd")
						.parse(request.mDepartDate);
			} catch (ParseException e) {
				request.mDepartDatetemp = new Date();
			}
		}
		request.mPassengerNumber = json.optInt("passenger_number", 1);
		return request;
	}
}
