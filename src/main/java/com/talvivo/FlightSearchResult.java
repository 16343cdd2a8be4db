/*
 * Shows the flight results for a one-way or round-trip request and lets the user pick flights to
 * book. onCreate reads the FlightSearchRequest JSON from the intent, builds the title bar and
 * list, then calls search, which starts a SearchAsyncTask. The JSON reply comes back through
 * onExecutResultData, which parses the flights, sorts them and passes them to setResultList. Three
 * seconds after a result is shown, mHandler starts one more search for connecting flights, gated
 * by isSearchStop. For round trips the chosen outbound flight is kept as DemoApplication's start
 * flight data; while it is set, all three parameter builders ask for the return leg, and finish
 * clears it.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.adapter.FlightResultAdapter;
import com.talvivo.dal.ISearchDataReturnListener;
import com.talvivo.data.Currency;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.RoundFlightData;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.ConfigEx;
import com.talvivo.util.SearchAndReturnData;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.view.CurrenSelectClassDialog;
import com.talvivo.widget.CommDialogEx;
import com.talvivo.widget.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the date, sort, filter and retry views, and as the end listener
 * of each SearchAsyncTask it starts, so every search reply arrives in onExecutResultData.
 */
public class FlightSearchResult extends Activity implements
		ISearchDataReturnListener, View.OnClickListener, SearchAsyncTask.OnExecutEndListener {

	CurrenSelectClassDialog mDlgTypeClass;

	public static final String INTENT_FLIGHT = "flight";
	LinearLayout return_layout;
	TextView selectDateView, prevDateView, nextDateView, departureView,
			returnView, btnSortDetailView;
	private static final int REQ_SEARCH_FLIGHT_START = 0;
	private static final int REQ_SEARCH_FLIGHT_RETURN = 1;
	static boolean isLoadComplate = false;
	FlightSearchRequest mRequest;
	/**
	 * Start value for the connecting-search progress bar. handler doubles it on each message, so
	 * it must start above zero; a value of 0 would stay 0.
	 */
	int progress = 1;
	/**
	 * Gate for the single follow-up connecting search. While false, mHandler may start it; once
	 * true, mHandler ignores message 1 and an empty result shows the final no-flight text. It is
	 * reset to false on create, on resume, on a date step and after the outbound leg is picked.
	 */
	boolean isSearchStop = false;
	HashMap<String, String> airlines_map = new HashMap<String, String>();
	/**
	 * setResultList fills this with each flight's display price and airline name, each used as
	 * both key and value, so repeated prices or airlines collapse into one entry.
	 */
	HashMap<String, String> price_map = new HashMap<String, String>();
	List<FlightData> mFlightsList;
	List<RoundFlightData> mRoundFlightsList;
	RelativeLayout mFlightListLayout, filter_layout_parent,
			mRlprogress, timeoutLayout;
	LinearLayout departureDataLayout,filterLayout,sortLayout;
	Timer timer = new Timer();
	ListView mListView;
	FlightResultAdapter adapter;
	Button tryAgain;
	/**
	 * The most recent search task. search() cancels it if it is still running before it starts a
	 * new one.
	 */
	SearchAsyncTask search = null;
	/**
	 * Formats a stepped departure date as year, month and day separated by slashes. clickPrve
	 * writes this text back into the request.
	 */
	SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd");
	boolean isLoadComplate_ = false;
	LinearLayout departure_layout;
	boolean isLoadBeginning = false;

	SearchAndReturnData.ResultData resultData;

	ProgressBar mFlightSearchProgress;
	boolean search_next = false;

	/**
	 * Stores the trip type in DemoApplication.TRIOTYPE, then opens this screen with the request
	 * serialised as JSON under the "request" extra, which onCreate parses back. Every branch
	 * builds the same intent.
	 */
	public static void startActivity(int mtripType, FlightSearchRequest request,
			Activity activity) {
		DemoApplication.TRIOTYPE = request.mTripType;
		if (mtripType == FlightSearchRequest.TRIP_ONE_WAY) {
			Intent intent = new Intent(activity, FlightSearchResult.class);
			intent.putExtra("request", FlightSearchRequest.toJSON(request)
					.toString());
			activity.startActivity(intent);
		} else {

			if (DemoApplication.getInstance().getStartFlightData() == null) {
				Intent intent = new Intent(activity, FlightSearchResult.class);
				intent.putExtra("request", FlightSearchRequest.toJSON(request)
						.toString());
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, FlightSearchResult.class);
				intent.putExtra("request", FlightSearchRequest.toJSON(request)
						.toString());
				activity.startActivity(intent);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_list);

		DemoApplication.getInstance().addActivity(this);
		// Resets every flag because isLoadComplate is static and would otherwise keep its value
		// from an earlier instance of this screen.
		isSearchStop = false;
		isLoadComplate = false;
		isLoadBeginning = false;
		isLoadComplate_ = false;
		search_next = false;
		mRlprogress = (RelativeLayout) findViewById(R.id.progressLayout);
		timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		tryAgain = (Button) findViewById(R.id.try_agian_search);
		tryAgain.setOnClickListener(this);
		mFlightListLayout = (RelativeLayout) findViewById(R.id.flight_list_layout);
		departureDataLayout = (LinearLayout) findViewById(R.id.departureDataLayout);
		departure_layout = (LinearLayout) findViewById(R.id.departure_layout);

		departureView = (TextView) findViewById(R.id.departure_flight_choose);

		returnView = (TextView) findViewById(R.id.return_flight_choose);
		filter_layout_parent = (RelativeLayout) findViewById(R.id.filter_layout_parent);
		filterLayout = (LinearLayout)findViewById(R.id.ll_filter_layout);
		sortLayout = (LinearLayout)findViewById(R.id.ll_sort_layout);
		sortLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		btnSortDetailView = (TextView)findViewById(R.id.btn_sort_detail);
		return_layout = (LinearLayout) findViewById(R.id.return_layout);
		selectDateView = (TextView) findViewById(R.id.select_date);
		prevDateView = (TextView) findViewById(R.id.prve_date);
		nextDateView = (TextView) findViewById(R.id.next_date);

		mFlightSearchProgress = (ProgressBar) findViewById(R.id.flight_search_progress);
		// Stays hidden until mHandler starts the connecting search.
		mFlightSearchProgress.setVisibility(View.GONE);

		isSearchStop = false;
		// The request drives every later step. If the extra cannot be parsed, mRequest keeps its
		// default of null.
		try {
			Intent intent = getIntent();
			mRequest = FlightSearchRequest.fromJSON(new JSONObject(intent
					.getStringExtra("request")));
			selectDateView.setText(mRequest.mDepartDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For one-way trips the two date views step the departure date one day back or forward.
		// For round trips they become plain labels for both dates, and the single date view is
		// hidden.
		if (mRequest.mTripType == FlightSearchRequest.TRIP_ONE_WAY) {
			prevDateView.setOnClickListener(this);
			nextDateView.setOnClickListener(this);
		} else {
			prevDateView.setText("Departure Date : " + mRequest.mDepartDate);
			nextDateView.setText("Return Date:" + mRequest.mReturnDate);
			nextDateView.setTextSize(12);
			prevDateView.setTextSize(12);
			selectDateView.setVisibility(View.GONE);
		}
		// Order matters: addTitleView creates the title bar and currency dialog, and addResultView
		// binds mListView, before search changes the visibility of mListView and the layouts.
		addTitleView();
		addResultView();
		search(mRequest.mTripType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the booking screen clears the gates, so the next result can trigger the
		// connecting search again.
		isLoadComplate_ = false;
		isSearchStop = false;
		search_next = false;
	}

	/**
	 * Shows a result list, or keeps the progress view when the list is null or empty. Each
	 * non-empty call builds a fresh adapter, so any earlier filter or adapter state is dropped.
	 */
	public void setResultList(List<FlightData> mFlightsList) {

		if (mFlightsList != null && mFlightsList.size() > 0) {
			adapter = new FlightResultAdapter(FlightSearchResult.this,
					mFlightsList, mRequest.mDepartCode, mRequest.mArrivalCode);
			adapter.setFilterType(FlightResultAdapter.FILTER_PRICE);
			// The adapter starts with the price filter type and the key "all". The list and the
			// filter bar are shown only after this.
			adapter.getFilter().filter("all");
			mListView.setAdapter(adapter);
			mRlprogress.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			filter_layout_parent.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			for (FlightData flightData : mFlightsList) {
				price_map.put(flightData.displayPrice, flightData.displayPrice);
				price_map.put(flightData.AirlineCompney,
						flightData.AirlineCompney);
			}
			if (isSearchStop) {
				mRlprogress.setVisibility(View.GONE);
			}
			// Schedules the connecting search for three seconds later. Once that search has
			// started, isSearchStop is true, so this message does nothing when it fires again
			// after the second reply.
			mHandler.sendEmptyMessageDelayed(1, 3000);
		} else {
			// Empty list after the connecting search: the spinner is hidden and the final
			// no-flight text is shown. Empty list before it: the progress stays visible and the
			// connecting search is still scheduled.
			if (isSearchStop) {
				mFlightSearchProgress.setVisibility(View.GONE);
				((TextView) mRlprogress.findViewById(R.id.textView_progress))
						.setText("There is no flight!");
				((ProgressBar) mRlprogress.findViewById(R.id.progressBar))
						.setVisibility(View.INVISIBLE);
			} else {
				mRlprogress.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(1, 3000);
			}
		}

	}

	@Override
	public void finish() {
		// Every exit, including the title bar's back icon, reopens the search form screen.
		Intent searchFlightIntent = new Intent();
		searchFlightIntent.setClass(FlightSearchResult.this,
				FlightSearchActivity.class);
		startActivity(searchFlightIntent);
		// Clearing the outbound leg makes the next round-trip search start again from the first
		// leg.
		DemoApplication.getInstance().setStartFlightData(null);
		super.finish();
	}

	public void addResultView() {
		mListView = (ListView) findViewById(R.id.flight_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row through the adapter rather than mFlightsList, because the
				// adapter's filter may show a different subset in a different order.
				FlightData flightItem = (FlightData) mListView.getAdapter()
						.getItem(position);
				// A row whose defaultStock is 0 cannot be picked; the user sees a toast and
				// nothing else changes.
				if (flightItem.defaultStock == 0) {
					Toast.makeText(getBaseContext(),
							"This Flight no ticket!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mRequest.mTripType == FlightSearchRequest.TRIP_ONE_WAY) {

					selectOneFlight(flightItem);
					mFlightsList = new ArrayList<FlightData>();
				} else if (mRequest.mTripType == FlightSearchRequest.TRIP_ROUND) {
					if (DemoApplication.getInstance().getStartFlightData() == null) {
						mFlightsList = new ArrayList<FlightData>();
					}
					search_next = true;
					selectOneFlight(flightItem);
				}
			}
		});
	}

	/**
	 * Single place where a picked flight leads either to booking or to the return-leg search,
	 * depending on trip type and on whether an outbound leg is already stored.
	 */
	public void selectOneFlight(FlightData data) {
		DemoApplication application = DemoApplication.getInstance();
		if (mRequest.mTripType == FlightSearchRequest.TRIP_ONE_WAY) {
			application.setStartFlightData(data);
			Intent intent = new Intent(FlightSearchResult.this,
					FlightBook.class);
			intent.putExtra("request", FlightSearchRequest.toJSON(mRequest)
					.toString());
			startActivity(intent);
		} else {
			// First pick of a round trip: the flight is stored as the outbound leg and the search
			// runs again. Because start flight data is now set, the parameter builders swap origin
			// and destination and use the return date.
			if (application.getStartFlightData() == null) {
				application.setStartFlightData(data);
				isSearchStop = false;
				search(mRequest.mTripType);
			} else {

				Intent intent = new Intent(FlightSearchResult.this,
						FlightBook.class);
				// Second pick of a round trip: both legs go to FlightBook together as
				// RoundFlightData JSON, with the request alongside.
				RoundFlightData roundData = new RoundFlightData();
				roundData.departureData = application.getStartFlightData();
				roundData.returnData = data;
				intent.putExtra("roundData",
						RoundFlightData.toJson(roundData).toString());
				intent.putExtra("request", FlightSearchRequest.toJSON(mRequest)
						.toString());
				startActivity(intent);
			}
		}
	}

	public void setRequest(FlightSearchRequest request) {
		this.mRequest = request;
	}

	/**
	 * Starts a fresh search for the current request and resets the screen to its searching state.
	 * The date steps, the retry button, onCreate and the outbound pick all come through here.
	 */
	public void search(int mTripType) {
		// Only a task that is still RUNNING is cancelled. A finished task needs nothing.
		if (search != null && search.getStatus() == AsyncTask.Status.RUNNING) {
			search.cancel(true);
		}
		// Drops a pending connecting-search message so it cannot fire against the request being
		// replaced.
		if (mHandler.hasMessages(1)) {
			mHandler.removeMessages(1);
		}
		if (mTripType == FlightSearchRequest.TRIP_ROUND) {
			// Return-leg search: the chosen outbound flight is shown as a card above the list, and
			// the headings switch to the departure label and the return-flight prompt.
			if (DemoApplication.getInstance().getStartFlightData() != null) {
				FlightData departureData = DemoApplication.getInstance().getStartFlightData();
				departureDataLayout.removeAllViews();
				departureDataLayout.addView(FlightData.getView(
					FlightSearchResult.this, departureData,
					departureData.departureAirPort, departureData.arriveAirPort), 0);
				departureDataLayout.setVisibility(View.VISIBLE);
				departure_layout.setVisibility(View.VISIBLE);
				return_layout.setVisibility(View.VISIBLE);
				departureView.setText(getResources().getString(
						R.string.departure_lable));
				returnView.setText(getResources().getString(
						R.string.return_flight_choose_string));
			} else {
				departure_layout.setVisibility(View.VISIBLE);
				departureView.setText(getResources().getString(
						R.string.departure_flight_choose_string));
			}

		} else {
			departureDataLayout.setVisibility(View.GONE);
			departure_layout.setVisibility(View.GONE);
			return_layout.setVisibility(View.GONE);
		}

		// Each search shows the spinner and the "Searching Flights..." text, and hides the timeout
		// view, the list and the filter bar until onExecutResultData has a reply.
		mRlprogress.setVisibility(View.VISIBLE);
		ProgressBar progressbar = (ProgressBar) mRlprogress
				.findViewById(R.id.progressBar);
		progressbar.setVisibility(View.VISIBLE);
		((TextView) mRlprogress.findViewById(R.id.textView_progress))
				.setText("Searching Flights...");
		timeoutLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		filter_layout_parent.setVisibility(View.GONE);
		if (mRequest != FlightSearchRequest.NULL) {
			// The main search passes the parameters with loading_page 0 and the endpoint as the
			// execute argument; the reply reaches onExecutResultData.
			search = new SearchAsyncTask(getHashMapParmaByRoundSearch(), "");
			search.setOnExecutEndListener(FlightSearchResult.this);
			search.execute(aDataRequest);
		} else {
			finish();
		}
	}

	private static final String aDataRequest = "https://api.travelportal.example/mobile_interface/mobile_search_flight_interface_versoin_10.php";

	/**
	 * Turns each pipe-separated line of resultData.resultListText into a FlightData and appends it
	 * to mFlightsList. The six fields are read by position: number, departure time, arrival time,
	 * duration, price and airline. A line with fewer than six fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onSearchSeccse() {
		for (String aflight : resultData.resultListText) {
			String[] textArray = aflight.split("\\|");
			FlightData data = new FlightData();
			data.flightNumber = textArray[0];
			data.departureTime = textArray[1];
			data.arriveTime = textArray[2];
			data.timeCost = textArray[3];
			data.price = textArray[4];
			data.AirlineCompney = textArray[5];
			mFlightsList.add(data);
		}
	}

	/**
	 * Builds the POST parameters for the main search. The branch depends only on whether this is a
	 * round trip with an outbound leg already stored.
	 */
	public HashMap<String, String> getHashMapParmaByRoundSearch() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("flight_type", mRequest.mTripType + "");
		params.put("flight_local_type", mRequest.mType + "");
		 params.put("status", mRequest.mType + "");
		params.put("flight_type_reg", "11");
		params.put("userMac", CommonUtils.getMacAddress());
		if (DemoApplication.getInstance().isLogin()) {
			params.put("user_id", DemoApplication.getInstance().getLoginUser()
					.getId());
		}

		params.put("time_cost_ex", "1");
		params.put("loading_page", "0");
		// Return leg: origin and destination codes, dates and weekday come from the opposite side
		// of the request. For example, a request with depart code A and arrival code B searches
		// from B to A on the return date.
		if (DemoApplication.getInstance().getStartFlightData() != null
				&& mRequest.mTripType == FlightSearchRequest.TRIP_ROUND) {
			FlightData flightData = DemoApplication.getInstance()
					.getStartFlightData();
			params.put("departure_ITA_code", mRequest.mArrivalCode);
			params.put("arrive_ITA_code", mRequest.mDepartCode);
			params.put("departure_date", mRequest.mReturnDate);
			params.put("returnDate", mRequest.mDepartDate);
			params.put("departure_day", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "return_flight");
			params.put("start_arrival_time", flightData.arriveTime);
			// If the outbound leg had a connection, the ids of both segments are sent and
			// start_route_id is 0. Otherwise start_route_id carries the single segment's id.
			if (flightData.stopFlightData != null) {
				params.put("start_departure_stop_route_id", flightData.flightId
						+ "");
				params.put("start_arrival_stop_route_id",
						flightData.stopFlightData.flightId + "");
				params.put("start_route_id", "0");
			} else {
				params.put("start_route_id", flightData.flightId + "");
			}
		} else {
			// Outbound or one-way leg: the request's fields are sent in their own direction.
			params.put("departure_ITA_code", mRequest.mDepartCode);
			params.put("arrive_ITA_code", mRequest.mArrivalCode);
			params.put("departure_date", mRequest.mDepartDate);
			params.put("returnDate", mRequest.mReturnDate);
			params.put("departure_day", mRequest.mDepartWeek);
			params.put("returnDate", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "start_flight");
		}

		return params;
	}

	/**
	 * Same as the builder above, except that loading_page is 1 and flight_type_reg is not sent.
	 * The count argument is not read.
	 */
	public HashMap<String, String> getHashMapParmaByRoundSearch(int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("flight_type", mRequest.mTripType + "");
		params.put("flight_local_type", mRequest.mType + "");
		params.put("status", mRequest.mType + "");
		params.put("userMac", CommonUtils.getMacAddress());
		
		if (DemoApplication.getInstance().isLogin()) {
			params.put("user_id", DemoApplication.getInstance().getLoginUser()
					.getId());
		}

		params.put("time_cost_ex", "1");
		params.put("loading_page", "1");
		if (DemoApplication.getInstance().getStartFlightData() != null
				&& mRequest.mTripType == FlightSearchRequest.TRIP_ROUND) {
			FlightData flightData = DemoApplication.getInstance()
					.getStartFlightData();
			params.put("departure_ITA_code", mRequest.mArrivalCode);
			params.put("arrive_ITA_code", mRequest.mDepartCode);
			params.put("departure_date", mRequest.mReturnDate);
			params.put("returnDate", mRequest.mDepartDate);
			params.put("departure_day", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "return_flight");
			params.put("start_route_id", flightData.flightId + "");
			params.put("start_arrival_time", flightData.arriveTime);
			if (flightData.stopFlightData != null) {
				params.put("start_departure_stop_route_id", flightData.flightId
						+ "");
				params.put("start_arrival_stop_route_id",
						flightData.stopFlightData.flightId + "");
				params.put("start_route_id", "0");
			} else {
				params.put("start_route_id", flightData.flightId + "");
			}
		} else {
			params.put("departure_ITA_code", mRequest.mDepartCode);
			params.put("arrive_ITA_code", mRequest.mArrivalCode);
			params.put("departure_date", mRequest.mDepartDate);
			params.put("returnDate", mRequest.mReturnDate);
			params.put("departure_day", mRequest.mDepartWeek);
			params.put("returnDate", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "start_flight");
		}

		return params;
	}

	/**
	 * Parameters for the connecting-flight search that mHandler starts.
	 */
	public HashMap<String, String> getHashMapParmaByStopSearch() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike the main builder, flight_type is fixed at 3 instead of the trip type, and
		// flight_type_reg is not sent. The leg selection below mirrors the main builder.
		params.put("flight_type", "3");
		params.put("flight_local_type", mRequest.mType + "");
		params.put("status", mRequest.mType + "");
		params.put("userMac", CommonUtils.getMacAddress());
		
		if (DemoApplication.getInstance().isLogin()) {
			params.put("user_id", DemoApplication.getInstance().getLoginUser()
					.getId());
		}

		params.put("time_cost_ex", "1");
		params.put("loading_page", "0");
		if (DemoApplication.getInstance().getStartFlightData() != null
				&& mRequest.mTripType == FlightSearchRequest.TRIP_ROUND) {
			FlightData flightData = DemoApplication.getInstance()
					.getStartFlightData();
			params.put("departure_ITA_code", mRequest.mArrivalCode);
			params.put("arrive_ITA_code", mRequest.mDepartCode);
			params.put("departure_date", mRequest.mReturnDate);
			params.put("returnDate", mRequest.mDepartDate);
			params.put("departure_day", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "return_flight");
			params.put("start_route_id", flightData.flightId + "");
			params.put("start_arrival_time", flightData.arriveTime);
			if (flightData.stopFlightData != null) {
				params.put("start_departure_stop_route_id", flightData.flightId
						+ "");
				params.put("start_arrival_stop_route_id",
						flightData.stopFlightData.flightId + "");
				params.put("start_route_id", "0");
			} else {
				params.put("start_route_id", flightData.flightId + "");
			}
		} else {
			params.put("departure_ITA_code", mRequest.mDepartCode);
			params.put("arrive_ITA_code", mRequest.mArrivalCode);
			params.put("departure_date", mRequest.mDepartDate);
			params.put("returnDate", mRequest.mReturnDate);
			params.put("departure_day", mRequest.mDepartWeek);
			params.put("returnDate", mRequest.mArrivalWeek);
			params.put("passenger_count", mRequest.mPassengerNumber + "");
			params.put("search_type", "start_flight");
		}

		return params;
	}

	/**
	 * Puts a title bar with the route, a back action and, if ConfigEx.isSupportCurrency is set, a
	 * currency icon at the top of the list layout.
	 */
	public void addTitleView() {
		// Must run first: it creates mDlgTypeClass, which the currency icon's click listener
		// shows.
		click_select_currency();
		CommonTitleBar mTitleBar = new CommonTitleBar(this);
		mTitleBar.setTitleView("   " + mRequest.mDepartCity + " To "
				+ mRequest.mArrivalCity);
		mFlightListLayout.addView(mTitleBar, 0);
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		if (ConfigEx.isSupportCurrency) {
			ImageView currencyIcon = new ImageView(this);
			currencyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the dialog with argument 1 when the current currency name ends with
					// "USD" and with 0 otherwise.
					if (DemoApplication.defualtCurrency.currency_name
							.endsWith("USD")) {
						mDlgTypeClass.show(1);
					} else {
						mDlgTypeClass.show(0);
					}
				}
			});

			currencyIcon.setImageResource(R.drawable.selector_icon_currency);
			mTitleBar.setTitleIcon(currencyIcon);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.prve_date:
				clickPrve(false);
				isSearchStop = false;
				mFlightsList = new ArrayList<FlightData>();
				break;
			case R.id.next_date:
				clickPrve(true);
				isSearchStop = false;
				mFlightsList = new ArrayList<FlightData>();
				break;
			case R.id.ll_filter_layout:

				Toast.makeText(getApplicationContext(),
						"No Support Filter,Next Version Can Support！",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.ll_sort_layout:
				initAdapterView();
				break;
			case R.id.try_agian_search:
				search(mRequest.mTripType);
				break;
		}
	}

	/**
	 * Moves the one-way departure date by one day, then updates the request's date text, weekday
	 * and Date, and searches again.
	 */
	public void clickPrve(boolean isNext) {
		long time;
		if (isNext) {
			// One day is 60*60*24*1000 = 86,400,000 ms. This fits in an int before it is added to
			// the long from getTime().
			time = mRequest.mDepartDatetemp.getTime() + 60 * 60 * 24 * 1000;
		} else {
			time = mRequest.mDepartDatetemp.getTime() - 60 * 60 * 24 * 1000;
		}
		Date date = new Date(time);
		String mDepartDate = mDataFormat.format(date);
		String mDepartWeek = CommonUtils.getWeekDay(date);
		mRequest.mDepartWeek = mDepartWeek;
		mRequest.mDepartDate = mDepartDate;
		// Storing the new Date lets a second step move one more day from here instead of from the
		// original date.
		mRequest.mDepartDatetemp = new Date(time);
		selectDateView.setText(mRequest.mDepartDate);
		mRlprogress.setVisibility(View.VISIBLE);
		((TextView) mRlprogress.findViewById(R.id.textView_progress))
				.setText("Searching Flights...");
		ProgressBar progressbar = (ProgressBar) mRlprogress
				.findViewById(R.id.progressBar);
		progressbar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		search(mRequest.mTripType);
	}

	/**
	 * Creates the currency dialog. Its callback redraws the list through changedPriceCurrency.
	 */
	public void click_select_currency() {
		mDlgTypeClass = new CurrenSelectClassDialog(this,FlightSearchResult.this ,
		new ITypeClassListener() {
			@Override
			public void onChangeTypeClass() {
				changedPriceCurrency();
			}
		});
	}

	/**
	 * Prices are recomputed by the adapter, so redrawing the list is enough. adapter is null until
	 * the first non-empty result, and then there is nothing to redraw.
	 */
	public void changedPriceCurrency() { // 汇率改变了
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

		
	@Override
	public void onExecutResultData(final Object obj){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// A null reply shows the timeout view, whose button calls search again.
					if (obj == null) {
						timeoutLayout.setVisibility(View.VISIBLE);
						mRlprogress.setVisibility(View.GONE);
						return;
					}
					JSONObject rootDoc = (JSONObject) obj;
					if(rootDoc.has("data_result")){
						// Each reply that has data_result replaces mFlightsList, so the
						// connecting-search reply is shown on its own rather than merged with the
						// first one.
						mFlightsList = new ArrayList<FlightData>();
						if(DemoApplication.getInstance().getStartFlightData()!=null){ //返程
							JSONArray array = rootDoc.getJSONArray("data_result");
							for (int i = 0; i < array.length(); i++) {
								// In a return-leg reply, entries that have fairs_id hold the
								// flight inside "returnData", and the fairs_id is copied to
								// return_fairs. Other entries are parsed directly.
								if(array.getJSONObject(i).has("fairs_id")){
									FlightData data = FlightData
									.fromJSON(array.getJSONObject(i).getJSONObject("returnData"));
									data.return_fairs = array.getJSONObject(i).getInt("fairs_id");
									mFlightsList.add(data);
								}else{
									mFlightsList.add(FlightData
										.fromJSON(array.getJSONObject(i)));
								}
							}
						}else{
							JSONArray array = rootDoc.getJSONArray("data_result");
							for (int i = 0; i < array.length(); i++) {
								if(array.getJSONObject(i).has("stop_route")){
									// Inserting at size() is the same as appending, so
									// connecting-flight entries keep the server's order, like
									// direct ones.
									mFlightsList.add(mFlightsList.size(),FlightData
											.fromJSON(array.getJSONObject(i)));
								}else{
									mFlightsList.add(FlightData
										.fromJSON(array.getJSONObject(i)));
								}
							}
						}
						// Sorting before display means the first render is already ordered with
						// direct flights first; see initSortView.
						initSortView();
						setResultList(mFlightsList);
					}
					
					// The currency list replaces DemoApplication.currencyListArray. The rate whose
					// name, after the "/", equals ConfigEx.defaultCurrency becomes
					// ConfigEx.defaultCurrencyPrice.
					if(rootDoc.has("currency")){
						JSONArray array = rootDoc.getJSONArray("currency");
						ArrayList<Currency> CurList = new ArrayList<Currency>();
						for (int i = 0; i < array.length(); i++) {
							Currency currencyTemp = Currency.formJSON(array.getJSONObject(i));
							CurList.add(currencyTemp);
							String mcurrencyarray[] = currencyTemp.currency_name.split("/");
							// Every currency name must contain a "/". Index 1 of the split is read
							// without a check, and a name without it throws outside the
							// JSONException catch.
							if(mcurrencyarray[1].equals(ConfigEx.defaultCurrency)){
								ConfigEx.defaultCurrencyPrice = Float.parseFloat(currencyTemp.price);
							}
						}
						DemoApplication.currencyListArray = CurList;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Callback handed to CurrenSelectClassDialog. Its single method is routed to
	 * changedPriceCurrency.
	 */
	public interface ITypeClassListener {
		public void onChangeTypeClass();
	}

	/**
	 * Offers four filter names in a CommDialogEx and passes the chosen text to
	 * initSelectFilterType.
	 */
	public void initFilterView() {
		List<Object> filterList = new ArrayList<Object>();
		filterList.add("Price Filter");
		filterList.add("Airlines Filter");
		filterList.add("Stop Filter");
		filterList.add("No Filter");
		new CommDialogEx(this, getResources().getString(R.string.filter_string),
				filterList, new CommDialogEx.ICommDialogListener() {
					@Override
					public void selectTextChanged(Object temp, int postion) {
						initSelectFilterType(temp.toString());
					}
		}).show(1);
	}
	
	/**
	 * Works on the chosen text alone. A name containing "Price" is used as the filter key as it
	 * is, and an unmatched name such as "No Filter" resets the key to "all". It needs adapter,
	 * which exists only after a non-empty result.
	 */
	public void initSelectFilterType(String filterType){
		if(filterType.contains("Price")){ 
			adapter.getFilter().filter(filterType);//按价格
		}else if(filterType.contains("Airlines")|| filterType.contains("Stop")){
			
		}else{
			adapter.getFilter().filter("all");
		}
	}
	
	/**
	 * Opens the sort dialog. The chosen key and parity go to sortInfo, the sort button's label and
	 * arrow are updated, and the list is rebuilt.
	 */
	public void initAdapterView() {
		// Each sort key appears twice: even positions sort one way, odd positions the other
		List<Object> sortList = new ArrayList<Object>();
		sortList.add("price");
		sortList.add("price");
		sortList.add("departureTime");
		sortList.add("departureTime");
		sortList.add("airlinesName");
		sortList.add("airlinesName");

		new CommDialogEx(this, getResources().getString(R.string.sort_string),
				sortList, new CommDialogEx.ICommDialogListener() {
					@Override
					public void selectTextChanged(Object temp, int postion) {
						String sortKind = temp.toString();
						// An even position passes true to sortInfo. For price this puts the
						// highest price first, for departure the latest time first, and for
						// airline reverse alphabetical order. An odd position gives the opposite
						// order.
						if((postion % 2)==0){
							mFlightsList = sortInfo(mFlightsList, sortKind, true);
						}else{
							 mFlightsList = sortInfo(mFlightsList, sortKind, false);
						}
						
						btnSortDetailView.setText(sortKind);
						if((postion % 2)==0){
							btnSortDetailView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.up_asc), null);
						}else{
							btnSortDetailView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_desc), null);
						}
						setResultList(mFlightsList);
					}
				}).show(1);
	}
	
	/**
	 * "price asc" matches none of the keys in sortInfo, so the final comparator is used: direct
	 * flights first, then by price. The boolean is not used on that path.
	 */
	public void initSortView(){
		btnSortDetailView.setText("(price asc)");
		mFlightsList = sortInfo(mFlightsList, "price asc", false);
	}
	
	/**
	 * Sets the adapter's filter type, then filters by the key. It needs a non-null adapter.
	 */
	public void filterFlight(int filterType, String filterKey) {
		adapter.setFilterType(filterType);
		adapter.getFilter().filter(filterKey);
	}

	// Starts a single follow-up search for connecting (stop) flights
	public Handler mHandler = new Handler() {
		// Message 1 is the only case. It starts the connecting search at most once until
		// isSearchStop is reset, and it runs on the Handler's thread, so it can show the progress
		// bar.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isSearchStop == false) {
					mFlightSearchProgress.setVisibility(View.VISIBLE);
					search = new SearchAsyncTask(
							getHashMapParmaByStopSearch(), "");
					search.setOnExecutEndListener(FlightSearchResult.this);
					search.execute(new String[] { aDataRequest });
					isSearchStop = true;
					// Sends one progress tick to handler a second later, doubling progress from 1
					// to 2.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Sorts the list in place with a comparator picked by key and direction. Keys: "price",
	 * "departureTime", "airlinesName" and "flightNumber"; any other key uses the direct-first
	 * price order.
	 */
	private List<FlightData> sortInfo(List<FlightData> infos, String kind1, boolean kind2) {
		 Comparator<FlightData> comparator = null;
		 if (kind1.equals("price")){
			  if(kind2 == true){
			   comparator = new Comparator<FlightData>(){
				   public int compare(FlightData info1, FlightData info2) {
					   int mReturnInt = 0;
					   // Prices are parsed as integers only when both strings are longer than one
					   // character, for example "560" and "1200", which compare as 560 and 1200.
					   // Otherwise they are compared as plain strings. A non-numeric price of two
					   // or more characters throws NumberFormatException.
					   if(info1.displayPrice.length() > 1 && info2.displayPrice.length() > 1){
						   int price1 = Integer.parseInt(info1.displayPrice);
						   int price2 = Integer.parseInt(info2.displayPrice);
						   if(price1<price2){
							   mReturnInt = 1;
						   } else if (price1 == price2){
							   mReturnInt = 0;
						   } else {
							   mReturnInt = -1;
						   }
					   }else {
						   mReturnInt = info1.displayPrice.compareTo(info2.displayPrice);
					   }
					   return mReturnInt;
			   }};
			  } else {
			   comparator = new Comparator<FlightData>(){
				  public int compare(FlightData info1, FlightData info2) {
					  int mReturnInt2 = 0;
					   if(info1.displayPrice.length() > 1 && info2.displayPrice.length() > 1){
						   int price1 = Integer.parseInt(info1.displayPrice);
						   int price2 = Integer.parseInt(info2.displayPrice);
						   if(price1>price2){
							   mReturnInt2 = 1;
						   } else if (price1 == price2){
							   mReturnInt2 = 0;
						   } else {
							   mReturnInt2 = -1;
						   }
					   }else {
						   mReturnInt2 = info2.displayPrice.compareTo(info1.displayPrice);
					   }
				   return mReturnInt2;
			   }};
		      }
		 }else if (kind1.equals("departureTime")){
			  if(kind2 == true){
			   comparator = new Comparator<FlightData>(){
				   public int compare(FlightData info1, FlightData info2) {
					   // Times are compared as strings, with arrival time breaking ties. This
					   // matches chronological order only if every time uses the same zero-padded
					   // format.
					   int mReturnTime = info2.departureTime.compareTo(info1.departureTime);
					   if(mReturnTime==0){
						   mReturnTime = info2.arriveTime.compareTo(info1.arriveTime);
					   }
					   return mReturnTime;
					   }};
			  } else {
			   comparator = new Comparator<FlightData>(){
				  public int compare(FlightData info1, FlightData info2) {
					  int mReturnTime2 = info1.departureTime.compareTo(info2.departureTime);
					  if(mReturnTime2==0){
						   mReturnTime2 = info1.arriveTime.compareTo(info2.arriveTime);
					   }
					  return mReturnTime2;
			   }};
		      }
		 }else if (kind1.equals("airlinesName")){
		  if(kind2 == true){
		   comparator = new Comparator<FlightData>(){
			   public int compare(FlightData info1, FlightData info2) {
				return info2.AirlineCompney.compareTo(info1.AirlineCompney);
			   }};
		  } else {
		   comparator = new Comparator<FlightData>(){
			   public int compare(FlightData info1, FlightData info2) {
				return info1.AirlineCompney.compareTo(info2.AirlineCompney);
			   }};
		  }
		 }else if (kind1.equals("flightNumber")){
			  if(kind2 == true){
			   comparator = new Comparator<FlightData>(){
				   public int compare(FlightData info1, FlightData info2) {
					return info2.flightNumber.compareTo(info1.flightNumber);
				   }};
			  } else {
			   comparator = new Comparator<FlightData>(){
				   public int compare(FlightData info1, FlightData info2) {
					return info1.flightNumber.compareTo(info2.flightNumber);
				   }};
			  }
	 	}else {
			   // Direct flights first, then by price
			   comparator = new Comparator<FlightData>(){
				   // If both flights have the same stop status, the lower parsed price comes
				   // first. If either price is one character or shorter, the strings are compared
				   // in reverse, so "9" comes before "5".
				   public int compare(FlightData info1, FlightData info2) {
					   int mReturnInt3 = 0;
					   if(info1.stopFlightData == null && info2.stopFlightData == null){
						   if(info1.displayPrice.length() > 1 && info2.displayPrice.length() > 1){
							   int price1 = Integer.parseInt(info1.displayPrice);
							   int price2 = Integer.parseInt(info2.displayPrice);
							   if(price1>price2){
								   mReturnInt3 = 1;
							   } else if (price1 == price2){
								   mReturnInt3 = 0;
							   } else {
								   mReturnInt3 = -1;
							   }
						   }else {
							   mReturnInt3 = info2.displayPrice.compareTo(info1.displayPrice);
						   }
					   } else if(info1.stopFlightData == null && info2.stopFlightData != null){
						   mReturnInt3 = -1;
					   } else if(info2.stopFlightData == null && info1.stopFlightData != null){
						   mReturnInt3 = 1; 
					   } else {
						   if(info1.displayPrice.length() > 1 && info2.displayPrice.length() > 1){
							   int price1 = Integer.parseInt(info1.displayPrice);
							   int price2 = Integer.parseInt(info2.displayPrice);
							   if(price1>price2){
								   mReturnInt3 = 1;
							   } else if (price1 == price2){
								   mReturnInt3 = 0;
							   } else {
								   mReturnInt3 = -1;
							   }
						   }else {
							   mReturnInt3 = info2.displayPrice.compareTo(info1.displayPrice);
						   }
					   }
				   return mReturnInt3;
			   }};
		 }
		 // Collections.sort is stable and changes the given list, so the return value is that same
		 // list. Flights that compare equal keep their earlier order.
		 Collections.sort(infos, comparator);
		 return infos;
	}

	private Handler handler = new Handler() {
		// Each message doubles progress: 1, 2, 4, up to 64, then 128. Only values up to 80 reach
		// the bar, so the last one shown is 64.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progress += progress;
				if (progress <= 80) {
					mFlightSearchProgress.setProgress(progress);
				}
				break;
			}
		};
	};

	/**
	 * Each run posts message 1 to handler, which advances the progress bar by one doubling.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

}
