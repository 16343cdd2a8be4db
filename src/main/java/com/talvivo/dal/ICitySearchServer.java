package com.talvivo.dal;

import com.talvivo.data.AirportData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择出发地、目的地、搜索等服务类
 *
 */

public interface ICitySearchServer {
	
	//根据城市名得到其所有机场列表
	public List<AirportData> getAirportsinCity(String cityName);

	//得到所有热门城市的信息列表
	public List<AirportData> getHotCities();
	
	
	//得到所有最近搜索的城市列表
	public List<AirportData> getLastSearchCities();
	
	//根据字符串进行搜索，返回相应的城市/机场信息列表
	public ArrayList<AirportData> getSearchResult(String str);
	
	 
	/**
	 * Lists airports near the device.
	 */
	public   ArrayList<AirportData> getNearbyPort();
	
}
