/*
 * Shows one order, chosen by its order type as a flight, round trip or hotel, from a JSON string
 * passed in the launching intent under "order_data". onCreate turns that string into an OrderData
 * and then calls addTitleBar, initView and initData in that order. The title bar needs the root
 * layout that onCreate looks up first, and initData writes into the views that initView finds.
 * initData fills the status, time, contact, price, route and passenger sections, taking the
 * ready-made route and hotel views from FlightOrderData and HotelOrderData. The other public
 * methods are helpers that map class numbers to names, round prices to 500 and total a connecting
 * flight's duration.
 */
package com.talvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.data.AirportData;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightOrderData;
import com.talvivo.data.HotelOrderData;
import com.talvivo.data.OrderData;
import com.talvivo.data.Passenger;
import com.talvivo.manager.CityManager;
import com.talvivo.widget.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are looked up in initView and filled once in initData. Nothing refreshes them
 * later.
 */
public class OrderDetailActivity extends Activity {

	public LinearLayout orderDetailLayout;
	public TextView passenger_name_text_id;
	public TextView orderPirceView;
	public TextView orderPriceCurrencyView;
	public TextView orderOtherPriceView;
	public TextView OrderOtherPriceCurrencyView;
	public LinearLayout ll_order_amount_with_current_currency;
	// order information
	public TextView order_status_textview;
	public TextView order_number_view;
	public TextView order_date_time_view;
	// contact information
	TextView order_contact_info_name;
	TextView order_contact_info_phonenumber;
	TextView order_contact_info_email;
	TextView order_contact_info_address;
	// one way information
	public TextView start_departure_date_textview;
	public TextView start_flight_type;
	public TextView start_flight_class_type;
	public TextView start_airlines_name;
	public TextView order_depart_start_time;
	public TextView order_depart_city_name_start_view;
	public TextView order_depart_city_code_start_view;
	public TextView order_arrival_start_time;
	public TextView order_arrival_city_name_start_view;
	public TextView order_arrival_city_code_start_view;
	public TextView time_cost_start_view;
	public TextView order_start_flight_number;

	// return information
	public RelativeLayout return_relative_Layout;
	public TextView return_depart_date;
	public TextView retrun_flight_type_number;
	public TextView return_airline_name;
	public TextView return_depart_airport;
	public TextView return_arrive_airport;
	public TextView return_depart_city;
	public TextView return_arrive_city;
	public TextView return_class_type;
	public TextView return_time_cost;

	TextView order_depart_return_stop_time;
	TextView order_depart_city_name_return_stop_view;
	TextView order_depart_city_code_return_stop_view;
	public TextView order_return_arrive_time;
	public TextView order_return_arrive_airport_name;
	public TextView order_return_arrive_airport_code;
	public TextView order_return_depart_time;
	public TextView order_return_depart_airport_name;
	public TextView order_return_depart_airport_code;
	public TextView order_return_flight_number;
	LinearLayout returnStopLayout;
	public TextView start_depatrue_city_name_textview;
	public TextView start_depatrue_city_code_textview;
	public TextView start_arrival_city_name_textview;
	public TextView start_arrival_city_code_textview;

	LinearLayout order_invoice_detail_layout = null;

	LinearLayout startStopLayout;
	TextView order_depart_start_stop_time;
	TextView order_depart_city_name_start_stop_view;
	TextView order_depart_city_code_start_stop_view;

	LinearLayout mPassengerListView;

	/**
	 * If the extra fails to parse, this stays null and initData leaves every section as the layout
	 * defines it.
	 */
	OrderData orderData = null;
	/**
	 * Must match the text stored in orderData.orderTime, or the time line is skipped and only the
	 * parse exception is logged.
	 */
	SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// add Activity to list
		DemoApplication.getInstance().addActivity(this);

		// order information
		orderDetailLayout = (LinearLayout) findViewById(R.id.order_detail_layout);
		// A JSONException is only logged, so the screen still opens with just its title bar added.
		try {
			orderData = OrderData.formJson(new JSONObject(getIntent()
					.getStringExtra("order_data")));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addTitleBar();
		initView();
		initData();
	}

	public void addTitleBar() {

		CommonTitleBar mTitleBar = new CommonTitleBar(this);
		mTitleBar.setTitleView("Contact Detail");
		// Index 0 puts the title bar above the layout's existing children.
		orderDetailLayout.addView(mTitleBar, 0);
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		order_status_textview = (TextView) findViewById(R.id.order_status_textview);
		order_number_view = (TextView) findViewById(R.id.order_number_view);
		order_date_time_view = (TextView) findViewById(R.id.order_date_time_view);
		// contact information
		order_contact_info_name = (TextView) findViewById(R.id.order_contact_info_name);
		order_contact_info_phonenumber = (TextView) findViewById(R.id.order_contact_info_phonenumber);
		order_contact_info_email = (TextView) findViewById(R.id.order_contact_info_email);
		order_contact_info_address = (TextView) findViewById(R.id.order_contact_info_address);
		// price information
		orderPirceView = (TextView) findViewById(R.id.tv_order_total_price);
		orderPriceCurrencyView = (TextView) findViewById(R.id.tv_order_total_currency);
		orderOtherPriceView = (TextView) findViewById(R.id.total_order_other_currency);
		OrderOtherPriceCurrencyView = (TextView) findViewById(R.id.tv_order_amount_with_current_currency);
		ll_order_amount_with_current_currency = (LinearLayout) findViewById(R.id.ll_order_amount_with_current_currency);
		order_invoice_detail_layout = (LinearLayout) findViewById(R.id.order_invoice_detail_layout);
		mPassengerListView = (LinearLayout) findViewById(R.id.order_passenger_list_view);
		passenger_name_text_id = (TextView) findViewById(R.id.passenger_name_text_id);
	}

	public void initData() {
		// Every section below depends on a parsed order.
		if (orderData != null) {
			// 订单支付状态
			if (orderData.orderState == 0 && orderData.orderPayState == 0) {
				order_status_textview.setText("Unprocess");
			} else if (orderData.orderState == 2 && orderData.orderPayState == 2) {
				order_status_textview.setText("Processing");
			} else if (orderData.orderState == 3) {
				if (orderData.orderPayState == 3) {
					order_status_textview.setText("Refunded");
				} else {
					order_status_textview.setText("Processed");
				}

			} else if (orderData.orderState == 4) {
				order_status_textview.setText("Canceled");
			}
			try {
				// Hours and minutes are not zero-padded, so 9:05 shows as "9:5". The day and year
				// are two digits, and only the month name is forced into English.
				Date orderDate = mDataFormat.parse(orderData.orderTime);
				Locale l = new Locale("en");
				String day = String.format("%td", orderDate);
				String month = String.format(l, "%tb", orderDate);
				String year = String.format("%ty", orderDate);
				order_date_time_view.setText(orderDate.getHours() + ":"
						+ orderDate.getMinutes() + " " + day + "-" + month
						+ "-" + year);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			order_contact_info_name.setText("Contact Name : "
					+ orderData.mOrderContact.mFirstName);
			// The address row is hidden when the value is null, empty or the literal text "null".
			// The email check below uses the same rule.
			if (orderData.mOrderContact.mAddress == null
					|| orderData.mOrderContact.mAddress.equals("null")
					|| orderData.mOrderContact.mAddress.equals("")) {
				order_contact_info_address.setVisibility(View.GONE);
			} else {
				order_contact_info_address.setText("Address : "
						+ orderData.mOrderContact.mAddress);
				order_contact_info_address.setVisibility(View.VISIBLE);
			}

			order_contact_info_phonenumber.setText("Mobile : "
					+ orderData.mOrderContact.mPhoneNumber);
			if (orderData.mOrderContact.mEmail == null
					|| orderData.mOrderContact.mEmail.equals("null")
					|| orderData.mOrderContact.mEmail.equals("")) {
				order_contact_info_email.setVisibility(View.GONE);
			} else {
				order_contact_info_email.setText("Email : "
						+ orderData.mOrderContact.mEmail);
				order_contact_info_email.setVisibility(View.VISIBLE);
			}

			// order information
			order_number_view.setText(orderData.orderNumber);
			// Route views go into order_invoice_detail_layout by index, ahead of whatever the
			// layout already holds.
			if (orderData.orderType.equals("Flight")) {
				passenger_name_text_id.setText("Passenger Info");
				View flight_route_view = FlightOrderData
						.getFlightOrderDataView(this, orderData.mFlight,
								orderData.request, false, false);
				order_invoice_detail_layout.addView(flight_route_view, 0);
				// A connecting leg is inserted directly after its main leg, at index 1.
				if (orderData.mFlight.stopFlightData != null) {
					View stop_flight_view = FlightOrderData
							.getFlightOrderDataView(this,
									orderData.mFlight.stopFlightData,
									orderData.request, false, true);
					order_invoice_detail_layout.addView(stop_flight_view, 1);
				}
			} else if (orderData.orderType.startsWith("Round")) {
				passenger_name_text_id.setText("Passenger Info");
				View departure_route_view = FlightOrderData
						.getFlightOrderDataView(this,
								orderData.mRoundFlightData.departureData,
								orderData.request, false, false);
				// All four views are built first and inserted afterwards, so the order is always
				// departure, departure stop, return, return stop. For example, with no departure
				// stop but a return stop, the return goes to index 1 and its stop to 2. The fourth
				// argument is true only for stop legs, and the third is true only for return legs.
				View stop_departure_route_view = null;
				if (orderData.mRoundFlightData.departureData.stopFlightData != null) {
					stop_departure_route_view = FlightOrderData
							.getFlightOrderDataView(
									this,
									orderData.mRoundFlightData.departureData.stopFlightData,
									orderData.request, false, true);
				}
				View return_route_view = FlightOrderData
						.getFlightOrderDataView(this,
								orderData.mRoundFlightData.returnData,
								orderData.request, true, false);
				View stop_return_route_view = null;
				if (orderData.mRoundFlightData.returnData.stopFlightData != null) {
					stop_return_route_view = FlightOrderData
							.getFlightOrderDataView(
									this,
									orderData.mRoundFlightData.returnData.stopFlightData,
									orderData.request, true, true);
				}
				order_invoice_detail_layout.addView(departure_route_view, 0);
				if (stop_departure_route_view == null) {
					order_invoice_detail_layout.addView(return_route_view, 1);
					if (stop_return_route_view != null)
						order_invoice_detail_layout.addView(
								stop_return_route_view, 2);
				} else {
					order_invoice_detail_layout.addView(
							stop_departure_route_view, 1);
					order_invoice_detail_layout.addView(return_route_view, 2);
					if (stop_return_route_view != null)
						order_invoice_detail_layout.addView(
								stop_return_route_view, 3);
				}
			} else {
				// Any type that is not exactly "Flight" and does not start with "Round" is drawn
				// as a hotel here.
				passenger_name_text_id.setText("Guest Info");
				order_invoice_detail_layout.addView(HotelOrderData
						.getHotelOrderView(this, orderData.mHotelOrderData,
								orderData.hotelRequest));

			}
			// get order price
			if (orderData.orderType.equals("Flight")) {
				orderPriceCurrencyView.setText("MMK");
				orderPirceView.setText(orderData.orderPrice);
				orderOtherPriceView.setText(orderData.totalOtherPrice);
				OrderOtherPriceCurrencyView.setText("USD");
			} else if (orderData.orderType.equals("RoundFlight")) {
				orderPriceCurrencyView.setText("MMK");
				orderPirceView.setText(orderData.orderPrice);
				orderOtherPriceView.setText(orderData.totalOtherPrice);
				OrderOtherPriceCurrencyView.setText("USD");
			} else {
				orderPriceCurrencyView.setText("MMK");
				orderPirceView.setText(orderData.orderPrice);
				orderOtherPriceView.setText(orderData.totalOtherPrice);
				OrderOtherPriceCurrencyView.setText("USD");
			}

			// passenger list
			int i = 0;
			for (Passenger passenger : orderData.orderPersonList) {
				View convertView;
				if (orderData.orderType.equals("Hotel")) {
					convertView = View.inflate(this,
							R.layout.hotel_order_guest_view, null);
					TextView passengerNameView = (TextView) convertView
							.findViewById(R.id.order_guest_name_view);
					passengerNameView.setText(passenger.mFirstName + " "
							+ passenger.mLastName);
					TextView ticketNumberView = (TextView) convertView
							.findViewById(R.id.order_room_number_view);
					// The room number appears only when the ticket number is non-empty and
					// orderPayState is 5. Otherwise the row keeps its layout text.
					if (!passenger.ticketNumber.equals("")
							&& orderData.orderPayState == 5) {
						String room_number = this.getResources().getString(
								R.string.hotel_order_room_number_string,
								passenger.ticketNumber);
						ticketNumberView.setText(room_number);
					}
				} else {
					convertView = View.inflate(this,
							R.layout.order_passenger_list, null);
					TextView passengerNameView = (TextView) convertView
							.findViewById(R.id.passenger_name);
					passengerNameView.setText(passenger.mFirstName + "/"
							+ passenger.mLastName);

					TextView orderPassengerIdType = (TextView) convertView
							.findViewById(R.id.order_passenger_id_type);
					TextView idNumber = (TextView) convertView
							.findViewById(R.id.id_number);
					RelativeLayout relative = (RelativeLayout) convertView
							.findViewById(R.id.ticket_layout);
					orderPassengerIdType.setText(passenger.mIdType);
					idNumber.setText(passenger.mIdNo);
					TextView ticketNumberView = (TextView) relative
							.findViewById(R.id.passenger_tickNumber);
					// Same rule as for hotels. A shown ticket number is also restyled black at 20
					// so it stands out.
					if (!passenger.ticketNumber.equals("")
							&& orderData.orderPayState == 5) {
						ticketNumberView.setText(passenger.ticketNumber);
						ticketNumberView.setTextColor(this.getResources()
								.getColor(R.color.color_black));
						ticketNumberView.setTextSize(20.0f);
					}
					// The ticket row is shown even when no ticket number was set.
					relative.setVisibility(View.VISIBLE);
				}
				mPassengerListView.addView(convertView, i++);
			}
		}

	}

	/**
	 * Maps 1, 2 and 3 to Economy, Business and First. Any other number falls back to Economy.
	 */
	public String getClassNames(int class_type_index) {
		String className;
		switch (class_type_index) {
		case 1: {
			className = "Economy";
			break;
		}
		case 2: {
			className = "Business";
			break;
		}
		case 3: {
			className = "First";
			break;
		}
		default: {
			className = "Economy";
		}
		}
		return className;
	}

	// rounds the price to the nearest multiple of 500
	public float changedPrice(float total_mmk_price) {
		float total_return_mmk_price;
		if (total_mmk_price % 500 != 0) {
			float delayPrice = total_mmk_price % 500;
			if (delayPrice < 250) {
				total_return_mmk_price = total_mmk_price - delayPrice;
			} else {
				total_return_mmk_price = total_mmk_price
						+ (500f - total_mmk_price % 500f);
			}
		} else {
			total_return_mmk_price = total_mmk_price;
		}
		return total_return_mmk_price;
	}

	/**
	 * Returns the first match that CityManager gives for the airport text, with true passed as the
	 * search flag.
	 */
	public AirportData getCityAirpoAiportData(String airport) {
		return CityManager.getInstance().getSearchResult(
				airport, true).get(0);
	}

	/**
	 * Every time here must be "H:M" text with integer parts, or parsing throws. The result is the
	 * two flight times plus the layover, with the layover being the first leg's arrival to the
	 * stop leg's departure.
	 */
	public void returnStopTimeCost(FlightData flightData, TextView timeCostView) {
		int firstHour = Integer.parseInt(flightData.timeCost.split(":")[0]);
		int firstMin = Integer.parseInt(flightData.timeCost.split(":")[1]);
		int arrivalHour = Integer
				.parseInt(flightData.stopFlightData.timeCost.split(":")[0]);
		int arrivalMin = Integer
				.parseInt(flightData.stopFlightData.timeCost.split(":")[1]);
		int firstArrivalHour = Integer
				.parseInt(flightData.arriveTime.split(":")[0]);
		int firstArrivalMin = Integer
				.parseInt(flightData.arriveTime.split(":")[1]);
		int secandArrivalHour = Integer
				.parseInt(flightData.stopFlightData.departureTime.split(":")[0]);
		int secandArrivalMin = Integer
				.parseInt(flightData.stopFlightData.departureTime.split(":")[1]);
		// Example: legs 1:30 and 2:45, arrival 10:00, next departure 11:20 gives 255 minutes in the
		// air and 80 on the ground, 335 minutes: 5H35M. A layover that crosses midnight adds a day.
		int hours = 0;
		// The modulo keeps the layover between 0 and 1439 minutes. For example, arriving at 23:30
		// and departing at 1:10 gives -1340 + 1440 = 100 minutes.
		int mins = (firstHour + arrivalHour) * 60 + firstMin + arrivalMin
				+ ((secandArrivalHour - firstArrivalHour) * 60 + secandArrivalMin - firstArrivalMin + 24 * 60) % (24 * 60);
		String addOneDay = "";
		int displayMins;
		int displayHours;
		// Every whole hour of the minutes is carried into the hours.
		if (mins >= 60) {
			displayMins = mins % 60;
			hours += mins / 60;
			// Only more than 24 whole hours triggers the suffix, so exactly 24 shows as "24H". For
			// example, 1500 minutes is 25 hours and shows "1H0M  +1 Day".
			if (hours > 24) {
				displayHours = hours % 24;

				addOneDay = "+1 Day";
			} else {
				displayHours = hours;
			}

		} else {

			// hours is still 0 when the total is under an hour.
			displayMins = mins;
			if (hours > 24) {
				displayHours = hours % 24;

				addOneDay = "+1 Day";
			} else {
				displayHours = hours;
			}

		}
		// The text reads like "5H35M" followed by two spaces and then the optional day suffix.
		timeCostView.setText(displayHours + "H" + displayMins + "M  " + addOneDay);
	}

}
