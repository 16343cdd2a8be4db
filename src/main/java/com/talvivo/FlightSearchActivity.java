/*
 * Holds a flight search form: trip type, departure and arrival airports, dates, passenger count
 * and local or foreign type. All of these live in one FlightSearchRequest that the setters write
 * to and the views mirror. initRequest fills the form once from the saved or default request,
 * onClick routes each tap to a setter, a dialog or a calendar popup, and search copies the chosen
 * dates into the request before handing it on. mDepartDatetemp and mReturnDatetemp hold the chosen
 * days, and the request's date strings are written only in search. setDepartDate and openCalendar
 * together keep the return date from falling before the departure.
 */
package com.talvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.AirportData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.manager.CityManager;
import com.talvivo.util.CommonUtils;
import com.talvivo.widget.CalendarActivity;
import com.talvivo.widget.CommDialogEx;
import com.talvivo.widget.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 机票搜索界面
 * 
 * Opens on the last saved search, else Yangon to Mandalay tomorrow; a search is saved with
 * DemoApplication.setSearchRequest before the results open.
 */
public class FlightSearchActivity extends Activity implements View.OnClickListener {
	CommonTitleBar mTitleBar = null;

	TextView mBtnOneway;
	TextView mBtnRoundtrip;
	TextView mTvDepartCode;
	TextView mTvDepartCity;
	TextView mTvArrivalCode;
	TextView mTvArrivalCity;
	TextView mTvDepartDate;
	TextView mTvDepartWeekday;
	TextView mTvReturnDate;
	TextView mTvReturnWeekday;
	TextView mTvPassengerCount;
	LinearLayout mReturnDateLayout;
	ImageView mIvLocalSelected;
	ImageView mIvForeignSelected;

	FlightSearchRequest mRequest;
	/**
	 * Never null after initRequest, because setDepartDate always receives a date; search formats
	 * it without a check.
	 */
	Date mDepartDatetemp;
	/**
	 * Set in initRequest before setDepartDate runs, and by every later date change.
	 */
	Date mReturnDatetemp;
	/**
	 * Zero-padded yyyy/MM/dd strings compare character by character in date order (month "09"
	 * comes before "10"), so this class compares days as formatted strings and ignores the time of
	 * day.
	 */
	SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_flight_search);

		mTitleBar = new CommonTitleBar(this);
		mTitleBar.setTitleView(R.string.flight_search);
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.ll_content)).addView(mTitleBar, 0);

		mBtnOneway = (TextView) findViewById(R.id.button_oneway);
		mBtnRoundtrip = (TextView) findViewById(R.id.button_roundtrip);
		mTvDepartCode = (TextView) findViewById(R.id.tv_depart_code);
		mTvDepartCity = (TextView) findViewById(R.id.tv_depart_city);
		mTvArrivalCode = (TextView) findViewById(R.id.tv_arrival_code);
		mTvArrivalCity = (TextView) findViewById(R.id.tv_arrival_city);
		mTvDepartDate = (TextView) findViewById(R.id.tv_depart_date);
		mTvDepartWeekday = (TextView) findViewById(R.id.tv_depart_weekday);
		mTvReturnDate = (TextView) findViewById(R.id.tv_return_date);
		mTvReturnWeekday = (TextView) findViewById(R.id.tv_return_weekday);
		mTvPassengerCount = (TextView) findViewById(R.id.tv_passenger_count);
		mReturnDateLayout = (LinearLayout) findViewById(R.id.flight_search_returnDate_container);
		mIvLocalSelected = (ImageView) findViewById(R.id.iv_local_selected);
		mIvForeignSelected = (ImageView) findViewById(R.id.iv_foreign_selected);

		// Every id gets this activity as its listener, and onClick tells them apart by id.
		int[] clickable = { R.id.button_oneway, R.id.button_roundtrip, R.id.ll_departCity_container,
				R.id.ll_arrivalCity_container, R.id.iv_airport_exchange, R.id.ll_departDate_container,
				R.id.flight_search_returnDate_container, R.id.iv_minus, R.id.iv_plus, R.id.local_layout,
				R.id.foreign_layout, R.id.tv_search };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		initRequest();
	}

	/**
	 * A saved departure date that has passed moves to tomorrow; the return date is never before the
	 * departure.
	 */
	private void initRequest() {
		mRequest = DemoApplication.getInstance().getFlightSearchRequest();
		if (mRequest == null) {
			mRequest = new FlightSearchRequest();
			mRequest.mDepartCode = "RGN";
			mRequest.mDepartCity = "Yangon";
			mRequest.mArrivalCode = "MDL";
			mRequest.mArrivalCity = "Mandalay";
		}
		// today holds today's string; the calendar then moves one day, so calendar.getTime() below
		// is tomorrow at the current time of day.
		Calendar calendar = Calendar.getInstance();
		String today = mDataFormat.format(calendar.getTime());
		calendar.add(Calendar.DATE, 1);
		Date depart = parseDate(mRequest.mDepartDate);
		// A departure on today is kept; an earlier, missing or unparsable one becomes tomorrow.
		// The string comparison only runs after a successful parse, so mDepartDate is non-null
		// there.
		if (depart == null || mRequest.mDepartDate.compareTo(today) < 0) {
			depart = calendar.getTime();
		}
		// Must be set before setDepartDate, which keeps this return date if it falls on or after
		// the departure and otherwise moves it.
		mReturnDatetemp = parseDate(mRequest.mReturnDate);
		setDepartDate(depart);

		setTripType(mRequest.mTripType);
		setLocalType(mRequest.mType);
		showAirports();
		mTvPassengerCount.setText(String.valueOf(mRequest.mPassengerNumber));
	}

	private Date parseDate(String date) {
		try {
			// Returns null instead of throwing for a null or unparsable string, so callers test
			// for null.
			return date == null ? null : mDataFormat.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_oneway:
			setTripType(FlightSearchRequest.TRIP_ONE_WAY);
			break;
		case R.id.button_roundtrip:
			setTripType(FlightSearchRequest.TRIP_ROUND);
			break;
		case R.id.ll_departCity_container:
			selectAirport(true);
			break;
		case R.id.ll_arrivalCity_container:
			selectAirport(false);
			break;
		case R.id.iv_airport_exchange:
			// Swaps code and city together so each pair stays matched.
			String code = mRequest.mDepartCode;
			String city = mRequest.mDepartCity;
			mRequest.mDepartCode = mRequest.mArrivalCode;
			mRequest.mDepartCity = mRequest.mArrivalCity;
			mRequest.mArrivalCode = code;
			mRequest.mArrivalCity = city;
			showAirports();
			break;
		case R.id.ll_departDate_container:
			openCalendar(true);
			break;
		case R.id.flight_search_returnDate_container:
			openCalendar(false);
			break;
		case R.id.iv_minus:
			// The count stays between 1 and 9: minus at 1 or plus at 9 leaves it unchanged and
			// only redraws the same number.
			if (mRequest.mPassengerNumber > 1) {
				mRequest.mPassengerNumber--;
			}
			mTvPassengerCount.setText(String.valueOf(mRequest.mPassengerNumber));
			break;
		case R.id.iv_plus:
			if (mRequest.mPassengerNumber < 9) {
				mRequest.mPassengerNumber++;
			}
			mTvPassengerCount.setText(String.valueOf(mRequest.mPassengerNumber));
			break;
		case R.id.local_layout:
			setLocalType(FlightSearchRequest.LOCAL);
			break;
		case R.id.foreign_layout:
			setLocalType(FlightSearchRequest.FOREIGN);
			break;
		case R.id.tv_search:
			search();
			break;
		default:
			break;
		}
	}

	public void search() {
		// Compares airport codes only, and stops before any date is written into the request.
		if (mRequest.mDepartCode.equals(mRequest.mArrivalCode)) {
			Toast.makeText(this, R.string.city_must_be_different, Toast.LENGTH_LONG).show();
			return;
		}
		mRequest.mDepartDate = mDataFormat.format(mDepartDatetemp);
		mRequest.mDepartDatetemp = mDepartDatetemp;
		mRequest.mDepartWeek = CommonUtils.getWeekDay(mDepartDatetemp);
		// The return date is kept for a one way search too, so that the saved search has it.
		mRequest.mReturnDate = mDataFormat.format(mReturnDatetemp);
		// mArrivalWeek holds the weekday of the return day, not of the departure.
		mRequest.mArrivalWeek = CommonUtils.getWeekDay(mReturnDatetemp);
		DemoApplication.getInstance().setSearchRequest(mRequest);
		FlightSearchResult.startActivity(mRequest.mTripType, mRequest, this);
		// Leaving the results opens a new search form, so this one closes.
		finish();
	}

	public void setTripType(int tripType) {
		mRequest.mTripType = tripType;
		// Any trip type other than TRIP_ROUND is drawn as one way; the two buttons swap background
		// and text colours, and the return row is hidden for one way.
		boolean isRound = tripType == FlightSearchRequest.TRIP_ROUND;
		int selected = getResources().getColor(R.color.color_066f9b);
		int normal = getResources().getColor(R.color.color_ffffff);
		mBtnOneway.setBackgroundColor(isRound ? normal : selected);
		mBtnOneway.setTextColor(isRound ? selected : normal);
		mBtnRoundtrip.setBackgroundColor(isRound ? selected : normal);
		mBtnRoundtrip.setTextColor(isRound ? normal : selected);
		mReturnDateLayout.setVisibility(isRound ? View.VISIBLE : View.GONE);
	}

	public void setLocalType(String type) {
		mRequest.mType = type;
		// Any type other than LOCAL, null included, marks foreign.
		boolean isLocal = FlightSearchRequest.LOCAL.equals(type);
		mIvLocalSelected.setVisibility(isLocal ? View.VISIBLE : View.INVISIBLE);
		mIvForeignSelected.setVisibility(isLocal ? View.INVISIBLE : View.VISIBLE);
	}

	public void showAirports() {
		mTvDepartCode.setText(mRequest.mDepartCode);
		mTvDepartCity.setText(mRequest.mDepartCity);
		mTvArrivalCode.setText(mRequest.mArrivalCode);
		mTvArrivalCity.setText(mRequest.mArrivalCity);
	}

	/**
	 * Lists every airport of CityManager in CommDialogEx; the one tapped becomes the departure or
	 * the arrival.
	 */
	public void selectAirport(final boolean isDepart) {
		// items is built in the same order as airports, so the position the dialog reports indexes
		// airports directly.
		final List<AirportData> airports = CityManager.getInstance().getAllAirports();
		List<Object> items = new ArrayList<Object>();
		for (AirportData airport : airports) {
			items.add(airport.cityName + " (" + airport.portCode + ")  " + airport.portName);
		}
		String title = getString(isDepart ? R.string.depart_city : R.string.arrival_city);
		new CommDialogEx(this, title, items, new CommDialogEx.ICommDialogListener() {
			@Override
			public void selectTextChanged(Object item, int position) {
				AirportData airport = airports.get(position);
				if (isDepart) {
					mRequest.mDepartCode = airport.portCode;
					mRequest.mDepartCity = airport.cityName;
				} else {
					mRequest.mArrivalCode = airport.portCode;
					mRequest.mArrivalCity = airport.cityName;
				}
				showAirports();
			}
		}).show(0);
	}

	/**
	 * 弹出日历选择出发或返程日期
	 * 
	 * @param isDepart true 为出发日期
	 */
	public void openCalendar(final boolean isDepart) {
		// The popup reports a date string; it is parsed with the same format, and a string that
		// fails to parse is ignored.
		CalendarActivity.PopupWindows popwindow = new CalendarActivity.PopupWindows(this, getWindow().getDecorView());
		popwindow.setDateSelectedListener(new CalendarActivity.onDataSelectedListener() {
			@Override
			public void onDateSelected(final String str_date) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Date date = parseDate(str_date);
						if (date == null) {
							return;
						}
						// A new departure is always taken, because setDepartDate moves the return
						// date when needed. A return day before the departure day is refused with
						// a toast, while the same day is allowed.
						if (isDepart) {
							setDepartDate(date);
						} else if (mDataFormat.format(date).compareTo(mDataFormat.format(mDepartDatetemp)) < 0) {
							Toast.makeText(FlightSearchActivity.this, R.string.date_select_error, Toast.LENGTH_LONG).show();
						} else {
							setReturnDate(date);
						}
					}
				});
			}
		});
	}

	/**
	 * A return date before the new departure moves to the day after it.
	 */
	public void setDepartDate(Date date) {
		mDepartDatetemp = date;
		mTvDepartDate.setText(mDataFormat.format(date));
		mTvDepartWeekday.setText(CommonUtils.getWeekDay(date));
		// Compared as day strings, so a return on the same day as the new departure is kept; only
		// an earlier return, or none at all, is replaced.
		if (mReturnDatetemp == null
				|| mDataFormat.format(mReturnDatetemp).compareTo(mDataFormat.format(date)) < 0) {
			// 1000 * 3600 * 24l is 86,400,000 ms, one day, computed as a long, so the replacement
			// return date falls on the day after the departure.
			setReturnDate(new Date(date.getTime() + 1000 * 3600 * 24l));
		}
	}

	public void setReturnDate(Date date) {
		mReturnDatetemp = date;
		mTvReturnDate.setText(mDataFormat.format(date));
		mTvReturnWeekday.setText(CommonUtils.getWeekDay(date));
	}
}
