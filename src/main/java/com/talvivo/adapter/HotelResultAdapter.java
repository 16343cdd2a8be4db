package com.talvivo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvivo.data.HotelData;

import java.util.List;

/**
 * The hotel search results; each row is built by HotelData.getView.
 */
public class HotelResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<HotelData> mList;

	public HotelResultAdapter(Context context, List<HotelData> list) {
		mContext = context;
		setList(list);
	}

	/**
	 * HotelData.getView keeps one row per position; they are dropped so the rows show this list.
	 */
	public void setList(List<HotelData> list) {
		mList = list;
		HotelData.lmap.clear();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return HotelData.getView(mContext, position, convertView, mList.get(position));
	}
}
