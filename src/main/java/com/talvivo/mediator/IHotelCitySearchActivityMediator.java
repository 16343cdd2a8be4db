/*
 * Has the same shape as the airport search contract but returns CityData: results for typed text
 * and last-searched, host and nearby lists, plus calls to add views and refresh the list.
 */
package com.talvivo.mediator;

import com.talvivo.data.CityData;

import java.util.ArrayList;

public interface IHotelCitySearchActivityMediator {
	ArrayList<CityData> getSearchResult(String currentText);
	void realtimeSearch(String string);
	void addSearchView();
	void addCityList();
	public ArrayList<CityData> getLastSearchCities();
	public ArrayList<CityData> getHostCities();
	public ArrayList<CityData> getNearbyPort();
	public void updateList();
}
