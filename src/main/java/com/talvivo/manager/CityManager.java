package com.talvivo.manager;

import android.content.Context;
import android.util.Log;

import com.talvivo.DemoApplication;
import com.talvivo.data.AirportData;
import com.talvivo.data.CityData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The airports the app knows, loaded once from assets/airports.csv: one airport a line as
 * "code,airport name,city,country"; blank lines and lines starting with # are skipped.
 */
public class CityManager {
	public static final String AIRPORT_FILE = "airports.csv";

	private static CityManager instance;

	private List<AirportData> mAirports = new ArrayList<AirportData>();
	private boolean isLoaded = false;

	private CityManager() {
	}

	/**
	 * Loads the airports on the first call that finds the application context set.
	 */
	public static synchronized CityManager getInstance() {
		if (instance == null) {
			instance = new CityManager();
		}
		if (!instance.isLoaded && DemoApplication.applicationContext != null) {
			instance.load(DemoApplication.applicationContext);
		}
		return instance;
	}

	private void load(Context context) {
		List<AirportData> airports = new ArrayList<AirportData>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(AIRPORT_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(",");
				if (parts.length < 4) {
					continue;
				}
				AirportData airport = new AirportData();
				airport.portCode = parts[0].trim();
				airport.portName = parts[1].trim();
				airport.cityName = parts[2].trim();
				airport.countryName = parts[3].trim();
				airports.add(airport);
			}
			mAirports = airports;
			isLoaded = true;
		} catch (Exception e) {
			Log.e("CityManager", "cannot read " + AIRPORT_FILE, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Every airport, in the order of the data file.
	 */
	public ArrayList<AirportData> getAllAirports() {
		return new ArrayList<AirportData>(mAirports);
	}

	/**
	 * Airports matching text, ignoring case, those whose code matches first. With isExact the code,
	 * city or airport name must equal text; otherwise the code must start with it or the city,
	 * airport name or country contain it, and an empty text matches every airport.
	 */
	public ArrayList<AirportData> getSearchResult(String text, boolean isExact) {
		ArrayList<AirportData> result = new ArrayList<AirportData>();
		if (text == null) {
			return result;
		}
		String key = text.trim().toLowerCase(Locale.US);
		for (AirportData airport : mAirports) {
			String code = airport.portCode.toLowerCase(Locale.US);
			if (isExact ? code.equals(key) : code.startsWith(key)) {
				result.add(airport);
			}
		}
		for (AirportData airport : mAirports) {
			if (result.contains(airport)) {
				continue;
			}
			String city = airport.cityName.toLowerCase(Locale.US);
			String name = airport.portName.toLowerCase(Locale.US);
			if (isExact) {
				if (city.equals(key) || name.equals(key)) {
					result.add(airport);
				}
			} else if (city.contains(key) || name.contains(key)
					|| airport.countryName.toLowerCase(Locale.US).contains(key)) {
				result.add(airport);
			}
		}
		return result;
	}

	/**
	 * Airports whose code equals code (isExact) or starts with it, ignoring case.
	 */
	public ArrayList<AirportData> getSearchResultByPortCode(String code, boolean isExact) {
		ArrayList<AirportData> result = new ArrayList<AirportData>();
		if (code == null) {
			return result;
		}
		String key = code.trim().toUpperCase(Locale.US);
		for (AirportData airport : mAirports) {
			String portCode = airport.portCode.toUpperCase(Locale.US);
			if (isExact ? portCode.equals(key) : portCode.startsWith(key)) {
				result.add(airport);
			}
		}
		return result;
	}

	/**
	 * The cities of the airports, each once, in the order of the data file.
	 */
	public ArrayList<CityData> getHotelCities() {
		ArrayList<CityData> cities = new ArrayList<CityData>();
		List<String> names = new ArrayList<String>();
		for (AirportData airport : mAirports) {
			if (!names.contains(airport.cityName)) {
				names.add(airport.cityName);
				CityData city = new CityData();
				city.cityName = airport.cityName;
				city.countryName = airport.countryName;
				cities.add(city);
			}
		}
		return cities;
	}
}
