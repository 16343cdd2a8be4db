/*
 * Lists the room types of a hotel for the dates in a search request and opens the room list for
 * the one tapped. onCreate rebuilds the hotel and request from intent extras, works out the number
 * of nights, shows the dates and starts the room type request. onExecutResultData fills mResult on
 * the UI thread and setResult wraps it in the adapter. onItemClick passes the chosen type, the
 * request, the hotel and nightCount on to HotelRoomActivity as extras.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivo.data.HotelData;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.data.RoomTypeDataObject;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomTypeSelectActivity extends Activity implements SearchAsyncTask.OnExecutEndListener,OnItemClickListener
{
	HotelData mHotel = null;
	HotelSearchRequest mRequst = null;
	ProgressDialog progressDialog;
	CommonTitleBar mTitleBar = null;
	LinearLayout room_type_layout_id;
	TextView check_in_text;
	TextView nights_count_view;
	TextView check_out_text;
	/**
	 * Dates in the request are expected as year/month/day with slashes; any other form fails to
	 * parse.
	 */
	SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd");
	ListView roomTypeListView;
	
	/**
	 * Stays null until a reply with resultData arrives; list items exist only after that, so
	 * onItemClick can index it.
	 */
	List<RoomTypeDataObject> mResult = null;
	
	/**
	 * Keeps its initial 1 when parsing the extras or dates throws.
	 */
	int nightCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		setContentView(R.layout.activity_hotel_room_type_select);
		
		room_type_layout_id = (LinearLayout) this.findViewById(R.id.room_type_layout_id);
		check_in_text = (TextView) this.findViewById(R.id.check_in_text);
		check_out_text = (TextView) this.findViewById(R.id.check_out_text);
		nights_count_view = (TextView) this.findViewById(R.id.nights_count_view);
		roomTypeListView  = (ListView) this.findViewById(R.id.room_type_list_view);
		
		roomTypeListView.setOnItemClickListener(this);
		// Catches JSON and date parse errors alike; parts set before the error keep their values.
		try 
		{
			mHotel = HotelData.fromJSON(intent.getStringExtra("hotelData"));
			
			String request = intent.getStringExtra("request");
			mRequst = HotelSearchRequest.fromJSON(new JSONObject(request));

			Date d1 = mDataFormat.parse(mRequst.mCheckinDate);
			Date d2 = mDataFormat.parse(mRequst.mCheckOutDate);

			// Get msec from each, and subtract.
			long diff = d2.getTime() - d1.getTime();
			// Rounding absorbs a one-hour clock shift: 3 days is 259,200,000 ms, giving 3.0, and
			// 255,600,000 ms gives 2.958, which still rounds to 3.
			long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
			nightCount = (int) diffDays;
			nights_count_view.setText(diffDays+" night(s)");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Runs after the try block, so it relies on mRequst having been parsed there.
		check_in_text.setText(mRequst.mCheckinDate);
		check_out_text.setText(mRequst.mCheckOutDate);
		
		
		mTitleBar = new CommonTitleBar(this);
		
		mTitleBar.setTitleView("Room Select");
		mTitleBar.setBackIconListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HotelRoomTypeSelectActivity.this.finish();
			}
		});
		
		room_type_layout_id.addView(mTitleBar,0);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Room Type Loding...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		SearchAsyncTask search = new SearchAsyncTask(this.getParames(),null);
		search.setOnExecutEndListener(this);
		search.execute("http://www.hotel-app.example/mobile_interface/hotel_search_room_type.php");

	}
	
	/**
	 * Sends the hotel id and both dates unchanged from the parsed request.
	 */
	public HashMap<String, String> getParames() 
	{
		HashMap<String, String> hFromTempMap = new HashMap<String, String>();
		hFromTempMap.put("hotel_id", this.mHotel.mHotelId);
		hFromTempMap.put("checkInDate",mRequst.mCheckinDate);
		hFromTempMap.put("checkOutDate",mRequst.mCheckOutDate);
		
		return hFromTempMap;
	}


	@Override
	public void onExecutResultData(final Object obj) 
	{
		this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				progressDialog.dismiss();
				
				if(obj != null)
				{
					JSONObject json = (JSONObject) obj;
					try
					{
						if(json.has("resultData"))
						{
							JSONArray arrayJson = json.getJSONArray("resultData");
							mResult = new ArrayList<RoomTypeDataObject>();
							for(int i=0,length = arrayJson.length();i<length;i++)
							{
								RoomTypeDataObject object = RoomTypeDataObject.toObject(arrayJson.getJSONObject(i));
								mResult.add(object);
							}
							
							// The list is set only when the reply has resultData; otherwise the
							// list stays empty after the dialog closes.
							setResult(mResult);
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	public void setResult(List<RoomTypeDataObject> mResult)
	{
		RoomTypeAdapter adapter = new RoomTypeAdapter(this, mResult);
		roomTypeListView.setAdapter(adapter);
	}
	
	class RoomTypeAdapter extends BaseAdapter
	{
		List<RoomTypeDataObject> mResult;
		Context mContext;
		public RoomTypeAdapter(Context mContext,List<RoomTypeDataObject> result)
		{
			this.mContext = mContext;
			this.mResult = result;
		}
		
		@Override
		public int getCount() 
		{
			return mResult.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Builds a new row view on every call and never reuses arg1.
		 */
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) 
		{
			return RoomTypeDataObject.getRoomTypeView(this.mContext,mResult.get(position));
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int location,
			long arg3) 
	{
		Intent intent = new Intent(this,HotelRoomActivity.class);
		// Appending "" turns the id into a string, because HotelRoomActivity reads room_type_id
		// with getStringExtra.
		intent.putExtra("room_type_id", mResult.get(location).roomTypeId+"");
		intent.putExtra("room_type_name", mResult.get(location).roomTypeName+"");
		// The request and hotel are turned back into JSON strings, which HotelRoomActivity parses
		// again.
		intent.putExtra("hotel_search_request", HotelSearchRequest.toJSON(mRequst).toString());
		intent.putExtra("hotel_data", HotelData.toJSON(mHotel).toString());
		intent.putExtra("nightCount", nightCount);
		startActivity(intent);
	}
}
