/*
 * Shows one row per flight class with its price and highlights a single selected class. The
 * selection starts unset, with price_id at -1. While it is unset, getView marks the first drawn
 * class whose converted price string equals displayPrice and records that class's priceId and
 * position. After that, highlighting follows price_id alone, which callers change through
 * setPriceId. Every row is inflated anew instead of reusing convertView.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvivo.DemoApplication;
import com.talvivo.R;
import com.talvivo.data.FlightClassType;
import com.talvivo.data.Passenger;

import java.util.List;

/********************************************************************
 * ClassName : HorizontalListViewAdapter
 ********************************************************************/
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	List<FlightClassType> typeList;
	List<Passenger> mPassengerList;
	private LayoutInflater mInflater;
	private int price_id = -1;// 价格ID
	private int position = -1;// 位置ID
	private String displayPrice = "";// 机票对应的价格
	/**
	 * This is compared with the isLocal argument of setPriceId to decide whether a selection
	 * change redraws this list.
	 */
	private int localCheck = -1;

	/**
	 * mprice must be an integer string; it is converted at the default currency rate with its
	 * decimals, so "1295.7" with mprice "100" gives displayPrice "129570.0".
	 */
	public HorizontalListViewAdapter(Context context,
			List<FlightClassType> list, String mprice,
			List<Passenger> mPassengerList, int check) {
		mContext = context;
		typeList = list;
		double money = Integer.parseInt(mprice)
				* Double.parseDouble(DemoApplication.defualtCurrency.price);
		displayPrice = "" + money;
		localCheck = check;
		this.mPassengerList = mPassengerList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFlightClassTypeList(List<FlightClassType> list) {
		typeList = list;
	}

	public void setPassengerList(List<Passenger> list) {
		mPassengerList = list;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		private TextView mClassName;
		private TextView mClassPrice;
		private TextView mClassDetail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.class_type_item, null);
		holder.mClassName = (TextView) view.findViewById(R.id.class_name_id);
		holder.mClassPrice = (TextView) view.findViewById(R.id.class_price_text);
		holder.mClassDetail = (TextView) view.findViewById(R.id.class_detail_id);
		view.setTag(holder);
		FlightClassType ftype = typeList.get(position);
		// Both prices become strings the same way, so a match needs the exact same double. A
		// classPrice of 100 at rate 1295.7 gives "129570.0", which equals a displayPrice built
		// from mprice "100".
		if (price_id == -1) {// 初始化页面
			double money = ftype.classPrice
					* Double.parseDouble(DemoApplication.defualtCurrency.price);
			if (displayPrice.equals(money + "")) {// 价格与当前页的价格相同时
				price_id = ftype.priceId;
				this.position = position;
				view.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_099fde));// 设置背景
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// Once price_id is set, rows are compared by priceId only, and the price string is no
			// longer checked.
			if (ftype.priceId == price_id) {// 初始化后修改
				view.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_099fde));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		holder.mClassName.setText(ftype.flightClassName);
		// This shows the raw classPrice, not the converted amount used for matching.
		holder.mClassPrice.setText("USD  " + ftype.classPrice);
		holder.mClassDetail.setText("Detail");
		holder.mClassDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	/**
	 * price_id is stored even when isLocal differs from localCheck. In that case only the redraw
	 * is skipped, and the new highlight appears on the next redraw from any other cause.
	 */
	public void setPriceId(int priceId, int isLocal) {
		price_id = priceId;
		if (localCheck == isLocal) {
			notifyDataSetChanged();
		}
	}

	public int getPriceId() {
		return price_id;
	}

	/**
	 * This only stores the value, and getView never reads position when choosing the highlight.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
