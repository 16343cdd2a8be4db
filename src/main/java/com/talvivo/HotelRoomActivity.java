/*
 * Shows the rooms of one room type as a horizontal strip of images above one view per room.
 * onCreate reads the search request, hotel data, night count and type name from intent extras,
 * then requests the rooms for room_type_id and the check-in date. onExecutResultData parses the
 * reply on the UI thread, and setResult fills the image strip and adds a view per room built by
 * RoomDataObject.getView.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.adapter.HorizontalListViewImageAdapter;
import com.talvivo.data.HotelData;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.data.RoomDataObject;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;
import com.talvivo.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomActivity extends Activity implements SearchAsyncTask.OnExecutEndListener
{
	String[] images = null;
	HotelSearchRequest mRequest = null;
	List<RoomDataObject> list = new ArrayList<RoomDataObject>();
	ProgressDialog progressDialog;
	HorizontalListView horizon_listview;
	LinearLayout room_selected_list_view;
	LinearLayout room_select_layouts;
	HotelData hotelData;
	CommonTitleBar titleBar = null;
	TextView room_type_selected_id;
	/**
	 * The initial 1 is overwritten in onCreate by the nightCount extra, which falls back to 0 when
	 * absent.
	 */
	int nightCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_select_view);
		
		room_select_layouts = (LinearLayout)this.findViewById(R.id.room_select_layouts);
		room_type_selected_id = (TextView) this.findViewById(R.id.room_type_selected_id);
		horizon_listview = (HorizontalListView) this.findViewById(R.id.horizon_listview);
		room_selected_list_view = (LinearLayout) this.findViewById(R.id.room_selected_list_view);
		try 
		{
			// A JSON parse failure here leaves mRequest null, and getParams_2 reads
			// mRequest.mCheckinDate.
			mRequest = HotelSearchRequest.fromJSON(new JSONObject(this.getIntent().getStringExtra("hotel_search_request")));
			hotelData = HotelData.fromJSON(this.getIntent().getStringExtra("hotel_data"));
			nightCount = this.getIntent().getIntExtra("nightCount", 0);
			
			room_type_selected_id.setText(this.getIntent().getStringExtra("room_type_name"));
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		titleBar = new CommonTitleBar(this);
		
		titleBar.setTitleView("Guest Info");
		titleBar.setBackIconListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HotelRoomActivity.this.finish();
			}
		});
		
		room_select_layouts.addView(titleBar,0);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Hotel Room Loding...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		SearchAsyncTask search = new SearchAsyncTask(this.getParams_2(), "");
		search.setOnExecutEndListener(this);
		search.execute("http://www.hotel-app.example/mobile_interface/hotel_search_room.php");
	}
	/**
	 * Sends the room type id as given in the extra, plus the check-in date from the parsed
	 * request.
	 */
	public HashMap<String, String> getParams_2() 
	{
		HashMap<String, String> hFromTempMap = new HashMap<String, String>();
		hFromTempMap.put("room_type_id", this.getIntent().getStringExtra("room_type_id"));
		hFromTempMap.put("checkInDate", mRequest.mCheckinDate);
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
				
				try 
				{
					if(obj != null)
					{
						JSONObject json = (JSONObject) obj;
						
						// A reply without room_images returns after the dialog is dismissed, so no
						// rooms are shown even when dataResult is present.
						if(json.has("room_images"))
						{
							String room_type_images = json.getString("room_images");
							// Comma separated names become the image array, for example
							// "a.jpg,b.jpg" gives two entries.
							images = room_type_images.split(",");
						}
						else
						{
							return;
						}
						
						if(json.has("dataResult"))
						{
							JSONArray array = json.getJSONArray("dataResult");
							
							list = new ArrayList<RoomDataObject>();
							for(int i=0;i< array.length();++i)
							{
								JSONObject object = array.getJSONObject(i);
								RoomDataObject dataObject = RoomDataObject.toObject(object);
								list.add(dataObject);
							}
						}
						// Runs even without dataResult, in which case list keeps its earlier,
						// initially empty, contents.
						setResult();
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	void setResult()
	{
		HorizontalListViewImageAdapter adapter = new HorizontalListViewImageAdapter(this, images);
		horizon_listview.setAdapter(adapter);
		
		for(int i =0 ;i<list.size();++i)
		{
			View roomView = RoomDataObject.getView(this,i, list.get(i),mRequest,nightCount,hotelData);
			
			// Inserting at index i keeps the rooms in server order below the views already in the
			// layout.
			room_selected_list_view.addView(roomView, i);
		}
		
	}
}
