/*
 * Holds one bookable room fare, maps it to and from the server's JSON keys, and builds the list
 * row shown for it. When the stock string shows at least one room, getView wires a Select button
 * that opens HotelOrder. It passes the fare id, the search request and hotel data serialised to
 * JSON, the guest limit, the room name and the night count. Rows without stock show "Sold out" and
 * get no click handler. The static map is shared by every call: a view already stored for a
 * position is returned instead of a new one.
 */
package com.talvivo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvivo.HotelOrder;
import com.talvivo.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDataObject {
	public int roomFaresId;
	public String roomName;
	public int max_people;
	public String roomService;
	public int roomBreakfast;
	public String roomRenum;
	public String roomPriceCurrency;
	public String roomPrice;

	/**
	 * Keyed by list position; when an entry exists, getView returns it without looking at its
	 * other arguments, so a stored view keeps showing the room it was built for.
	 */
	public static HashMap<Integer, View> map = new HashMap<Integer, View>();

	public static JSONObject toJSON(RoomDataObject roomdataObject) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("room_price_id", roomdataObject.roomFaresId);
			json.put("room_type_name", roomdataObject.roomName);
			json.put("max_people", roomdataObject.max_people);
			json.put("services", roomdataObject.roomService);
			json.put("breakfast_include", roomdataObject.roomBreakfast);
			json.put("stock", roomdataObject.roomRenum);
			json.put("currency", roomdataObject.roomPriceCurrency);
			json.put("selling_price", roomdataObject.roomPrice);
		} catch (JSONException e) {

			e.printStackTrace();
			// On failure the caller gets null rather than a half-filled object.
			json = null;
		}

		return json;
	}

	public static RoomDataObject toObject(JSONObject OBJ) {
		RoomDataObject roomdataObject = new RoomDataObject();
		// Unlike toJSON, a missing or mistyped key here is only logged. Fields read before it are
		// kept, and later ones keep their defaults (0 or null).
		try {
			roomdataObject.roomFaresId = OBJ.getInt("room_price_id");
			roomdataObject.roomName = OBJ.getString("room_type_name");
			roomdataObject.max_people = OBJ.getInt("max_people");
			roomdataObject.roomService = OBJ.getString("services");
			roomdataObject.roomBreakfast = OBJ.getInt("breakfast_include");
			roomdataObject.roomRenum = OBJ.getString("stock");
			roomdataObject.roomPriceCurrency = OBJ.getString("currency");
			roomdataObject.roomPrice = OBJ.getString("selling_price");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return roomdataObject;
	}
	@SuppressLint("NewApi")
	public static View getView(final Context context, int postion,
			final RoomDataObject object, final HotelSearchRequest mRequest,final int nightCount,final HotelData hotelData) {
		// Only a position with no stored view is built fresh from the arguments.
		if (map.get(postion) == null) {
			View mView = View.inflate(context, R.layout.room_booking_item_view,
					null);

			TextView room_name_id = (TextView) mView
					.findViewById(R.id.room_name_id);
			TextView room_breakfest_id = (TextView) mView
					.findViewById(R.id.breakfast_include_id);
			TextView room_service_id = (TextView) mView
					.findViewById(R.id.room_service_id);
			TextView room_price=(TextView)mView.findViewById(R.id.room_price_id_view);
			TextView room_currency_name_id=(TextView)mView.findViewById(R.id.room_price_currency_name_id);
			
			TextView select_booking_room_id=(TextView)mView.findViewById(R.id.select_booking_room_id);

			room_name_id.setText(object.roomName);
			if(object.roomService!=null)
			{
				// Comma-separated services are shown one per line, e.g. "WiFi,Parking" becomes two
				// lines.
				room_service_id.setText(object.roomService.replaceAll(",", "\n"));
			}
			
			room_price.setText(object.roomPrice);
			room_currency_name_id.setText(object.roomPriceCurrency);
			// roomBreakfast is passed as the format argument of the breakfast_included string.
			String mAvailable = context.getResources().getString(
					 R.string.breakfast_included,object.roomBreakfast);
			room_breakfest_id.setText(mAvailable);
			// Stock counts as available only for a plain decimal number with a nonzero digit. "3"
			// and "007" match, while "0", "000", "" and "-1" do not, and those rows fall to "Sold
			// out".
			if(object.roomRenum.matches("0*[1-9][0-9]*"))
			{
				select_booking_room_id.setText("Select");
				select_booking_room_id.setBackgroundResource(R.drawable.selector_btn_2);
				select_booking_room_id.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						// The search request and hotel data are sent as JSON strings; price_id is
						// sent as text, while max_person and nightCount are sent as ints.
						Intent mIntent=new Intent(context,HotelOrder.class);
						mIntent.putExtra("price_id", ""+object.roomFaresId);
						mIntent.putExtra("hotel_request",HotelSearchRequest.toJSON(mRequest).toString());
						mIntent.putExtra("hotel_data", HotelData.toJSON(hotelData).toString());
						mIntent.putExtra("max_person", object.max_people);
						mIntent.putExtra("roomName", object.roomName);
						mIntent.putExtra("nightCount", nightCount);
						
						context.startActivity(mIntent);
					}
				});
			}
			else
			{
				select_booking_room_id.setText("Sold out");
				// Clearing the background drops the button look, so a sold-out row shows only the
				// label.
				select_booking_room_id.setBackground(null);
			}
			
			
			return mView;
		} else {
			return map.get(postion);
		}

	}
}
