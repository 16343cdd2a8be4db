/*
 * Runs a search through SearchAndReturnData and turns each pipe-delimited result line into a
 * FlightData. An optional thirteenth field carries the seat classes of that flight. When the
 * search gives no result, a single placeholder FlightData is returned instead.
 */
package com.talvivo.server;

import com.talvivo.data.FlightClassType;
import com.talvivo.data.FlightData;
import com.talvivo.util.SearchAndReturnData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlightServer {
	public List<FlightData> search(String url,Map<String,String> params,String method){
		SearchAndReturnData data = new SearchAndReturnData();
		SearchAndReturnData.ResultData result = data.search(url,params,method);
		List<FlightData> mFlightsList = new ArrayList<FlightData>();		
		if(result!=null){
			for(String s:result.resultListText){
				// split takes a regex, so the pipe must be escaped; fields 0 to 11 are required,
				// and a missing one throws ArrayIndexOutOfBoundsException.
				String textArray[] = s.split("\\|");
				FlightData mFlightData = new FlightData();
				mFlightData.flightId = Integer.parseInt(textArray[0]);
				mFlightData.flightNumber = textArray[1];
				mFlightData.departureTime = textArray[2];
				mFlightData.arriveTime = textArray[3];
				mFlightData.timeCost = textArray[4];
				mFlightData.price = textArray[5];
				mFlightData.displayPrice = mFlightData.price;
				mFlightData.AirlineCompney = textArray[6];
				mFlightData.departureAirPort = textArray[7];
				mFlightData.arriveAirPort = textArray[8];
				mFlightData.defaultStock = Integer.parseInt(textArray[9]);
				mFlightData.class_currency = textArray[10];
				mFlightData.delayDay = textArray[11];
				// Class data exists only when a thirteenth field is present.
				if(textArray.length>12){
					List<FlightClassType> classTypeList = new ArrayList<FlightClassType>();
					// Classes are separated by ';' and their fields by ','. Note that index 1 is
					// the price and index 2 is isLocal; for example "Y,1200,1,55,9" gives name Y,
					// price 1200, isLocal 1, priceId 55, stock 9.
					String classType[] = textArray[12].split(";");
					for(String priceString:classType){
						FlightClassType clas = new FlightClassType();
						String priceArray[] = priceString.split(",");
						clas.flightClassName = priceArray[0];
						clas.isLocal = Integer.parseInt(priceArray[2]);
						clas.classPrice = Integer.parseInt(priceArray[1]);
						clas.priceId = Integer.parseInt(priceArray[3]);
						clas.currentStock = Integer.parseInt(priceArray[4]);
						classTypeList.add(clas);
					}
					mFlightData.classTypeList = classTypeList;
				}
				mFlightsList.add(mFlightData);
			}
		}else{
			// The placeholder's flightId holds the searcher's count, and count is then reset to 0.
			FlightData mFlightData = new FlightData();
			mFlightData.flightId = data.count;
			mFlightsList.add(mFlightData);
			data.count = 0;
		}
		return mFlightsList;
	}
}
