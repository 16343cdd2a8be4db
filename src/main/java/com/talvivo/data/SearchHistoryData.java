/*
 * Holds one saved search of three kinds keyed by search_type: "Flight", "RoundFlight", and any
 * other value, which uses the hotel fields. toObject and toJSON each read or write only that
 * kind's fields under the same key names, so a record survives a round trip. getHistoryView
 * inflates the history_item_view row for a record.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;

import com.talvivo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryData {
	/**
	 * Compared exactly and case-sensitively; it decides which other fields are meaningful.
	 */
	public String search_type;
//	 机票
	public String departure_date;
	public String departure_airport;
	public String arrival_airport;
//	 往返票
	public String arrival_date;
//	 酒店
	public String check_in_date;
	/**
	 * Used, with check_in_date and search_location, only by records whose type is neither flight
	 * kind.
	 */
	public String check_out_date;
	public String search_location;
	
	/**
	 * A missing key stops parsing part way, and the object is still returned. search_type is set
	 * first in each branch, so after such a failure it is kept and only the later fields stay
	 * null.
	 */
	public static SearchHistoryData toObject(JSONObject jsonObject)
	{
		SearchHistoryData obj = new SearchHistoryData();
		try {
			// A missing search_type throws here before any field is set, so an object with every
			// field null is returned.
			if (jsonObject.getString("search_type").equals("Flight")) {
				obj.search_type = jsonObject.getString("search_type");
				obj.departure_date = jsonObject.getString("departure_date");
				obj.departure_airport = jsonObject.getString("departure_airport");
				obj.arrival_airport = jsonObject.getString("arrival_airport");
			}
			else if (jsonObject.getString("search_type").equals("RoundFlight")) {
				obj.search_type = jsonObject.getString("search_type");
				obj.departure_date = jsonObject.getString("departure_date");
				obj.departure_airport = jsonObject.getString("departure_airport");
				obj.arrival_date = jsonObject.getString("arrival_date");
				obj.arrival_airport = jsonObject.getString("arrival_airport");
			}
			else {
				obj.search_type = jsonObject.getString("search_type");
				obj.check_in_date = jsonObject.getString("check_in_date");
				obj.check_out_date = jsonObject.getString("check_out_date");
				obj.search_location = jsonObject.getString("search_location");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject toJSON(SearchHistoryData history){
		JSONObject historyJsonObject = new JSONObject();
		
		try {
			// search_type must be non-null, since only JSONException is caught. A null field of
			// the chosen kind leaves its key out of the output.
			if (history.search_type.equals("Flight")) {
				historyJsonObject.put("departure_date", history.departure_date);
				historyJsonObject.put("departure_airport", history.departure_airport);
				historyJsonObject.put("arrival_airport", history.arrival_airport);
				historyJsonObject.put("search_type", history.search_type);
			}
			else if (history.search_type.equals("RoundFlight")) {
				historyJsonObject.put("departure_date", history.departure_date);
				historyJsonObject.put("departure_airport", history.departure_airport);
				historyJsonObject.put("arrival_airport", history.arrival_airport);
				historyJsonObject.put("search_type", history.search_type);
				historyJsonObject.put("arrival_date", history.arrival_date);
			}
			else {
				historyJsonObject.put("check_in_date", history.check_in_date);
				historyJsonObject.put("check_out_date", history.check_out_date);
				historyJsonObject.put("search_location", history.search_location);
				historyJsonObject.put("search_type", history.search_type);
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return historyJsonObject;
	}
	
	public static View getHistoryView(Context mContext,SearchHistoryData history){
		// Inflated without a parent, so the caller attaches it; history.search_type must be
		// non-null.
		View historyView=View.inflate(mContext, R.layout.history_item_view, null);
		if (!history.search_type.equals("Flight")) {
			history.search_type.contains("Round");
		}
		return historyView;
	}
}
