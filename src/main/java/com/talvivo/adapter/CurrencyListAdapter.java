/*
 * Backs a list widget with the Currency list passed in, holding that same list rather than a copy,
 * so its current size and entries are read on every call; Currency.getView builds each row.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvivo.DemoApplication;
import com.talvivo.data.Currency;

import java.util.List;

public class CurrencyListAdapter extends BaseAdapter {

	List<Currency> currencyList = null;
	Context mContext;
	public CurrencyListAdapter(Context context,List<Currency> list){
		this.currencyList = list;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return currencyList.size();
	}

	@Override
	public Object getItem(int location) {
		return currencyList.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Currency data = currencyList.get(position);
		// The default currency name is read again for every row, so a change to
		// DemoApplication.defualtCurrency shows on the next redraw.
		return Currency.getView(mContext, convertView, data, position, DemoApplication.defualtCurrency.currency_name);
	}

}
