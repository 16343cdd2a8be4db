/*
 * Plain data holder for one flight segment's airports, times, airline, price and cabin class list,
 * read and written directly through public fields.
 */
package com.talvivo.data;

import java.util.List;

public class FlightStopData {
	
	
	
	public String departureAirPort;
	public String arriveAirPort;
	public String departureTime;
	public String arriveTime;
	public String timeCost;
	public String flightNumber;
	public String AirlineCompney;
	public int flightId ;
	
	
	
	public List<FlightClassType> classTypeList;
  
    public String delayDay;
    
    public int price_id;
    
    public String price;
    public String price_mmk;
    
    public String displayPrice;
    
    public int defaultStock = 9;
    public String class_currency = "USD";
    
    
    /**
     * delayDay starts as "0", alongside defaultStock 9 and class_currency USD from their
     * initializers.
     */
    public FlightStopData()
    {
    	
    	delayDay = "0";
    	
    }
	

}
