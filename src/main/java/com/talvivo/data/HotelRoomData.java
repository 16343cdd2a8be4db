/*
 * Holds one room offer for a hotel. toJSONObject and toObjectData convert it to and from JSON, and
 * getRoomView fills a room_booking_item_view row with its name, price, currency, breakfast marker
 * and services.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvivo.R;

import org.json.JSONObject;

public class HotelRoomData {
	
	 public String room_price_id;
	 public String stock ;
	 
	 		public String room_type_name;
			
			public int max_people;
		
			public int extra_bed_charges;
			
			public String room_images;
			
			public String roomService;
			
	 
	 public boolean breakfastInclude;
	 public String mRoomPrice;
	 public String mRoomName;
	 public String mRoomPriceCurrency;
	 
	 
	
	 /**
	  * Field names differ from keys: roomService is written as services, mRoomPrice as
	  * selling_price, and the boolean breakfastInclude as 1 or 0; mRoomName is not written.
	  */
	 public static JSONObject toJSONObject(HotelRoomData mHotelRoomData) 
	 {
		 JSONObject jsonObject = new JSONObject();
			
			try {
				
				 jsonObject.put("room_price_id", mHotelRoomData.room_price_id);	 
				 jsonObject.put("stock", mHotelRoomData.stock);	 
				 jsonObject.put("room_type_name", mHotelRoomData.room_type_name);	 
				 jsonObject.put("extra_bed_charges", mHotelRoomData.extra_bed_charges);	 
				 jsonObject.put("max_people", mHotelRoomData.max_people);	 
				 jsonObject.put("room_images", mHotelRoomData.room_images);
				 jsonObject.put("services", mHotelRoomData.roomService);	 
				 
				 jsonObject.put("breakfast_include", mHotelRoomData.breakfastInclude?1:0);	 
				 jsonObject.put("selling_price", mHotelRoomData.mRoomPrice);	
				 jsonObject.put("currency", mHotelRoomData.mRoomPriceCurrency);	 

			}  catch (Exception e) {
				e.printStackTrace();
			}
		 
	    return jsonObject;
	 }
	 
	 
	 /**
	  * A missing or mistyped key is caught, so the room comes back with that field and all later
	  * ones at their defaults of null, 0 or false.
	  */
	 public static HotelRoomData toObjectData(JSONObject jsonObject) {
		 HotelRoomData mHotelRoomData = new HotelRoomData();
			
			try {

				mHotelRoomData.room_price_id = jsonObject.getString("room_price_id");	 
				mHotelRoomData.stock = jsonObject.getString("stock");
				
				mHotelRoomData.room_type_name = jsonObject.getString("room_type_name");
				mHotelRoomData.max_people = jsonObject.getInt("max_people");
				mHotelRoomData.extra_bed_charges = jsonObject.getInt("extra_bed_charges");
				mHotelRoomData.room_images = jsonObject.getString("room_images");
				
				mHotelRoomData.roomService  = jsonObject.getString("services");
		
				// Any non-zero value counts as included, so both 1 and 2 give true.
				mHotelRoomData.breakfastInclude = jsonObject.getInt("breakfast_include")==0?false:true;
				mHotelRoomData.mRoomPrice = jsonObject.getString("selling_price");
				mHotelRoomData.mRoomPriceCurrency = jsonObject.getString("currency");

				
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return mHotelRoomData;
			
	 }
	 

	 /**
	  * Each call inflates a new row; no view is reused.
	  */
	 public static View getRoomView(Context aContext, HotelRoomData roomData){
		 View view = View.inflate(aContext, R.layout.room_booking_item_view, null);
		 
		 TextView roomName = (TextView)view.findViewById(R.id.room_name_id);
		 TextView roomCurrency = (TextView)view.findViewById(R.id.room_price_currency_name_id);
		 
		 TextView roomPrice= (TextView)view.findViewById(R.id.room_price_id_view);
		 
		 
		 
		 TextView roomService = (TextView)view.findViewById(R.id.room_service_id);
		 
		 TextView breakFastInclude = (TextView)view.findViewById(R.id.breakfast_include_id);
		 
		 
		 roomName.setText(roomData.room_type_name);
		 
		 roomCurrency.setText(roomData.mRoomPriceCurrency);
		 
		 roomPrice.setText(roomData.mRoomPrice);
		 
		 
		 // INVISIBLE hides the breakfast marker but keeps its space, so rows have the same layout
		 // either way.
		 if(roomData.breakfastInclude){
			 breakFastInclude.setVisibility(View.VISIBLE);
		 }
		 else
			 breakFastInclude.setVisibility(View.INVISIBLE);
			 
			 
		 // roomService must be non-null here; an empty string hides the label while keeping its
		 // space.
		 if(!roomData.roomService.equals("")){
			 roomService.setText(roomData.roomService);
			 roomService.setVisibility(View.VISIBLE);
		 }
		 else
			 roomService.setVisibility(View.INVISIBLE);
		 
		 
		 return view;
	 }
	 
	 
	 
	 
	 
	

}
