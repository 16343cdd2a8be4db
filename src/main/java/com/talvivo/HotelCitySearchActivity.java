/*
 * Lists hotel cities grouped under their country in a searchable list with sticky headers and
 * returns the tapped city to the caller. getCityRows orders the rows before the adapter receives
 * them, and the result set at the start of onCreate stays in place until a pick replaces it.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvivo.adapter.IndexedSearchAdapter;
import com.talvivo.data.CityData;
import com.talvivo.manager.CityManager;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/***
 * 饭店城市选择界面
 * 
 * The hotel cities of CityManager under their countries. A pick returns the CityData as JSON
 * in the "city" extra; leaving without a pick returns "city" as "".
 */
public class HotelCitySearchActivity extends Activity {
	IndexedSearchAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_city);
		// Set before anything else, so finishing through the back icon or system back without a
		// pick returns this cancel result.
		setResult(RESULT_CANCELED, new Intent().putExtra("city", ""));

		CommonTitleBar titleBar = new CommonTitleBar(this);
		titleBar.setTitleView(R.string.city_name);
		titleBar.setBackIconListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.view_content)).addView(titleBar, 0);

		mAdapter = new IndexedSearchAdapter(this, getCityRows(), R.layout.view_city_item);
		StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.slv_results);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityData city = (CityData) mAdapter.getItem(position);
				setResult(RESULT_OK, new Intent().putExtra("city", CityData.toJSON(city).toString()));
				finish();
			}
		});

		mAdapter.bindSearch((EditText) findViewById(R.id.et_keyword), findViewById(R.id.iv_clear));
	}

	/**
	 * One row per city, under its country; countries and cities in the order of CityManager.
	 */
	private List<IndexedSearchAdapter.Row> getCityRows() {
		List<CityData> cities = CityManager.getInstance().getHotelCities();
		// Countries are listed in order of first appearance, each once.
		List<String> countries = new ArrayList<String>();
		for (CityData city : cities) {
			if (!countries.contains(city.countryName)) {
				countries.add(city.countryName);
			}
		}
		List<IndexedSearchAdapter.Row> rows = new ArrayList<IndexedSearchAdapter.Row>();
		// Each country makes a full pass over the cities and keeps their order: cities X in A, Y
		// in B and Z in A give X and Z under A, then Y under B. The work grows with countries
		// times cities.
		for (String country : countries) {
			for (CityData city : cities) {
				if (city.countryName.equals(country)) {
					rows.add(new IndexedSearchAdapter.Row(city, country, city.cityName, country));
				}
			}
		}
		return rows;
	}
}
