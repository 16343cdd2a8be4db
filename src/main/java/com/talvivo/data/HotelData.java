/*
 * Holds one hotel search result and renders its list row. fromJSON and toJSON convert between the
 * entry and a JSON object using the same keys. getView builds each row once per list position and
 * keeps it in the static lmap, while images go through the static imgCache keyed by URL and the
 * shared AsyncImageLoader, so both caches outlive any single list. callCancelFunction walks the
 * cached rows and reads the holder that getView stored as each row's tag.
 */
package com.talvivo.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvivo.R;
import com.talvivo.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HotelData {
	
	
	public  String mHotelName;
	public  String mHotelStartNum;
	public   String mHotelImage;
	
	
	public String hotels_desc;
	
	public String checkin_time;
	
	public String checkout_time;
	
	
	public String hotels_primary_image;
	
	
	public String feature_pet;

	public String country_id;
	public String state_id;
	public String area_id;
	public String hotel_service;
			
	public String feature_facilities;
			
	public String hotels_address;
	
	public String mHotelId;
	
	/**
	 * toJSON writes the detail keys only when this differs from its initial value, so an entry
	 * parsed without hotel_images converts back without them.
	 */
	public String hotels_image = "";
	
	
	
	
	public int room_price = 0;
	

	public  ImageView hotelImage;
	
	
	public  DownloadImageTask tast;
	
	public  String currency = "";
	
	
	
    public   Drawable drawable;
	
	// Row views cached by list position
	public static HashMap<Integer,View> lmap = new HashMap<Integer,View>();
	
	public  ViewHolder holder;
	
	
	public static HashMap<String,Drawable> imgCache = new HashMap<String,Drawable>();
	public static AsyncImageLoader loader = new AsyncImageLoader();
	
	
	public   String display_room_type_name;
	
	
	public List<HotelRoomPrice> roomList = new ArrayList<HotelRoomPrice>();
	
	
	/**
	 * Each getString or getInt throws when its key is absent; the exception is caught and the
	 * partly filled entry is returned, so fields after the failing key keep their defaults. For
	 * example, a missing currency leaves currency at its initial value and room_price at 0.
	 */
	public static HotelData fromJSON(String aData) {
		HotelData info =  new HotelData();
		try {
			JSONObject json = new JSONObject(aData);
			
			
			
			info.mHotelName = json.getString("hotel_name");
			info.mHotelStartNum = json.getString("hotel_grade");
			
			info.mHotelImage = json.getString("hotel_main_images");
			
			
			info.mHotelId = json.getString("hotel_id");
			
			info.currency  = json.getString("currency");
			
			
			// getInt converts a numeric value to int, so a fractional price such as 120.5 is
			// stored as 120.
			info.room_price =json.getInt("hotel_selling_price");
			
			
			// Detail fields are read only when hotel_images exists; a missing key among them stops
			// the rest, leaving those fields null.
			if(json.has("hotel_images"))
			{
				info.hotels_image = json.getString("hotel_images");
				
				info.hotels_desc = json.getString("hotel_description");
				
				info.checkin_time = json.getString("check_in");
				
				info.checkout_time = json.getString("check_out");
				
				info.hotels_address = json.getString("hotel_location");
				
				info.hotel_service = json.getString("hotel_service");
			}
			
			return info;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return info;
	}
	
	public static JSONObject toJSON(HotelData info)
	{
		JSONObject json = new JSONObject();
		try {
			
			json.put("hotel_name", info.mHotelName);
			
			json.put("hotel_grade", info.mHotelStartNum);
			
			json.put("hotel_main_images", info.mHotelImage);
			
			json.put("hotel_id", info.mHotelId);
			
			json.put("currency",info.currency);
			
			json.put("hotel_selling_price", info.room_price);
			
			if(!info.hotels_image.equals("")){
				json.put("hotel_images", info.hotels_image);
				
				json.put("hotel_description", info.hotels_desc);
				
				json.put("check_in", info.checkin_time);
				
				json.put("check_out", info.checkout_time);
				
				
				json.put("hotel_location", info.hotels_address);
				
				json.put("hotel_service", info.hotel_service);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	
	 /**
	  * aConvertView is not consulted: the row for aPos comes from lmap when one exists; otherwise
	  * it is inflated, bound to hotelData and stored there. A cached row is returned as first
	  * bound, so a different hotelData passed later for the same position only gets the holder
	  * reference.
	  */
	 public static View getView(Context aContext, int aPos, View aConvertView,final HotelData hotelData){
		 View view = null;
			ViewHolder viewholer = null;
			if(lmap.get(aPos)==null)
			{
				view = View.inflate(aContext, R.layout.item_hotel_view, null);

				viewholer = new ViewHolder();
				
				viewholer.hotelNameView = (TextView)view.findViewById(R.id.hotel_name_text);
				viewholer.hotelLogoView = (ImageView)view.findViewById(R.id.hotel_image);
				
				
				viewholer.startNumTextView = (TextView)view.findViewById(R.id.start_num);
				viewholer.buildNameTextView = (TextView)view.findViewById(R.id.build_name);
				viewholer.priceTextView = (TextView)view.findViewById(R.id.hotel_price);
				viewholer.startLayout = (LinearLayout)view.findViewById(R.id.hotel_start_num);
				
				
				viewholer.priceCurrencyTextView = (TextView)view.findViewById(R.id.hotel_price_currency);
				
				viewholer.hotelNameView.setText(hotelData.mHotelName);
				viewholer.startNumTextView.setText(hotelData.mHotelStartNum);
				viewholer.buildNameTextView.setText(hotelData.hotels_address);
				
				viewholer.buildNameTextView.setVisibility(View.GONE);
				
				viewholer.priceTextView.setText(hotelData.room_price+"");
				viewholer.priceCurrencyTextView.setText(hotelData.currency);
				
				// One diamond icon per hotel grade point
				if(hotelData.mHotelStartNum!=null){
				    // mHotelStartNum must be integer text: a grade of "4" adds four diamond icons,
				    // and a non-numeric value throws NumberFormatException outside the try below.
				    int startLength = Integer.parseInt(hotelData.mHotelStartNum);
					for(int i=0;i<startLength;i++)
					{
						ImageView smallImage = new ImageView(aContext);

		    		     TableLayout.LayoutParams lp;
		    		     
		    		    	 // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so
		    		    	 // these params are valid for the LinearLayout that receives each
		    		    	 // icon.
		    		    	 lp = new TableLayout.LayoutParams(
		                		 	TableLayout.LayoutParams.WRAP_CONTENT,
		                		 	TableLayout.LayoutParams.WRAP_CONTENT);
		    		     
		    		     
		    		     smallImage.setLayoutParams(lp);		   
		    		     smallImage.setBackgroundResource(R.drawable.icon_diamond_normal);
		    		     
		    		     viewholer.startLayout.addView(smallImage);
					}
					
				}
				
				
				try {
					
					 // The image URL is the portal loader prefix followed by mHotelImage. It is
					 // also the imgCache key, and the callback rebuilds the same string so that
					 // its cache entry matches this lookup.
					 String url = "http://www.hotel-portal.example/mobile_interface/loading_image.php?url=http://www.hotel-portal.example"+hotelData.mHotelImage;
					
					Drawable backImage = imgCache.get(url);

					viewholer.hotelLogoView.setTag(hotelData);
					// A cached drawable is shown at once; otherwise the loader is asked for it and
					// the callback fills both the cache and the view.
					if(backImage!=null)
					{
						viewholer.hotelLogoView.setImageDrawable(backImage);
					}
					else
					{
						loader.loadDrawableByTag(hotelData, new AsyncImageLoader.ImageCallBack() {
							
							@Override
							public void obtainImage(HotelData ret_info, ImageView imageView) {
								
								String url = "http://www.hotel-portal.example/mobile_interface/loading_image.php?url=http://www.hotel-portal.example"+ret_info.mHotelImage;
								imgCache.put(url, ret_info.drawable);
								
								// The drawable is cached even when no view comes back, so a later
								// row with the same image finds it.
								if(imageView!=null)
								    imageView.setImageDrawable(ret_info.drawable);
							}
						});	
					}
			   	   }
			   	   catch(Exception e)
			   	   {
			   		  e.printStackTrace();
			   		 
			   	   }
					
				hotelData.hotelImage = viewholer.hotelLogoView;
				
				lmap.put(aPos, view);

			}
			else
			{
				view = lmap.get(aPos);
				viewholer = (ViewHolder) view.getTag();
			}
			
			// On every call the holder is recorded on the entry and set as the view's tag; the
			// cache-hit branch above and callCancelFunction both read it back from the tag.
			hotelData.holder = viewholer;
			view.setTag(viewholer);
			return view;
	 }
	 
	 
	 
	 
	 /**
	  * Although this is an instance method, it acts on the static lmap and so covers rows built
	  * for every entry: cancel(true) is called on each row holder's tast unless it already reports
	  * cancelled.
	  */
	 public void callCancelFunction()
	 {
		 if(lmap.size()>0)
    	 {
    		 Set<Integer> set = lmap.keySet();
    		 
    		 View objectValue;
    		 Integer  keys;

    		 Iterator<Integer> iterator = set.iterator();

    		 while (iterator.hasNext()) {
    		   
    			  keys = iterator.next();
    		   
    			  objectValue = lmap.get(keys);
    		   
    			  ViewHolder rowHolder = (ViewHolder) objectValue.getTag();
    		   if(!rowHolder.tast.isCancelled())
    			   rowHolder.tast.cancel(true);
    		
    	    
    		 }
    		 
    		 
    		
    	 }
	 }
	 
	 
	 
	 


}
