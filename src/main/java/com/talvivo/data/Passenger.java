package com.talvivo.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A passenger of a flight order, or a guest of a hotel order.
 * 
 * JSON keys, as the backend reads and writes them:
 * passenger_id, passenger_first_name, passenger_last_name, passenger_gender ("0" male, "1" female),
 * passenger_id_no, passenger_id_type ("passport" or "id"), passenger_nationality,
 * passenger_birthday (yyyy/MM/dd), ticket_number (a flight ticket, or a hotel room number).
 * The hotel-guest form (toJSON(p, true), fromJSON(json, true)) holds only passenger_id,
 * passenger_first_name, passenger_last_name and ticket_number. A missing key reads as "".
 */
public class Passenger implements Comparable<Passenger>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared sentinel for "no passenger"; one mutable instance.
	 */
	public static Passenger NULL = new Passenger();

	public String mId = "";
	public String mFirstName = "";
	public String mLastName = "";
	public String mGender = "";
	public String mIdNo = "";
	public String mIdType = "";
	public String mNationality = "";
	public String mBirthDay = "";
	public String ticketNumber = "";

	public static JSONObject toJSON(Passenger p) {
		return toJSON(p, false);
	}

	/**
	 * With isHotelGuest only the keys of a hotel guest are written.
	 */
	public static JSONObject toJSON(Passenger p, boolean isHotelGuest) {
		JSONObject json = new JSONObject();
		try {
			json.put("passenger_id", p.mId);
			json.put("passenger_first_name", p.mFirstName);
			json.put("passenger_last_name", p.mLastName);
			if (!isHotelGuest) {
				json.put("passenger_gender", p.mGender);
				json.put("passenger_id_no", p.mIdNo);
				json.put("passenger_id_type", p.mIdType);
				json.put("passenger_nationality", p.mNationality);
				json.put("passenger_birthday", p.mBirthDay);
			}
			json.put("ticket_number", p.ticketNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Passenger fromJSON(JSONObject json) {
		return fromJSON(json, false);
	}

	/**
	 * With isHotelGuest only the keys of a hotel guest are read; the other fields stay "".
	 */
	public static Passenger fromJSON(JSONObject json, boolean isHotelGuest) {
		Passenger p = new Passenger();
		p.mId = getString(json, "passenger_id");
		p.mFirstName = getString(json, "passenger_first_name");
		p.mLastName = getString(json, "passenger_last_name");
		if (!isHotelGuest) {
			p.mGender = getString(json, "passenger_gender");
			p.mIdNo = getString(json, "passenger_id_no");
			p.mIdType = getString(json, "passenger_id_type");
			p.mNationality = getString(json, "passenger_nationality");
			p.mBirthDay = getString(json, "passenger_birthday");
		}
		p.ticketNumber = getString(json, "ticket_number");
		return p;
	}

	private static String getString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * FlightBook's passenger row: name, and ID type with number.
	 */
	public static View getItemView(Context context, LayoutInflater inflater,
			View convertView, Passenger p) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_passenger, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.textView_name);
		nameView.setText(p.mFirstName + "/" + p.mLastName);
		TextView idView = (TextView) view.findViewById(R.id.tv_passenger_id);
		String idType = "";
		if ("passport".equalsIgnoreCase(p.mIdType)) {
			idType = context.getString(R.string.passport);
		} else if ("id".equalsIgnoreCase(p.mIdType)) {
			idType = context.getString(R.string.identity_card_ID);
		}
		idView.setText((idType + " " + p.mIdNo).trim());
		return view;
	}

	/**
	 * HotelGuestActivity's row: the guest's name, with a check when selected.
	 */
	public static View getHotelGuestItemView(Context context, Passenger p,
			boolean selected) {
		View view = View.inflate(context, R.layout.hotel_guest_item_view, null);
		TextView nameView = (TextView) view.findViewById(R.id.guest_name_id);
		nameView.setText(p.mFirstName + " " + p.mLastName);
		ImageView checkView = (ImageView) view
				.findViewById(R.id.guest_select_image_view_id);
		checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	@Override
	public int compareTo(Passenger another) {
		return mId.compareTo(another.mId);
	}
}
