/*
 * Shows flight search results and narrows them through Android's Filterable contract. The caller
 * picks a mode with setFilterType, then calls getFilter().filter(constraint). ArrayFilter builds a
 * new list from allList on a worker thread, and publishResults swaps it into list, which getCount,
 * getItem and getView read. Both fields start as the list the caller passed, and allList is never
 * reassigned, so each pass filters the complete data. FlightData.getView builds every row from the
 * flight and the two cities.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.talvivo.data.FlightData;

import java.util.ArrayList;
import java.util.List;

/********************************************************************
 * ClassName : FlightResultAdapter
 ********************************************************************/
public class FlightResultAdapter extends BaseAdapter implements Filterable {
	Context mContext;
	/**
	 * This is the list currently shown, and each published filter result replaces it.
	 */
	List<FlightData> list;
	List<FlightData> allList;
	String mDepartCity;
	String mArrivalCity;
	
    public static final int FILTER_PRICE = 0;
    public static final int FILTER_AIRLINES = 1;
    public static final int FILTER_STOP = 2;
    public static final int NO_FILTER = 3;
	/**
	 * No case in performFiltering matches this value, so a pass with it as the filter type keeps
	 * no flights.
	 */
	public static final int ALL = -1;//取消过滤条件
	/**
	 * This defaults to 0, which is FILTER_PRICE, until setFilterType is called.
	 */
	private int filterType;
	private ArrayFilter filter;
	public FlightResultAdapter(Context context,List<FlightData> data,String departCity,String arrivalCity){
		mContext = context;
		mDepartCity = departCity;
		mArrivalCity = arrivalCity;
		list = data;
		allList = data;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View contentView, ViewGroup arg2) {
		FlightData data = list.get(location);
		// convertView is not reused, so each call returns whatever FlightData.getView builds for
		// this row.
		return FlightData.getView(mContext, data, mDepartCity, mArrivalCity);
	}
	
    public Filter getFilter() {
        // The filter is created once and reused, so every filter call reads the filterType
        // currently set on this adapter.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * performFiltering reads this when a pass runs, so it must be set before calling filter.
     */
    public void setFilterType(int type) {
        filterType = type;
    }

    /**
     * Filters a copy of the full list, so each pass starts again from all the flights.
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            String[] price_array = null;
            // Copying guards the loop against the full list changing while filtering runs on a
            // background thread.
            ArrayList<FlightData> values = new ArrayList<FlightData>(allList);
            int count = values.size();
            ArrayList<FlightData> newValues = new ArrayList<FlightData>(count);
            for (FlightData flightData : values) {
                switch (filterType) {
                    case FILTER_PRICE:{
                        // The constraint must not be null, and "all" keeps every flight. Otherwise
                        // it is a comma-separated list of displayPrice values: "120,250" keeps
                        // flights priced "120" or "250". A flight is added once for each matching
                        // entry, so "120,120" adds it twice.
                        if (prefix.equals("all")) {
                            newValues.add(flightData);
                        } else {
                            price_array = prefix.toString().split(",");
                            for (String mPrice : price_array) {
                                if (mPrice.equals(flightData.displayPrice)) {
                                    newValues.add(flightData);
                                }
            
                            }
                        }
                    }
                        break;
                    case FILTER_AIRLINES:{
                        if (prefix.equals("all")) {
                            newValues.add(flightData);
                        } else {
                            // This uses the same comma-separated matching as the price case, but
                            // against AirlineCompney.
                            String[] airlines_array = prefix.toString().split(",");
                            for (String mAirLine : airlines_array) {
                                if (mAirLine.equals(flightData.AirlineCompney)) {
                                    newValues.add(flightData);
                                }
                            }
                        }
                    }
                        break;
                    case FILTER_STOP:{
                        // "noStop" keeps flights with no stopFlightData, and "noTranslate" keeps
                        // flights whose viaAirport is blank or the literal text "null". "all"
                        // keeps every flight, and any other constraint keeps none.
                        if (prefix.equals("noStop")) {
                            if (flightData.stopFlightData == null) {
                                newValues.add(flightData);
                            }
                        } else if (prefix.equals("noTranslate")) {
                            if (flightData.viaAirport.equals("null")||
                            		flightData.viaAirport.trim().equals("")) {
                                newValues.add(flightData);
                            }
                        }
                        else if(prefix.equals("all")){
                        	newValues.add(flightData);
                        }
                    }
                    	break;
                    case NO_FILTER:{
                        newValues.add(flightData);
                    }
                        break;
                }
            }
            results.count = newValues.size();
            results.values = newValues;
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list is shown; later filters start again from the full data.
            list = (List<FlightData>) results.values;
            // An empty result invalidates the data set instead of only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
