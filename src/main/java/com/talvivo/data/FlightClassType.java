/*
 * Holds one cabin class offer and maps it to and from a JSON object. Both methods use the same
 * keys, so a class written by toJSON reads back with formJSON.
 */
package com.talvivo.data;

import org.json.JSONObject;

public class FlightClassType {
	
	
	//航班舱位类型
	public  int isLocal=0;
	//舱位名字
	public  String  flightClassName;
	//舱位对应的价格
	public  int		classPrice;
	//货币
	public  String 	classCurrency;
	public int priceId=0;
	public int currentStock=0;
	
	public static FlightClassType formJSON(JSONObject jsonObject)
	{
		FlightClassType flightClassType=new FlightClassType();
		
		// Keys are read in order and errors are swallowed; a missing key leaves that field and all
		// later ones at their defaults (null strings, zero numbers).
		try
		{

			flightClassType.flightClassName=jsonObject.getString("class_type_name");
			flightClassType.isLocal=jsonObject.getInt("isLocal");
			flightClassType.classPrice=jsonObject.getInt("classPrice");
			flightClassType.priceId=jsonObject.getInt("priceId");
			// The JSON key "stock" fills currentStock.
			flightClassType.currentStock=jsonObject.getInt("stock");
			flightClassType.classCurrency=jsonObject.getString("classCurrency");
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
			
		return flightClassType;
	}
	
	public static JSONObject toJSON(FlightClassType flightClassType)
	{	JSONObject jsonobject=new JSONObject();
		try
		{
			jsonobject.put("classPrice", flightClassType.classPrice);
			jsonobject.put("isLocal", flightClassType.isLocal);
			jsonobject.put("class_type_name", flightClassType.flightClassName);
			jsonobject.put("priceId", flightClassType.priceId);
			jsonobject.put("stock", flightClassType.currentStock);
			jsonobject.put("classCurrency", flightClassType.classCurrency);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonobject;
	}
	
}
