/*
 * Lets the user pick hotel guests from a list fetched from the server, add a new guest by given
 * name and surname, and send the picks back to the caller. onCreate parses any preselected
 * passengers from the intent, computes the selection limit and starts the list request. Responses
 * to both the list and the add request arrive in onExecutResultData, which rebuilds list on the UI
 * thread and calls setResult to rebuild the adapter. Item clicks toggle membership in
 * mSelectListPassenger, and finish serialises that list into the result intent. The adapter holds
 * the same selection list object, so it is passed in again and the view is refreshed after each
 * change.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talvivo.data.Passenger;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelGuestActivity extends Activity implements SearchAsyncTask.OnExecutEndListener,OnItemClickListener,OnClickListener
{
	ListView mGuestListView;
	LinearLayout hotelGuestLayout;
	Button addGuestButton;
	Button cancelSelectGuestId;
	Button doneSelectGuestId;
	CommonTitleBar titleBar = null;
	/**
	 * Guests from the latest list response; it is replaced, not appended to, whenever a response
	 * carries dataResult.
	 */
	List<Passenger> list = new ArrayList<Passenger>();
	/**
	 * Current selection, matched against list entries by mId rather than by object identity.
	 */
	List<Passenger> mSelectListPassenger = new ArrayList<Passenger>();
	GuestAdapter adapter = null;
	ProgressDialog progressDialog = null;
	SearchAsyncTask search = null;
	EditText guestName;
	EditText sumName;
	/**
	 * "0" means no guest has been added yet; an add response replaces it with the server's
	 * new_insert_id.
	 */
	String last_inser_id = "0";
	int roomCount = 0;
	/**
	 * max is roomCount times max_person, for example 2 rooms and 3 per room give 6; it stays 0
	 * when no roomCount extra was passed.
	 */
	int max_posean = 0;
	int max = 0;
	/**
	 * The progress dialog opened here stays up until onExecutResultData dismisses it, because it
	 * is not cancelable.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_guest_layout);
		
		hotelGuestLayout = (LinearLayout) this.findViewById(R.id.mail_hotel_guest_layout);
		
		addGuestButton = (Button) this.findViewById(R.id.add_guest_btn);
		addGuestButton.setOnClickListener(this);
		
		cancelSelectGuestId = (Button) this.findViewById(R.id.cancel_select_guest_id);
		cancelSelectGuestId.setOnClickListener(this);
		
		doneSelectGuestId = (Button) this .findViewById(R.id.done_select_guest_id);
		doneSelectGuestId.setOnClickListener(this);
		
		mGuestListView = (ListView) this.findViewById(R.id.hotel_guest_id);
		guestName = (EditText) this.findViewById(R.id.given_name_edit_text);
		sumName =  (EditText) this.findViewById(R.id.sur_name_edit_text);
		titleBar = new CommonTitleBar(this);
		
		titleBar.setTitleView("Guest Info");
		titleBar.setBackIconListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				HotelGuestActivity.this.finish();
			}
		});
		
		hotelGuestLayout.addView(titleBar,0);
		
		// Parsing stops at the first bad element; passengers parsed before it stay selected.
		if(this.getIntent().getExtras().containsKey("selectPassengers"))
		{
			String array_data = this.getIntent().getExtras().getString("selectPassengers");
			
			try 
			{
				JSONArray jsonArray = new JSONArray(array_data);
				
				for(int i = 0;i<jsonArray.length();++i)
				{
					Passenger passeenger = Passenger.fromJSON(jsonArray.getJSONObject(i), true);
					mSelectListPassenger.add(passeenger);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		if(this.getIntent().getExtras().containsKey("roomCount"))
		{
			roomCount = this.getIntent().getIntExtra("roomCount", 0);
			// max_person is read only when roomCount is present, so both feed max together.
			max_posean = this.getIntent().getIntExtra("max_person", 0);
			max = roomCount * max_posean;
		}
		
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Loding User Guest List...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// The activity is the listener for this request and for the later add request, so one
		// callback handles both response shapes.
		search = new SearchAsyncTask(getParams_2(),"");
		search.setOnExecutEndListener(this);
		search.execute("https://www.hotel-app.example/mobile_interface/search_hotel_guest_list.php");
	}
	
	private HashMap<String, String> getParams_2() 
	{
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("userId", DemoApplication.getInstance().getLoginUser().getId());
		return params;
	}
	
	private HashMap<String, String> getAddParams() 
	{
		HashMap<String,String> params = new HashMap<String, String>();
		
		params.put("userId", DemoApplication.getInstance().getLoginUser().getId());
		params.put("passengerGivenName", this.guestName.getText().toString());
		params.put("passengerSurName", this.sumName.getText().toString());
		return params;
	}
	
	void addGuest()
	{
		// Does nothing unless both names are non-blank after trimming.
		if(!guestName.getText().toString().trim().equals("") && !sumName.getText().toString().trim().equals(""))
		{
			// A list request still running is cancelled, and search is then replaced by the add
			// request.
			if(search!=null && search.getStatus()==AsyncTask.Status.RUNNING)
			{
				search.cancel(true);
			}
			
			// The dialog field is replaced so the callback dismisses this dialog and not the
			// earlier one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Notice");
			progressDialog.setMessage("Save User GuestInfo...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			search = new SearchAsyncTask(getAddParams(),"");
			search.setOnExecutEndListener(this);
			search.execute("https://www.hotel-app.example/mobile_interface/add_hotel_guest.php");
		}
	}
	
	/**
	 * Also runs from the back icon and the done button, so each of them returns the current
	 * selection.
	 */
	@Override
	public void finish() 
	{
		Intent data = new Intent();
		
		JSONArray jsonarray = new JSONArray();
		for(Passenger passenger :mSelectListPassenger)
		{
			jsonarray.put(Passenger.toJSON(passenger));
		}
		
		// An empty selection leaves out the selectPassengers extra, so the caller sees no key
		// rather than an empty array.
		if(jsonarray.length()>0)
		{
			data.putExtra("selectPassengers", jsonarray.toString());
		}
		this.setResult(0x01, data);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) 
	{
		boolean selected = false;
		// k ends as the index of the matching selected entry, used by remove(int) below.
		int k = 0;
		for(Passenger entity: mSelectListPassenger)
		{
			if(entity.mId.equals(list.get(location).mId))
			{
				selected = true;
				break;
			}
			k++;
		}
		
		if(selected)
		{
			mSelectListPassenger.remove(k);
		}
		else
		{
			// An add is refused only when the selection size equals max exactly; with max 6, a
			// seventh pick is refused.
			if(max == mSelectListPassenger.size())
			{
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mSelectListPassenger.add(list.get(location));
			}
			
		}
		
		// The same list object is handed to the adapter again before the redraw.
		adapter.setSelectedIndexList(mSelectListPassenger);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onExecutResultData(final Object obj) 
	{
		// The callback may arrive off the UI thread, so dismissing the dialog and touching views
		// are posted to it.
		this.runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				progressDialog.dismiss();
				
				try 
				{
					if(obj!=null)
					{
						JSONObject json = (JSONObject) obj;
						if(json.has("new_insert_id"))
						{
							// An add response carries the new id; setResult then selects that
							// guest once it appears in list.
							last_inser_id = json.getString("new_insert_id");
						}
						
						if(json.has("dataResult"))
						{
							JSONArray array = json.getJSONArray("dataResult");
							list = new ArrayList<Passenger>();
							for(int i =0 ;i< array.length() ;i++)
							{
								Passenger passenger = new Passenger();
								JSONObject object = array.getJSONObject(i);
								passenger.mId = object.getString("passenger_id");
								passenger.mFirstName = object.getString("passenger_first_name");
								passenger.mLastName = object.getString("passenger_last_name");
								
								list.add(passenger);
							}
						}
						// Runs for any non-null response, even one without dataResult; the adapter
						// is then rebuilt over the previous list.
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
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.add_guest_btn:
			{
				addGuest();
			}
			break;
		case R.id.cancel_select_guest_id:
			{
				// Cancel throws away changes by restoring the selection the caller passed in, or
				// an empty one, before finish returns it.
				if(this.getIntent().getExtras().containsKey("selectPassengers"))
				{
					String array_data = this.getIntent().getExtras().getString("selectPassengers");
					
					try 
					{
						mSelectListPassenger = new ArrayList<Passenger>();
						JSONArray jsonArray = new JSONArray(array_data);
						
						for(int i = 0;i<jsonArray.length();++i)
						{
							Passenger passeenger = Passenger.fromJSON(jsonArray.getJSONObject(i), true);
							mSelectListPassenger.add(passeenger);
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					mSelectListPassenger = new ArrayList<Passenger>();
				}
				
				finish();
			}
			break;
		case R.id.done_select_guest_id:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Builds a fresh adapter over list on each response and attaches the click listener, so items
	 * are clickable only after the first response.
	 */
	void setResult()
	{
		adapter = new GuestAdapter(HotelGuestActivity.this,list);
		if(!last_inser_id.equals("0"))
		{
			for(int i = 0 ;i<list.size();++i)
			{
				if(list.get(i).mId.equals(last_inser_id))
				{
					mSelectListPassenger.add(list.get(i));
				}
			}
		}
		
		adapter.setSelectedIndexList(mSelectListPassenger);
		mGuestListView.setAdapter(adapter);
		mGuestListView.setOnItemClickListener(this);
	}
	/**
	 * Wraps the guest list and marks a row selected when its mId appears in selecedList.
	 */
	class GuestAdapter extends BaseAdapter
	{
		List<Passenger> mList;
		Context context;
		List<Passenger> selecedList = new ArrayList<Passenger>();
		public void setSelectedIndexList(List<Passenger> selecedList)
		{
			// Keeps a reference to the caller's list, not a copy, so later changes to it show
			// after notifyDataSetChanged.
			this.selecedList = selecedList;
		}
		public GuestAdapter(Context mContext,List<Passenger> list)
		{
			mList = list;
			context = mContext;
		}
		
		@Override
		public int getCount() 
		{
			return mList.size();
		}

		@Override
		public Object getItem(int location) 
		{
			return mList.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		/**
		 * contextView is ignored, so a new row view is built on each call, using the selected or
		 * unselected form.
		 */
		@Override
		public View getView(int location, View contextView, ViewGroup arg2) 
		{
			Passenger passenger = mList.get(location);
			boolean selected = false;
			for(Passenger pass: selecedList)
			{
				if(pass.mId.equals(passenger.mId))
				{
					selected = true;
					break;
				}
				
			}
			
			if(selected)
			{
				return Passenger.getHotelGuestItemView(context,passenger,true);
			}
			
			return Passenger.getHotelGuestItemView(context,passenger,false);
		}
		
	}
}
