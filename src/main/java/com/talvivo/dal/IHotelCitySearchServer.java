/*
 * Declares the hotel-side lookup contract. It returns city records for hot, recent, searched and
 * nearby results, while the by-city-name lookup still returns airports.
 */
package com.talvivo.dal;

import com.talvivo.data.AirportData;
import com.talvivo.data.CityData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择出发地、目的地、搜索等服务类
 *
 */

public interface IHotelCitySearchServer {
	
	//根据城市名得到其所有机场列表
	public List<AirportData> getAirportsinCity(String cityName);

	//得到所有热门城市的信息列表
	public List<CityData> getHotCities();
	
	
	//得到所有最近搜索的城市列表
	public List<CityData> getLastSearchCities();
	
	//根据字符串进行搜索，返回相应的城市/机场信息列表
	public ArrayList<CityData> getSearchResult(String str);
	
	public ArrayList<CityData> getNearbyPort();
	
}
