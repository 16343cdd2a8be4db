/*
 * Declares what a city search screen's mediator supplies: AirportData lists for typed text and for
 * last-searched, host and nearby cities, plus calls to build views and refresh the list.
 */
package com.talvivo.mediator;

import com.talvivo.data.AirportData;

import java.util.ArrayList;

public interface ICitySearchActivityMediator {
	ArrayList<AirportData> getSearchResult(String currentText);
	void realtimeSearch(String string);
	void addSearchView();
	void addCityList();
    ArrayList<AirportData> getLastSearchCities();
    ArrayList<AirportData> getHostCities();
    ArrayList<AirportData> getNearbyPort();
    void updateList();
}
