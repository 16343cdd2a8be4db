/*
 * Holds a room type with its lowest selling price and currency, maps it to and from the server's
 * JSON keys, and builds a simple list row showing the name, currency and price.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvivo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomTypeDataObject {
	public int roomTypeId;
	public String roomTypeName;
	public String roomTypeLowerFares;
	public String roomTypeLowerFaresCurrency;

	/**
	 * Uses the same "room_type_name", "selling_price" and "currency" keys as RoomDataObject, but
	 * the id goes under "room_type_id". A failure returns null.
	 */
	public static JSONObject toJSON(RoomTypeDataObject roomTypeData) {
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject();
			jsonData.put("room_type_id", roomTypeData.roomTypeId);
			jsonData.put("room_type_name", roomTypeData.roomTypeName);
			jsonData.put("selling_price", roomTypeData.roomTypeLowerFares);
			jsonData.put("currency", roomTypeData.roomTypeLowerFaresCurrency);
		} catch (JSONException e) {

			e.printStackTrace();
			jsonData = null;
		}
		return jsonData;
	}

	/**
	 * A missing or mistyped key makes this return null, not a partial object, so callers have to
	 * check for null before use.
	 */
	public static RoomTypeDataObject toObject(JSONObject jsonData) {
		RoomTypeDataObject roomTypeData = null;
		try {
			roomTypeData = new RoomTypeDataObject();
			roomTypeData.roomTypeId = jsonData.getInt("room_type_id");
			roomTypeData.roomTypeName = jsonData.getString("room_type_name");
			roomTypeData.roomTypeLowerFares = jsonData
					.getString("selling_price");
			roomTypeData.roomTypeLowerFaresCurrency = jsonData
					.getString("currency");
		} catch (JSONException e) {

			e.printStackTrace();
			roomTypeData = null;
		}

		return roomTypeData;
	}

	/**
	 * Each call inflates a new row. The price and currency strings are shown exactly as the server
	 * sent them, with no formatting.
	 */
	public static View getRoomTypeView(Context mContext, RoomTypeDataObject roomTypeData) {
		View mView = View.inflate(mContext,
				R.layout.activity_room_type_item_view, null);

		TextView room_type_name_id = (TextView) mView
				.findViewById(R.id.room_type_name_id);
		TextView room_currency_id = (TextView) mView
				.findViewById(R.id.room_currency_id);
		TextView room_type_price_id = (TextView) mView
				.findViewById(R.id.room_type_price_id);

		room_type_name_id.setText(roomTypeData.roomTypeName);
		room_currency_id.setText(roomTypeData.roomTypeLowerFaresCurrency);
		room_type_price_id.setText(roomTypeData.roomTypeLowerFares);

		return mView;
	}
}
