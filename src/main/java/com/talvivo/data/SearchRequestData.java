/*
 * Carries the parameters of one flight or hotel search as flat public fields and converts them to
 * and from JSONObject under identical key names. toJSON always writes the two int fields, which
 * are the keys fromJSON requires, so its output parses back. String fields missing from the JSON
 * stay null.
 */
package com.talvivo.data;

import org.json.JSONObject;

public class SearchRequestData {
	public int request_id;
	public String request_arriva_date;
	public String request_depart_date;
	public String request_checkin_date;
	public String request_checkout_date;
	/**
	 * Read with getInt, so a missing key or a value getInt cannot turn into an int ends fromJSON
	 * at that point.
	 */
	public int request_order_type;
	public String request_trip_type;
	public String request_order_id;
	public String search_departure_city_code;
	public String search_arrival_city_code;
	public String search_departure_city_name;
	public String search_arrival_city_name;
	public String search_departure_airport_name;
	public String search_arrival_airport_name;
	public String search_hotel_city_hotel_name;
	
	/**
	 * The two int keys are required; a missing text key leaves its field null. The first missing
	 * or mistyped int key stops parsing, leaving the remaining fields null or 0, and the partial
	 * object is still returned. The "request_arriva_date" spelling must match toJSON and the
	 * stored data.
	 */
	public static SearchRequestData fromJSON(JSONObject rsp){
		SearchRequestData searchRequest = new SearchRequestData();
		try {
			// request_id is read first, so if it fails every field stays unset. A null rsp is also
			// caught and gives an empty object.
			searchRequest.request_id = rsp.getInt("request_id");
			// optString with a null fallback keeps a missing key as null rather than an empty
			// string.
			searchRequest.request_arriva_date = rsp.optString("request_arriva_date", null);
			searchRequest.request_depart_date = rsp.optString("request_depart_date", null);
			searchRequest.request_checkin_date = rsp.optString("request_checkin_date", null);
			searchRequest.request_checkout_date = rsp.optString("request_checkout_date", null);
			// If request_order_type fails, the four dates above are kept, but trip type, order id
			// and all city, airport and hotel names stay null.
			searchRequest.request_order_type = rsp.getInt("request_order_type");
			searchRequest.request_trip_type = rsp.optString("request_trip_type", null);
			searchRequest.request_order_id = rsp.optString("request_order_id", null);
			searchRequest.search_departure_city_code = rsp.optString("search_departure_city_code", null);
			searchRequest.search_arrival_city_code = rsp.optString("search_arrival_city_code", null);
			searchRequest.search_departure_city_name = rsp.optString("search_departure_city_name", null);
			searchRequest.search_arrival_city_name= rsp.optString("search_arrival_city_name", null);
			searchRequest.search_departure_airport_name = rsp.optString("search_departure_airport_name", null);
			searchRequest.search_arrival_airport_name = rsp.optString("search_arrival_airport_name", null);
			searchRequest.search_hotel_city_hotel_name = rsp.optString("search_hotel_city_hotel_name", null);
		} catch (Exception e) {
		e.printStackTrace();
		}
		
		return searchRequest;
	}
	
	/**
	 * Null String fields are skipped by JSONObject.put, so those keys are absent from the output;
	 * fromJSON reads them back as null.
	 */
	public static JSONObject toJSON(SearchRequestData requestData){
		JSONObject rsp = new JSONObject();
		try {
			// Ints are always written, as 0 when never set, so the output always holds the keys
			// fromJSON needs.
			rsp.put("request_id", requestData.request_id);
			rsp.put("request_arriva_date", requestData.request_arriva_date);
			rsp.put("request_depart_date", requestData.request_depart_date);
			rsp.put("request_checkin_date", requestData.request_checkin_date);
			rsp.put("request_checkout_date", requestData.request_checkout_date);
			rsp.put("request_order_type", requestData.request_order_type);
			rsp.put("request_trip_type",requestData.request_trip_type);
			rsp.put("request_order_id", requestData.request_order_id);
			rsp.put("search_departure_city_code", requestData.search_departure_city_code);
			rsp.put("search_arrival_city_code", requestData.search_arrival_city_code);
			rsp.put("search_departure_city_name", requestData.search_departure_city_name);
			rsp.put("search_arrival_city_name", requestData.search_arrival_city_name);
			rsp.put("search_departure_airport_name", requestData.search_departure_airport_name);
			rsp.put("search_arrival_airport_name", requestData.search_arrival_airport_name);
			rsp.put("search_hotel_city_hotel_name", requestData.search_hotel_city_hotel_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The object is returned even if a put failed, holding only the keys written before the
		// failure.
		return rsp;
	}

}
