/*
 * Builds the flight detail panel of an order screen: getFlightOrderDataView inflates the
 * order_flight_detail layout and fills it from one FlightData plus the search request. Both
 * airport codes are resolved through CityManager to get city names and fallback airport names. The
 * cabin label comes from getClassNames, and the airline icon is a resource id looked up in
 * DemoApplication.airelineMap by airline name. Each call returns a new view that is not attached
 * to any parent.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvivo.DemoApplication;
import com.talvivo.R;
import com.talvivo.manager.CityManager;

public class FlightOrderData {
	
	
	
	public static  View getFlightOrderDataView(Context mContext,FlightData mFlight,SearchRequestData request,boolean isReturn,boolean isStop)
	{
		View view = View.inflate(mContext, R.layout.order_flight_detail, null);
		
		
		TextView start_depatrue_city_code_textview = (TextView)view.findViewById(R.id.start_depatrue_city_code_textview);
		TextView start_depatrue_city_name_textview = (TextView)view.findViewById(R.id.start_depatrue_city_name_textview);
		TextView start_arrival_city_code_textview = (TextView)view.findViewById(R.id.start_arrival_city_code_textview);
		TextView start_arrival_city_name_textview = (TextView)view.findViewById(R.id.start_arrival_city_name_textview);
		TextView start_departure_date_textview = (TextView)view.findViewById(R.id.start_departure_date_textview);
		
		TextView order_depart_start_time = (TextView)view.findViewById(R.id.order_depart_start_time);
		TextView order_depart_city_code_start_view = (TextView)view.findViewById(R.id.order_depart_city_code_start_view);
		TextView order_depart_city_name_start_view = (TextView)view.findViewById(R.id.order_depart_city_name_start_view);
		TextView order_arrival_start_time = (TextView)view.findViewById(R.id.order_arrival_start_time);
		TextView order_arrival_city_code_start_view = (TextView)view.findViewById(R.id.order_arrival_city_code_start_view);
		TextView order_arrival_city_name_start_view = (TextView)view.findViewById(R.id.order_arrival_city_name_start_view);
		TextView time_cost_start_view = (TextView)view.findViewById(R.id.time_cost_start_view);
		TextView start_airlines_name = (TextView)view.findViewById(R.id.start_airlines_name);
		
		TextView order_start_flight_number = (TextView)view.findViewById(R.id.order_start_flight_number);
		TextView start_flight_type = (TextView)view.findViewById(R.id.start_flight_type);
		TextView start_flight_class_type = (TextView)view.findViewById(R.id.start_flight_class_type);

		
		start_depatrue_city_code_textview.setText(mFlight.departureAirPort);
		start_arrival_city_code_textview.setText(mFlight.arriveAirPort);
		// The return leg shows the request's request_arriva_date as its travel date; any other leg
		// shows request_depart_date.
		if(isReturn)
			start_departure_date_textview.setText(request.request_arriva_date);
		else
			start_departure_date_textview.setText(request.request_depart_date);
		order_depart_start_time.setText(mFlight.departureTime);
		order_arrival_start_time.setText(mFlight.arriveTime);
		
		order_depart_city_code_start_view.setText(mFlight.departureAirPort);
		order_arrival_city_code_start_view.setText(mFlight.arriveAirPort);

		time_cost_start_view.setText(mFlight.timeCost);
		start_airlines_name.setText(mFlight.AirlineCompney);
		
		// Only the first match for each port code is used, so both codes must resolve to at least
		// one AirportData for get(0) to succeed.
		AirportData departureAirPort = CityManager.getInstance().getSearchResultByPortCode(mFlight.departureAirPort, true).get(0);

		AirportData arriveAirPort = CityManager.getInstance().getSearchResultByPortCode(mFlight.arriveAirPort, true).get(0);

		
		// The airline name must be a key in DemoApplication.airelineMap, whose Integer value is
		// the drawable resource drawn left of the airline name; a missing key leaves intValue()
		// called on null, which throws NullPointerException.
		start_airlines_name.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
    		  	    .getDrawable(DemoApplication.airelineMap.get(mFlight.AirlineCompney).intValue()), null, null, null);

		

		start_depatrue_city_name_textview.setText(departureAirPort.cityName);
		start_arrival_city_name_textview.setText(arriveAirPort.cityName);
		
		
		order_start_flight_number.setText(mFlight.flightNumber);
		start_flight_type.setText("");

		
		start_flight_class_type.setText(getClassNames(mFlight.class_type_index));

		// A non-empty airport name carried on the flight wins; otherwise the portName of the
		// CityManager record is shown. The arrival side below follows the same rule.
		if(mFlight.departureAirportName!=null && !mFlight.departureAirportName.equals(""))
			order_depart_city_name_start_view.setText(mFlight.departureAirportName);
		else
			order_depart_city_name_start_view.setText(departureAirPort.portName);


		if(mFlight.arrivalAirportName!=null && !mFlight.arrivalAirportName.equals(""))
			order_arrival_city_name_start_view.setText(mFlight.arrivalAirportName);
		else
			order_arrival_city_name_start_view.setText(arriveAirPort.portName);
		
		return view;
		
		
		
	}
	
	
    /**
     * Maps a cabin index to its label: 1 gives Economy, 2 Business and 3 First, and every other
     * value, such as 0 or 4, falls back to Economy, so the result is never null.
     */
    public static String getClassNames(int class_type_index)
    {
    	String className;

    	switch(class_type_index)
    	{
    	
    	
    	case 1:
    		className = "Economy";
    		break;
    		
    	case 2:
    		className = "Business"; 
    		break;
    	case 3:
    		className = "First";
    		break;
    		default:
    			className = "Economy"; 
    			
    			
    	}
    	
		return className;   	
    	
    	
    }

}
