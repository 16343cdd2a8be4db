/*
 * Describes a selectable currency with an id, a symbol string and a rate string. It converts to
 * and from JSON and builds one list row whose label and highlight depend on the application's
 * currency name map and the currently selected name.
 */
package com.talvivo.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.DemoApplication;
import com.talvivo.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Currency {

	/**
	 * 货币ID
	 */
	public int id;
	/**
	 * 货币符号
	 */
	public String currency_name;
	/**
	 * 当前价格
	 */
	public String price;
	
	
	/**
	 * Convert {@link Currency} to JSONObject
	 * 
	 * @param currency
	 *            convert data
	 * @return JSONObject which is converted as currency
	 */
	public static JSONObject toJSON(Currency currency) {
		// A null currency throws inside the try and is swallowed by the broad catch, so an empty
		// object comes back.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", currency.id);
			jsonObj.put("currency", currency.currency_name);
			jsonObj.put("price", currency.price);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObj;
	}

	public static Currency formJSON(JSONObject jsonObject)
	{
		Currency currency=new Currency();
		// Fields are read in order; a missing key leaves that field and all later ones at their
		// defaults (0 or null).
		try
		{
			currency.id=jsonObject.getInt("id");
			currency.currency_name=jsonObject.getString("currency");
			currency.price=jsonObject.getString("price");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return currency;
	}
	
	/**
	 * Not read or written anywhere.
	 */
	static HashMap<Integer,View> lmap=new HashMap<Integer, View>();
	
	public static View getView(Context mContext,View contentView,Currency mdata,int location,String select_currency)
	{
		// A fresh row is inflated on every call.
		View view = View.inflate(mContext, R.layout.currency_select_item, null);
	
		
		// Names absent from the map return the inflated row with no text set.
		if(DemoApplication.currencyMap.containsKey(mdata.currency_name)){
			String currency_name=DemoApplication.currencyMap.get(mdata.currency_name);
			TextView currency_text=(TextView)view.findViewById(R.id.tv_currency_subtitle);
			// Names with a slash show only the second segment, e.g. "AAA/BBB" becomes "BBB-"
			// followed by the mapped name.
			if(mdata.currency_name.indexOf("/")==-1){
				currency_text.setText(mdata.currency_name+"-"+currency_name);
			}else{
				currency_text.setText(mdata.currency_name.split("/")[1]+"-"+currency_name);
			}
			
			ImageView selectedImage=(ImageView)view.findViewById(R.id.iv_currency_selected);
			
			// The selected row gets the blue text and the visible check mark; the others get black
			// text with the mark hidden.
			if(select_currency.equals(mdata.currency_name)){
				currency_text.setTextColor(mContext.getResources().getColor(R.color.color_blue_7));
				selectedImage.setVisibility(View.VISIBLE);
			}else{
				currency_text.setTextColor(mContext.getResources().getColor(R.color.color_black));
				selectedImage.setVisibility(View.GONE);
			}
			
			
			if(select_currency.equals(mdata.currency_name)){
				currency_text.setTextColor(mContext.getResources().getColor(R.color.color_blue_7));
				selectedImage.setImageResource(R.drawable.icon_selected);
			}else{
				currency_text.setTextColor(mContext.getResources().getColor(R.color.color_black));
				selectedImage.setImageResource(0);
			}
			
			
			
		}
		
		
		
		return view;
	}
	
	
}
