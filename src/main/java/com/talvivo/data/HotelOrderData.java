/*
 * Carries the hotel part of a booking summary and displays it. toJSON and toObject use the same
 * seven keys, so an object written by one is read back by the other when every field is set.
 * getHotelOrderView fills the order_hotel_detail layout from the summary and the search request's
 * dates. It then starts a DownloadImageTask that fetches the main image off the UI thread and sets
 * it as the image view's background.
 */
package com.talvivo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.R;
import com.talvivo.util.HttpUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelOrderData {
	
	
	public String mHotelLocation;
	public String mHotelMainImage;
	public String mHotelName;
	public String mHotelRoomName;
	public String mHotelBestFirst;
	public String mCheckInTime;
	public String mCheckOutTime;
	
	 /**
	  * The org.json put method removes the key for a null value, so a null field is left out and
	  * toObject later stops at that key.
	  */
	 public static JSONObject toJSON(HotelOrderData mHotelOrderData)
	 {

				 JSONObject jsonObject = new JSONObject();
					 try {
							 

						 jsonObject.put("hotel_name", mHotelOrderData.mHotelName);
						 jsonObject.put("hotel_room_name", mHotelOrderData.mHotelRoomName);
						 jsonObject.put("hotel_bestfirst", mHotelOrderData.mHotelBestFirst);
						 jsonObject.put("hotel_check_in_time", mHotelOrderData.mCheckInTime);
						 jsonObject.put("hotel_check_out_time", mHotelOrderData.mCheckOutTime);
						 jsonObject.put("hotel_location", mHotelOrderData.mHotelLocation);
						 jsonObject.put("hotel_main_image", mHotelOrderData.mHotelMainImage);
					 } 
					 catch (JSONException e) 
					 {
						 e.printStackTrace();
					 }
			 return jsonObject;
		 
		 
	 }
	 /**
	  * Keys are read in field order, and the first missing one ends the read, leaving that field
	  * and every later field null in the returned object.
	  */
	 public static HotelOrderData toObject(JSONObject jsonObject)
	 {
		 HotelOrderData mHotelOrderData = new HotelOrderData();

				 try {
							
						mHotelOrderData.mHotelName =jsonObject.getString("hotel_name");
						mHotelOrderData.mHotelRoomName =jsonObject.getString("hotel_room_name");
						mHotelOrderData.mHotelBestFirst =jsonObject.getString("hotel_bestfirst");
						mHotelOrderData.mCheckInTime =jsonObject.getString("hotel_check_in_time");
						mHotelOrderData.mCheckOutTime =jsonObject.getString("hotel_check_out_time");
						mHotelOrderData.mHotelLocation =jsonObject.getString("hotel_location");
						mHotelOrderData.mHotelMainImage =jsonObject.getString("hotel_main_image");
					 	
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
		 

		 return mHotelOrderData;
	 }
	 
	 
	 
	 public static View getHotelOrderView(Context aContext, HotelOrderData mHotelOrderData,HotelSearchRequest request){
		 View view = View.inflate(aContext, R.layout.order_hotel_detail, null);

		 
			TextView order_hotel_names = (TextView)view.findViewById(R.id.order_hotel_names);
			TextView hotel_location_id_view = (TextView)view.findViewById(R.id.hotel_location_id_view);
			TextView order_hotel_room_name = (TextView)view.findViewById(R.id.order_hotel_room_name);
			TextView order_hotel_breakfast_id = (TextView)view.findViewById(R.id.order_hotel_breakfast_id);
			ImageView hotel_image_view = (ImageView)view.findViewById(R.id.order_hotel_main_image_view);
			
			TextView order_request_check_in_date_view = (TextView)view.findViewById(R.id.order_request_check_in_date_view);
			TextView order_request_check_out_date_view = (TextView)view.findViewById(R.id.order_request_check_out_date_view);
			TextView check_in_time_id_view = (TextView)view.findViewById(R.id.check_in_time_id_view);
			
			
			// Check-in and check-out times share one label, for example 14:00 -- 12:00.
			check_in_time_id_view.setText(mHotelOrderData.mCheckInTime+" -- "+mHotelOrderData.mCheckOutTime);
			order_request_check_in_date_view.setText(request.mCheckinDate);
			order_request_check_out_date_view.setText(request.mCheckOutDate);
			
			order_hotel_names.setText(mHotelOrderData.mHotelName);
			hotel_location_id_view.setText(mHotelOrderData.mHotelLocation);
			
			order_hotel_room_name.setText(mHotelOrderData.mHotelRoomName);
			
			// mHotelBestFirst must be integer text; its value, such as 2, becomes the format
			// argument of the breakfast_included string.
			String breakFast = aContext.getResources().getString(R.string.breakfast_included, Integer.parseInt(mHotelOrderData.mHotelBestFirst));
			order_hotel_breakfast_id.setText(breakFast);
			
			
			// DownloadImageTask is a non-static inner class, so it needs the summary instance to
			// be created.
			DownloadImageTask downloadTask = mHotelOrderData.new DownloadImageTask(hotel_image_view, "");
			// The task receives the portal root joined with mHotelMainImage and passes it through
			// HttpUtils.toServerUrl before opening it.
			downloadTask.execute("http://www.hotel-portal.example/"+mHotelOrderData.mHotelMainImage);
			
		 
		 
		 return view;
		 
	 }
	 
	
	        /**
	         * doInBackground runs on a worker thread and onPostExecute on the UI thread, so only
	         * onPostExecute touches the ImageView.
	         */
	        class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	        ImageView bmImage;
	        String iconname;
	        public DownloadImageTask(ImageView bmImage, String iconname) {
	            this.bmImage = bmImage;
	            this.iconname = iconname;
	        }

	        protected Bitmap doInBackground(String... urls) {
	            String urldisplay = urls[0];
	            Bitmap mIcon11 = null;
	            try {
	                InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
	                BitmapFactory.Options options=new BitmapFactory.Options();  
	                // inSampleSize 2 decodes at half width and height, so an 800x600 image becomes
	                // a 400x300 bitmap using a quarter of the memory.
	                options.inSampleSize = 2;
	                try {
	                    mIcon11 = BitmapFactory.decodeStream(in, null, options);
	                } finally {
	                    in.close();
	                }
	               
	                
	            } catch (Exception e) {
	                // Any network or decode failure is only logged, and null is returned.
	                e.printStackTrace();
	            }
	            return mIcon11;
	        }

	        @SuppressLint("NewApi")
			protected void onPostExecute(Bitmap result) {
	        	// A null bitmap leaves the view's background as it was.
	        	if(result!=null)
	        		  bmImage.setBackground(new BitmapDrawable(result).getCurrent());
			
	        }

	    }
	 
	 
	 
}
