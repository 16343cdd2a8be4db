/*
 * Models one flight option: outbound fields, an optional connecting leg, stock, price and
 * currency, and return-fare fields. fromJSON fills it from a server object, either a return-trip
 * shape under "returnData" or a flat outbound shape, recursing into "stop_route" for the
 * connecting leg. getView builds a list row from it and, as a side effect, rewrites displayPrice
 * with the price converted to the application's selected currency. toJson writes a subset of the
 * fields back, so a round trip through fromJSON loses stock, the class list and the cabin index.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.DemoApplication;
import com.talvivo.R;
import com.talvivo.util.ConfigEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightData {

	/**
	 * 从API获取的航班价格
	 */
	public String price = "";
	/**
	 * Copied from price by fromJSON and replaced with the converted amount by getView, which shows
	 * this value rather than price.
	 */
	public String displayPrice = "";

	/**
	 * 航班的Id 即route_id
	 */
	public int flightId;
	/**
	 * 航班号
	 */
	public String flightNumber;
	/**
	 * 到达时间 api
	 */
	public String arriveTime;
	/**
	 * 出发时间 api
	 */
	public String departureTime;
	/**
	 * 到达地机场 api
	 */
	public String arriveAirPort;
	/**
	 * 出发地机场 api
	 */
	public String departureAirPort;
	/**
	 * 航程时间
	 */
	public String timeCost;
	/**
	 * 航空公司名称 api
	 */
	public String AirlineCompney;
	public String price_mmk;
	/**
	 * Zero unless the JSON carries "price_id".
	 */
	public int price_id = 0;

	/**
	 * 0:已满售
	 * 1到8 代表 当前Stock有多少
	 * 其他情况，Stock默认为9，代表Stock还未获取
	 */
	public int defaultStock = 9;

	/**
	 * 货币单位（默认美元）
	 */
	public String class_currency = "USD";
	/**
	 * 跨天数
	 */
	public String delayDay = "0";

	/**
	 * Stays null unless the JSON carries "class_type_list".
	 */
	public List<FlightClassType> classTypeList;

	/**
	 * 中途停留的信息--
	 */
	public FlightData stopFlightData = null;
	/**
	 * Treated as absent when null, blank or the literal text "null", in both toJson and getView.
	 */
	public String viaAirport;

	/**
	 * 返程机票 价格
	 */
	public int reurn_price_id = 0;
	/**
	 * This field and return_currency are only filled by the "returnData" branch of fromJSON.
	 */
	public String return_price = "";
	public String return_currency = "";
	/**
	 * class type index
	 */
	public int class_type_index = -1;

	/**
	 * Written to JSON only when positive; fromJSON never sets it.
	 */
	public int return_fairs = 0;

	/**
	 * Both airport names are written only when non-empty and read only when their keys are
	 * present.
	 */
	public String departureAirportName = "";
	public String arrivalAirportName = "";

	public static JSONObject toJson(FlightData data)
	{
		// Any put failure yields null; a null data argument is not caught and throws.
		JSONObject json;
		try
		{
			json = new JSONObject();
			json.put("route_id", data.flightId);
			json.put("flight_number", data.flightNumber);
			json.put("arrival_time", data.arriveTime);
			json.put("departure_time", data.departureTime);
			json.put("price", data.price);
			json.put("time_cost", data.timeCost);
			json.put("airlines_name", data.AirlineCompney);
			json.put("arrival_airport", data.arriveAirPort);
			json.put("departure_airport", data.departureAirPort);
			json.put("price_id", data.price_id);
			json.put("class_currency", data.class_currency);
			json.put("delayDay", data.delayDay);
			if (data.stopFlightData != null) {
				// The connecting leg is nested recursively under "stop_route", so a chain of legs
				// becomes nested objects.
				json.put("stop_route", toJson(data.stopFlightData));
			}
			if (data.viaAirport != null
					&& !data.viaAirport.equals("null")
					&& !data.viaAirport.trim().equals("")) {
				json.put("via_airport", data.viaAirport);
			}
			if (data.return_fairs > 0) {
				json.put("return_fairs", data.return_fairs);
			}
			if (data.departureAirportName != null && !data.departureAirportName.equals("")) {
				json.put("departure_airport_name", data.departureAirportName);
			}
			if (data.arrivalAirportName != null && !data.arrivalAirportName.equals("")) {
				json.put("arrival_airport_name", data.arrivalAirportName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 根据jsonObject
	 * 
	 * @param flightInfo
	 */
	public static FlightData fromJSON(JSONObject flightInfo)
	{

		try
		{
			// Returns null if a required key is missing; a failure in the nested stop leg only
			// leaves stopFlightData null, because the recursive call catches its own exception.
			FlightData data = new FlightData();
            // In the return shape, route and times come from the nested object, while names,
            // price, currency and fare id come from the outer object.
            if(flightInfo.has("returnData")){
                JSONObject returnData=flightInfo.getJSONObject("returnData");
                data.flightId=returnData.getInt("route_id");
                data.flightNumber=returnData.getString("flight_number");
                data.arriveTime=returnData.getString("arrival_time");
                data.departureTime=returnData.getString("departure_time");
                data.arriveAirPort=returnData.getString("arrival_airport");
                data.departureAirPort=returnData.getString("departure_airport");
                if(returnData.has("price")){
                    data.price=flightInfo.getString("price");
                }

                if(flightInfo.has("departure_airport_name")){
                    data.departureAirportName=flightInfo.getString("departure_airport_name");
                }

                if(flightInfo.has("arrival_airport_name")){
                    data.arrivalAirportName=flightInfo.getString("arrival_airport_name");
                }

                // currency, price and fairs_id are required here; displayPrice is not set in this
                // branch and stays empty.
                data.return_currency=flightInfo.getString("currency");
                data.return_price=flightInfo.getString("price");
                data.reurn_price_id=flightInfo.getInt("fairs_id");

            }else{


			   /*
				 * 航线,航班号,出发时间,到达时间,出发机场,到达机场
				 */
                data.flightId = flightInfo.getInt("route_id");
                // The route, number, times, both airports, time_cost and airlines_name are
                // required in this branch; the rest fall back to defaults.
                data.flightNumber = flightInfo.getString("flight_number");
                data.arriveTime = flightInfo.getString("arrival_time");
                data.departureTime = flightInfo.getString("departure_time");
                data.arriveAirPort = flightInfo.getString("arrival_airport");
                data.departureAirPort = flightInfo
                        .getString("departure_airport");
                if(flightInfo.has("departure_airport_name")){
                    data.departureAirportName=flightInfo.getString("departure_airport_name");
                }

                if(flightInfo.has("arrival_airport_name")){
                    data.arrivalAirportName=flightInfo.getString("arrival_airport_name");
                }
                if (flightInfo.has("price")) {
                    data.price = flightInfo.getString("price");
                }
                if (flightInfo.has("class_currency")) {
                    data.class_currency = flightInfo
                            .getString("class_currency");
                }
                // Must come after the optional price read so the display copy matches; without a
                // "price" key both stay empty.
                data.displayPrice=data.price;
                data.timeCost = flightInfo.getString("time_cost");
                data.AirlineCompney = flightInfo
                        .getString("airlines_name");
                if (flightInfo.has("price_id")) {
                    data.price_id = flightInfo.getInt("price_id");
                }

                if (flightInfo.has("delayDay")) {
                    data.delayDay = flightInfo.getString("delayDay");
                }

                if (flightInfo.has("stock")) {
                    try {
                        // Read as a string and parsed, so "5" gives 5, while non-numeric text such
                        // as "n/a" becomes 0 and the row shows as sold out; without the key it
                        // stays 9.
                        data.defaultStock = Integer.parseInt(flightInfo
                                .getString("stock"));
                    } catch (NumberFormatException e) {
                        data.defaultStock = 0;
                    }
                }

                if (flightInfo.has("via_airport")){
                    data.viaAirport = flightInfo
                            .getString("via_airport");
                }

                //验证是否存在转机的信息
                if (flightInfo.has("stop_route")) {
                    // Same parser applied to the connecting leg, so that leg may itself carry a
                    // further stop.
                    data.stopFlightData = fromJSON(flightInfo.getJSONObject("stop_route"));
                }

                if(flightInfo.has("economy_business_first")){
                    data.class_type_index=flightInfo.getInt("economy_business_first");
                }

                if (flightInfo.has("class_type_list")) {
                    data.classTypeList = new ArrayList<FlightClassType>();
                    JSONArray classes = flightInfo.getJSONArray("class_type_list");
                    for (int i = 0; i < classes.length(); i++) {
                        // Each entry goes through FlightClassType.formJSON, which swallows its own
                        // errors, so a bad entry becomes a partly filled class rather than failing
                        // the flight.
                        data.classTypeList.add(FlightClassType.formJSON(classes.getJSONObject(i)));
                    }
                }

            }

			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取View
	 * @param mContext
	 * @param mdata
	 * @param departCity  出发地的名字
	 * @param arrivalCity 目的地的名字
	 * @return
	 */
	public static View getView(Context mContext,FlightData mdata,String departCity,String arrivalCity) {
		// Inflates a new row per call, so every visibility not set below keeps the layout default.
		View contentView = View.inflate(mContext, R.layout.item_flight, null);
		TextView airelineNameView = (TextView) contentView
				.findViewById(R.id.textView_aireline_name);
		ImageView airlineLogoView = (ImageView) contentView
				.findViewById(R.id.imageView_airline_logo);
		TextView tvDepartCityView = (TextView) contentView
				.findViewById(R.id.tv_depart_city);
		TextView tvArrivalCityView = (TextView) contentView
				.findViewById(R.id.tv_arrival_city);
		TextView tvDepartDateView = (TextView) contentView
				.findViewById(R.id.tv_depart_date);
		TextView tvArrivalDateView = (TextView) contentView
				.findViewById(R.id.tv_arrival_date);
		TextView tv_over_day = (TextView) contentView.findViewById(R.id.tv_over_day);
		TextView tvDurationView = (TextView) contentView
				.findViewById(R.id.tv_duration);
		TextView tvPriceView = (TextView) contentView
				.findViewById(R.id.tv_price);
		TextView tvCurrency = (TextView) contentView.findViewById(R.id.tv_currency);
		TextView stock=(TextView)contentView.findViewById(R.id.stock);

		TextView viaAirportView = (TextView) contentView
				.findViewById(R.id.stop_text_airlines_id);
		ImageView stopView=(ImageView) contentView.findViewById(R.id.stop_view);

	
		// With currency support on, the price is converted to the application's selected currency;
		// otherwise the flight's own currency and raw price are shown.
		if(ConfigEx.isSupportCurrency){
			// Needs a slash at index 2 or later, e.g. "AAA/BBB", whose second segment "BBB"
			// becomes the target code.
			if(DemoApplication.defualtCurrency.currency_name.indexOf("/")>1){
				String currency_name=DemoApplication.defualtCurrency.currency_name.split("/")[1];
				// No conversion when the target and the flight currency are both USD.
				if(currency_name.equals(mdata.class_currency)  && currency_name.equals("USD")){
					tvCurrency.setText(mdata.class_currency);
					mdata.displayPrice=mdata.price;
				}else{
					tvCurrency.setText(DemoApplication.defualtCurrency.currency_name.split("/")[1]);
					// The selected currency's price string is the conversion rate and must parse
					// as a float.
					float currency_price = Float.parseFloat(DemoApplication.defualtCurrency.price);
					float currency_total_price=0;
					if(ConfigEx.defaultCurrency.equals(mdata.class_currency)){
						// Prices in defaultCurrency are first divided by its rate and then
						// multiplied by the selected rate; e.g. 100 with a divisor of 2 and a rate
						// of 3 gives 150.
						currency_total_price = (Float.parseFloat(mdata.price)/ConfigEx.defaultCurrencyPrice) * currency_price;
					}else{
						// Any other source currency is multiplied directly, e.g. 100 at a rate of
						// 3 gives 300.
						currency_total_price = Float.parseFloat(mdata.price)*currency_price;
					}


					// Cuts the float's text at the dot when it sits at index 2 or later, so
					// "150.0" becomes "150", but "5.5" or "1.5E7", with the dot at index 1, are
					// kept as they are.
					if((currency_total_price+"").indexOf(".")>1){
						mdata.displayPrice=(currency_total_price+"").substring(0, (currency_total_price+"").indexOf("."));
					}else{
						mdata.displayPrice=currency_total_price+"";
					}

				}
			}else {
				// Names without a usable slash show in full, and displayPrice keeps its existing
				// value.
				tvCurrency.setText(DemoApplication.defualtCurrency.currency_name);
			}
		}else{
			tvCurrency.setText(mdata.class_currency);
			mdata.displayPrice=mdata.price;
		}


		// Stock below 9 means a count is known: 0 disables the row and hides price and currency, 1
		// to 8 shows e.g. "3 ticket"; 9 or more hides the stock label.
		if (mdata.defaultStock < 9) {
			if (mdata.defaultStock == 0) {
				stock.setText("no ticket");
				tvCurrency.setVisibility(View.GONE);
				contentView.setClickable(false);
				contentView.setEnabled(false);
				tvPriceView.setVisibility(View.GONE);
			} else{
				contentView.setClickable(true);
				contentView.setEnabled(true);
				stock.setText(mdata.defaultStock+" ticket");
				tvPriceView.setText(mdata.displayPrice);
				tvPriceView.setVisibility(View.VISIBLE);
				tvCurrency.setVisibility(View.VISIBLE);
			}
			stock.setVisibility(View.VISIBLE);
		} else {
			tvCurrency.setVisibility(View.VISIBLE);
			stock.setVisibility(View.GONE);
		}
		// Any value other than "0" shows the same "+1 Day" text, e.g. "2" also shows "+1 Day".
		if (!mdata.delayDay.equals("0")) {
			tv_over_day.setText("+1 Day");
			tv_over_day.setVisibility(View.VISIBLE);
		}
		// Set again after the stock block, so sold-out rows also get the text while it stays
		// hidden.
		tvPriceView.setText(mdata.displayPrice);
		tvDepartCityView.setText(mdata.departureAirPort);

		// 这里判断当前的航班 是不是存在着转机的信息
		if (mdata.stopFlightData != null)
		{
			// A connecting flight shows both flight numbers, the first leg's departure and the
			// stop leg's arrival city and time.
			airelineNameView
					.setText(mdata.AirlineCompney + "   " + mdata.flightNumber
							+ " " + mdata.stopFlightData.flightNumber);

			// Airlines missing from the logo map keep the layout's default image.
			if (DemoApplication.airelineMap.containsKey(mdata.AirlineCompney.trim()))
			{
				airlineLogoView
						.setImageResource(DemoApplication.airelineMap.get(mdata.AirlineCompney
								.trim()));
			}
			
			tvDepartDateView.setText(mdata.departureTime);
			
			
			stopView.setVisibility(View.VISIBLE);
			
			// The via airport is prefixed to the stop airport only when present.
			if (mdata.viaAirport != null
					&& !mdata.viaAirport.equals("null")
					&& !mdata.viaAirport.trim().equals("")){
				viaAirportView.setText("VIA:"
						+ mdata.viaAirport + " STOP:"
						+ mdata.stopFlightData.departureAirPort);
			}else
			{
				viaAirportView.setText("STOP:"
						+ mdata.stopFlightData.departureAirPort);
			}

			tvArrivalCityView.setText(mdata.stopFlightData.arriveAirPort);
			String thistimeCost = mdata.timeCost;
			// timeCost must contain a colon or index 1 throws; "02:35" is shown as "02H35M", taken
			// from the first leg's duration only.
			String hoursF = thistimeCost.split(":")[0];
			String minutesF = thistimeCost.split(":")[1];
			tvArrivalDateView.setText(mdata.stopFlightData.arriveTime);
			tvDurationView.setText(hoursF + "H" + minutesF + "M");
		}
		else
		{
			tvArrivalDateView.setText(mdata.arriveTime);
			// A direct flight shows its own arrival city and time.
			airelineNameView.setText(mdata.AirlineCompney + "   " + mdata.flightNumber);

			tvArrivalCityView.setText(mdata.arriveAirPort);
			if (DemoApplication.airelineMap.containsKey(mdata.AirlineCompney.trim()))
			{
				airlineLogoView
						.setImageResource(DemoApplication.airelineMap.get(mdata.AirlineCompney
								.trim()));
			}


			String thistimeCost = (mdata.timeCost);

			String hoursF = thistimeCost.split(":")[0];
			String minutesF = thistimeCost.split(":")[1];
			tvDurationView.setText(hoursF + "H" + minutesF + "M");
			tvDepartDateView.setText(mdata.departureTime);
	
			stopView.setVisibility(View.GONE);
			
			// Without a via airport the via label keeps its layout default text.
			if (mdata.viaAirport != null
					&& !mdata.viaAirport.equals("null")
					&& !mdata.viaAirport.trim().equals("")){
				viaAirportView.setText("VIA:"
						+ mdata.viaAirport);
			}
		}
		
		return contentView;
	}

}
