/*
 * Plain mutable holder for an airport's code and name and its city and country, each defaulting to
 * an empty string.
 */
package com.talvivo.data;

public class AirportData {
	public  String portCode="";
	public  String portName="";
	
	public  String cityId="";
	public  String cityName="";
	public  String countryName="";
	
}
