/*
 * Models one round-trip offer, an outbound and a return FlightData plus an optional combined fare,
 * and converts it to JSON, back from JSON and into a list row view. toJson and fromJSON use the
 * same keys, and fromJSON fills an instance the caller supplies. getView inflates
 * item_round_flight and fills an outbound and a return section. For a leg with a connection it
 * derives total travel time from both segments and the layover. Logos come from the shared
 * DemoApplication.airelineMap and the default currency from DemoApplication.currency.
 */
package com.talvivo.data;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.DemoApplication;
import com.talvivo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundFlightData {
	public FlightData departureData;
	public FlightData returnData;
	/**
	 * Read from DemoApplication.currency when each instance is built, so a later change to that
	 * static value reaches only objects created afterwards.
	 */
	public String currency = DemoApplication.currency;
	public String displayPrice = "";
	/**
	 * A value above 0 marks a combined fare for both legs. toJson writes the key only then, and
	 * getView then shows displayPrice and currency in one price row instead of each leg's own
	 * price.
	 */
	public int fairs_id=0;
	/**
	 * Written as an int under "stock". fromJSON reads it back as text and parses it, falling back
	 * to 0.
	 */
	public int defaultStock = 0;

	/**
	 * roundFlightData must not be null, since only JSONException is caught. Returns null rather
	 * than a partial object when a put fails.
	 */
	public static  JSONObject toJson(RoundFlightData roundFlightData){
		JSONObject json= null ;
		try {
			json = new JSONObject();
			json.put("departureData", FlightData.toJson(roundFlightData.departureData));
			json.put("returnData", FlightData.toJson(roundFlightData.returnData));
			json.put("price", roundFlightData.displayPrice);
			json.put("currency",roundFlightData.currency);
			json.put("stock",roundFlightData.defaultStock);
			if(roundFlightData.fairs_id>0){
				json.put("fairs_id",roundFlightData.fairs_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	
 /**
  * Fills and returns the same roundFlightData it is given, and an absent key leaves its field
  * unchanged. One catch covers the whole body, so fields set before a failure are kept and later
  * ones are never read.
  */
 public static RoundFlightData fromJSON(RoundFlightData roundFlightData,JSONObject o){
		try {
			// Price, currency and stock are read only when fairs_id is present. If price or
			// currency is missing, getString throws to the outer catch and neither leg below is
			// parsed.
			if(o.has("fairs_id")){
				roundFlightData.fairs_id = o.getInt("fairs_id");
				roundFlightData.displayPrice = o.getString("price");
				roundFlightData.currency = o.getString("currency");
				try {
					// getString returns a numeric value as text, so the int written by toJson
					// parses back, e.g. 7 to "7" to 7. Unparsable text gives 0 without ending the
					// parse.
					roundFlightData.defaultStock = Integer.parseInt(o.getString("stock"));
				} catch (Exception e) {
					roundFlightData.defaultStock = 0;
				}
			}
			if(o.has("departureData")){
				roundFlightData.departureData = FlightData.fromJSON(o.getJSONObject("departureData"));
			}
			if(o.has("returnData")){
				roundFlightData.returnData = FlightData.fromJSON(o.getJSONObject("returnData"));
			}
		} catch (Exception e) {
			if(roundFlightData.returnData!=null){
				Log.d("flightNumber", String.valueOf(roundFlightData.returnData.flightNumber));
			}
			e.printStackTrace();
		}
		
		
		
		return roundFlightData;
	 }
	
	
	
	/**
	 * Both leg arguments must be non-null with an airline name and "hours:minutes" times; a
	 * missing colon or non-numeric part throws out of this method. The legs shown are
	 * startFlightData and returnFlightData, not mRoundFlightData's own legs. Only its fairs_id,
	 * currency and displayPrice are used. Each call inflates a new detached view.
	 */
	public static View getView(Context mContext,FlightSearchRequest mReqeust,RoundFlightData mRoundFlightData,FlightData startFlightData,FlightData returnFlightData ){
		View contentView =View.inflate(mContext, R.layout.item_round_flight, null);
		// 出发航班item控件
		TextView airelineNameView=(TextView) contentView.findViewById(R.id.textView_start_aireline_name);
		ImageView airlineLogoView = (ImageView)contentView.findViewById(R.id.imageView_start_airline_logo);
		TextView tvDepartCityView=(TextView)contentView.findViewById(R.id.tv_start_depart_city);
		TextView tvArrivalCityView=(TextView)contentView.findViewById(R.id.tv_start_arrival_city);
		TextView tvDepartDateView=(TextView)contentView.findViewById(R.id.tv_start_depart_date);
		TextView tvArrivalDateView=(TextView)contentView.findViewById(R.id.tv_start_arrival_date);
		TextView tvDurationView=(TextView)contentView.findViewById(R.id.tv_start_duration);
		TextView tv_start_over_day=(TextView)contentView.findViewById(R.id.tv_start_over_day);
		LinearLayout llRetrunPriceLayout=(LinearLayout)contentView.findViewById(R.id.ll_retrun_price_layout);
		LinearLayout llStartPriceLayout=(LinearLayout)contentView.findViewById(R.id.ll_start_price_layout);
		TextView tvStartCurrency=(TextView)contentView.findViewById(R.id.tv_start_currency);
		TextView tvStartPrice=(TextView)contentView.findViewById(R.id.tv_start_price);
		TextView tvStartTikectNo=(TextView)contentView.findViewById(R.id.tv_start_tikect_no);
		TextView tvRetrunCurrency=(TextView)contentView.findViewById(R.id.tv_retrun_currency);
		TextView tvRetrunPrice=(TextView)contentView.findViewById(R.id.tv_retrun_price);
		TextView tvRetrunTikectNo=(TextView)contentView.findViewById(R.id.tv_retrun_ticket_no);
		TextView tvPriceView = (TextView)contentView.findViewById(R.id.tv_price);
		TextView tvCurrency = (TextView)contentView.findViewById(R.id.tv_currency);
		TextView view = (TextView)contentView.findViewById(R.id.stock);
		TextView tvDepartureDay= (TextView)contentView.findViewById(R.id.departure_day);
		// 返回航班的Item控件
		TextView returnairelineNameView=(TextView) contentView.findViewById(R.id.textView_retrun_aireline_name);
		ImageView returnairlineLogoView = (ImageView)contentView.findViewById(R.id.imageView_retrun_airline_logo);
		TextView returntvDepartCityView=(TextView)contentView.findViewById(R.id.tv_retrun_depart_city);
		TextView returntvArrivalCityView=(TextView)contentView.findViewById(R.id.tv_retrun_arrival_city);
		TextView returntvDepartDateView=(TextView)contentView.findViewById(R.id.tv_retrun_depart_date);
		TextView returntvArrivalDateView=(TextView)contentView.findViewById(R.id.tv_retrun_arrival_date);
		TextView returntvDurationView=(TextView)contentView.findViewById(R.id.tv_retrun_duration);
		TextView returnDay = (TextView)contentView.findViewById(R.id.return_day);
		ImageView startStopView=(ImageView)contentView.findViewById(R.id.start_stop_view);
		ImageView returnStopView=(ImageView)contentView.findViewById(R.id.return_stop_view);
		TextView startStopText=(TextView)contentView.findViewById(R.id.start_stop_text_airlines_id);
		TextView returnStopText=(TextView)contentView.findViewById(R.id.return_stop_text_airlines_id);
		
		LinearLayout ll_price = (LinearLayout)contentView.findViewById(R.id.ll_price);
		 // Combined fare: both per-leg price rows are hidden and the single row shows the shared
		 // price.
		 if(mRoundFlightData.fairs_id>0){
			 llRetrunPriceLayout.setVisibility(View.GONE);
			 llStartPriceLayout.setVisibility(View.GONE);
			 ll_price.setVisibility(View.VISIBLE);
			 tvCurrency.setText(mRoundFlightData.currency);
			 tvPriceView.setText(mRoundFlightData.displayPrice);
			 tvCurrency.setText(mRoundFlightData.currency);
		 }
		// 去程票的信息显示
		else {
			// Separate fares: each leg's row shows that leg's class_currency and displayPrice, and
			// the single row is hidden.
			llRetrunPriceLayout.setVisibility(View.VISIBLE);
			llStartPriceLayout.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);
			tvStartCurrency.setText(startFlightData.class_currency);
			tvStartPrice.setText(startFlightData.displayPrice);
			// The seat count is shown only above 9, e.g. 12 gives "12 ticket", while 9 or fewer
			// hides the label.
			if(startFlightData.defaultStock>9){
				tvStartTikectNo.setText(startFlightData.defaultStock+" ticket");
				tvStartTikectNo.setVisibility(View.VISIBLE);
			}
			else {
				tvStartTikectNo.setVisibility(View.GONE);
			}
			// 返程票信息的显示
			tvRetrunCurrency.setText(returnFlightData.class_currency);
			tvRetrunPrice.setText(returnFlightData.displayPrice);
			if(returnFlightData.defaultStock>9){
				tvRetrunTikectNo.setText(returnFlightData.defaultStock+" ticket");
				tvRetrunTikectNo.setVisibility(View.VISIBLE);
			}
			else {
				tvRetrunTikectNo.setVisibility(View.GONE);
			}
		}
		tvDepartureDay.setText(mReqeust.mDepartWeek+"  "+mReqeust.mDepartDate);
		
		// 去程航班Item显示
		airelineNameView.setText(startFlightData.AirlineCompney+"   "+startFlightData.flightNumber);
		tvArrivalDateView.setText(startFlightData.arriveTime);
		// Direct duration is timeCost split at the colon, so "2:05" shows as "2H05M" with the
		// minutes kept as written; the connection branch replaces it.
		tvDurationView.setText(startFlightData.timeCost.split(":")[0]+"H"+startFlightData.timeCost.split(":")[1]+"M");
		tvDepartCityView.setText(startFlightData.departureAirPort);
		// A non-null stopFlightData is the second segment of a connecting trip. Both flight
		// numbers are shown, the arrival city and time come from the second segment, and the logo
		// follows the first segment's airline.
		if(startFlightData.stopFlightData!=null){
			airelineNameView.setText(startFlightData.AirlineCompney+"   "+startFlightData.flightNumber+" "+startFlightData.stopFlightData.flightNumber);
			// The name is trimmed before the lookup, so surrounding spaces still find a logo. With
			// no match the layout's default image stays.
			if(DemoApplication.airelineMap.containsKey(startFlightData.AirlineCompney.trim())){
				airlineLogoView.setImageResource(DemoApplication.airelineMap.get(startFlightData.AirlineCompney.trim()));	
			}
			tvDepartDateView.setText(startFlightData.departureTime);
			startStopView.setVisibility(View.VISIBLE);
			// A via airport counts as absent when it is null, the literal text "null" or blank.
			// The stop shown is where the second segment departs.
			if(startFlightData.viaAirport==null||startFlightData.viaAirport.equals("null")||startFlightData.viaAirport.trim().equals("")){
				startStopText.setText("STOP:"+startFlightData.stopFlightData.departureAirPort);
			}
			else {
				startStopText.setText("VIA:"+startFlightData.viaAirport+" STOP:"+startFlightData.stopFlightData.departureAirPort);
			}
			tvArrivalCityView.setText(startFlightData.stopFlightData.arriveAirPort);
			// 总时长 = 两段飞行时间 + 中转等待时间
			int d1hour = Integer.parseInt(startFlightData.timeCost.split(":")[0]);
			int d1min = Integer.parseInt(startFlightData.timeCost.split(":")[1]);
			int d2hour = Integer.parseInt(startFlightData.stopFlightData.timeCost.split(":")[0]);
			int d2min = Integer.parseInt(startFlightData.stopFlightData.timeCost.split(":")[1]);
			
			int a1hour = Integer.parseInt(startFlightData.arriveTime.split(":")[0]);
			int a1min = Integer.parseInt(startFlightData.arriveTime.split(":")[1]);
			int a2hour = Integer.parseInt(startFlightData.stopFlightData.departureTime.split(":")[0]);
			int a2min = Integer.parseInt(startFlightData.stopFlightData.departureTime.split(":")[1]);
			
			// Total is both flight times plus the layover, the connecting departure minus the
			// first arrival. Example: legs 2:30 and 1:40, arrive 10:15, depart 11:00 gives hours
			// 2+1+1=4, minutes 30+40+(0-15)=55, so 4H55M. Negative minutes borrow an hour, and a
			// connection before the arrival time is on the next day.
			int resulthour = d1hour+d2hour+(a2hour-a1hour);
			int resultmin = d1min+d2min+(a2min-a1min);
			// Equal times give a zero layover, not 24 hours. Example: arrive 23:30, connect 01:10,
			// segments 2:00 and 1:00 give hours 2+1+(1-23)+24 = 5 and minutes 0+0+(10-30) = -20,
			// borrowed below to 4H40M.
			if(a2hour*60+a2min<a1hour*60+a1min){
				resulthour=resulthour+24;
			}
			// With each minute value in 0 to 59 the sum is at least -59, so one borrow of 60 makes
			// it non-negative.
			if(resultmin<0){
				resultmin=resultmin+60;
				resulthour=resulthour-1;
			}
			int overDay =0;
			// Every full 60 minutes carries an hour, and the day rollover triggers only above 24
			// hours.
			if(resultmin>=60){
				// The sum can reach 177 minutes, three terms of at most 59, so up to two hours
				// carry; e.g. 130 minutes adds 2 hours and leaves 10.
				resulthour=resulthour+resultmin/60;
				resultmin=resultmin%60;
				// Only the remainder is shown with the "+1 Day" label, e.g. 26H10M displays as
				// 2H10M.
				if(resulthour>24){
					resulthour=resulthour%24;
					overDay=1;
					tv_start_over_day.setText("+"+overDay+" Day");
					tv_start_over_day.setVisibility(View.VISIBLE);
				}
			} else if (resulthour>24) {
				resulthour=resulthour%24;
				overDay=1;
				tv_start_over_day.setText("+"+overDay+" Day");
				tv_start_over_day.setVisibility(View.VISIBLE);
			}
			// Replaces the first segment's arrival time set earlier, since the trip ends when the
			// second segment lands.
			tvArrivalDateView.setText(startFlightData.stopFlightData.arriveTime);
			// Computed values are plain ints without zero padding, so 4 hours 5 minutes shows as
			// "4H5M", unlike the direct path.
			tvDurationView.setText(resulthour+"H"+resultmin+"M");
		}
		else {
			tvArrivalDateView.setText(startFlightData.arriveTime);
			airelineNameView.setText(startFlightData.AirlineCompney+"   "+startFlightData.flightNumber);
			tvArrivalCityView.setText(startFlightData.arriveAirPort);
			if(DemoApplication.airelineMap.containsKey(startFlightData.AirlineCompney.trim())){
				airlineLogoView.setImageResource(DemoApplication.airelineMap.get(startFlightData.AirlineCompney.trim()));	
			}
			tvDurationView.setText(startFlightData.timeCost.split(":")[0]+"H"+startFlightData.timeCost.split(":")[1]+"M");//航班飞行时间
			tvDepartDateView.setText(startFlightData.departureTime);
			startStopView.setVisibility(View.GONE);
			// With no via airport the stop text is left as the layout defines it. Only a via
			// airport writes "VIA:".
			if(startFlightData.viaAirport==null||startFlightData.viaAirport.equals("null")||startFlightData.viaAirport.trim().equals("")){
				
			}
			else {
				startStopText.setText("VIA:"+startFlightData.viaAirport);
			}
			
		}
		
		// 返回航班Itme显示
		if(returnFlightData.stopFlightData!=null){
			// Connecting return trip, built like the outbound one: both flight numbers, the second
			// segment's arrival, and a duration that includes the layover.
			returnairelineNameView.setText(returnFlightData.AirlineCompney+"   "+returnFlightData.flightNumber+" "+returnFlightData.stopFlightData.flightNumber);
			if(DemoApplication.airelineMap.containsKey(returnFlightData.AirlineCompney.trim())){
				returnairlineLogoView.setImageResource(DemoApplication.airelineMap.get(returnFlightData.AirlineCompney.trim()));
			}

			returntvDepartDateView.setText(returnFlightData.departureTime);
			returnStopView.setVisibility(View.VISIBLE);
			if(returnFlightData.viaAirport==null||returnFlightData.viaAirport.equals("null")||returnFlightData.viaAirport.trim().equals("")){
				returnStopText.setText("STOP:"+returnFlightData.stopFlightData.departureAirPort);
			}
			else {
				returnStopText.setText("VIA:"+returnFlightData.viaAirport+" STOP:"+returnFlightData.stopFlightData.departureAirPort);
			}
			returntvArrivalCityView.setText(returnFlightData.stopFlightData.arriveAirPort);
			// 总时长 = 两段飞行时间 + 中转等待时间
			int d1hour = Integer.parseInt(returnFlightData.timeCost.split(":")[0]);
			int d1min = Integer.parseInt(returnFlightData.timeCost.split(":")[1]);
			int d2hour = Integer.parseInt(returnFlightData.stopFlightData.timeCost.split(":")[0]);
			int d2min = Integer.parseInt(returnFlightData.stopFlightData.timeCost.split(":")[1]);
			
			int a1hour = Integer.parseInt(returnFlightData.arriveTime.split(":")[0]);
			int a1min = Integer.parseInt(returnFlightData.arriveTime.split(":")[1]);
			int a2hour = Integer.parseInt(returnFlightData.stopFlightData.departureTime.split(":")[0]);
			int a2min = Integer.parseInt(returnFlightData.stopFlightData.departureTime.split(":")[1]);
			
			int resulthour = d1hour+d2hour+(a2hour-a1hour);
			int resultmin = d1min+d2min+(a2min-a1min);
			if(a2hour*60+a2min<a1hour*60+a1min){
				resulthour=resulthour+24;
			}
			if(resultmin<0){
				resultmin=resultmin+60;
				resulthour=resulthour-1;
			}
			int overDay =0;
			if(resultmin>=60){
				resulthour=resulthour+resultmin/60;
				resultmin=resultmin%60;
				if(resulthour>24){
					resulthour=resulthour%24;
					overDay=1;
					tv_start_over_day.setText("+"+overDay+" Day");
					tv_start_over_day.setVisibility(View.VISIBLE);
				}
			} else if (resulthour>24) {
				resulthour=resulthour%24;
				overDay=1;
				tv_start_over_day.setText("+"+overDay+" Day");
				tv_start_over_day.setVisibility(View.VISIBLE);
			}
			returntvArrivalDateView.setText(returnFlightData.stopFlightData.arriveTime);
			returntvDurationView.setText(resulthour+"H"+resultmin+"M");
		}
		else {
			returntvArrivalDateView.setText(returnFlightData.arriveTime);
			returnairelineNameView.setText(returnFlightData.AirlineCompney+"   "+returnFlightData.flightNumber);
			returntvArrivalCityView.setText(returnFlightData.arriveAirPort);
			if(DemoApplication.airelineMap.containsKey(returnFlightData.AirlineCompney.trim())){
				returnairlineLogoView.setImageResource(DemoApplication.airelineMap.get(returnFlightData.AirlineCompney.trim()));
				
			}
			returntvDurationView.setText(returnFlightData.timeCost.split(":")[0]+"H"+returnFlightData.timeCost.split(":")[1]+"M");
			returntvDepartDateView.setText(returnFlightData.departureTime);
			returnStopView.setVisibility(View.GONE);
			
			if(returnFlightData.viaAirport==null||returnFlightData.viaAirport.equals("null")||returnFlightData.viaAirport.trim().equals("")){
				
			}
			else {
				returnStopText.setText("VIA:"+returnFlightData.viaAirport);
			}
			
		}
		// The return departure city always comes from the first segment, so it is set once here
		// for both branches.
		returntvDepartCityView.setText(returnFlightData.departureAirPort);
		// Each logo is looked up once more by the untrimmed name, unlike the trimmed lookups
		// above; a match sets the same image again.
		if(DemoApplication.airelineMap.containsKey(startFlightData.AirlineCompney)){
			
			airlineLogoView.setImageResource(DemoApplication.airelineMap.get(startFlightData.AirlineCompney));
		}
		// The return date line uses the request's arrival weekday and return date.
		returnDay.setText(mReqeust.mArrivalWeek+"  "+mReqeust.mReturnDate);
		
		
		if(DemoApplication.airelineMap.containsKey(returnFlightData.AirlineCompney)){
			returnairlineLogoView.setImageResource(DemoApplication.airelineMap.get(returnFlightData.AirlineCompney));
		}
		returntvDepartDateView.setText(returnFlightData.departureTime);
		
		
		
		 
		// Inflated without a parent, so the caller must attach it.
		return contentView;
	}
}
