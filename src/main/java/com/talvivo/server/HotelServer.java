/*
 * Sends hotel queries through SearchAndReturnData.searchComm and maps the JSON replies to model
 * objects. The hotel list and the room list expect different reply shapes. Both methods return an
 * empty list when there is no reply. On a JSONException they keep whatever they had parsed before
 * it.
 */
package com.talvivo.server;

import android.annotation.TargetApi;
import android.os.Build;

import com.talvivo.data.HotelData;
import com.talvivo.data.HotelRoomPrice;
import com.talvivo.util.SearchAndReturnData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HotelServer {
	/**
	 *  请求酒店信息列表数据服务
	 * @param url 请求服务Url
	 * @param params 请求查询酒店信息参数
	 * @param method 请求网络模式
	 * @return 返回hotelData信息列表
	 */
	public List<HotelData> search(String url,Map<String,String> params,String method){
		SearchAndReturnData data = new SearchAndReturnData();
		JSONObject result = data.searchComm(url,params,method);
		List<HotelData> mHotelsList = new ArrayList<HotelData>();
		try {
			if(result!=null){
				// Hotel replies nest the array as data.datalist.
				JSONArray arrayJSON  = result.getJSONObject("data")
						.getJSONArray("datalist");
				int length = arrayJSON.length();
				for(int i=0;i<length;i++){
					JSONObject obj = arrayJSON.getJSONObject(i);
					// Each element is serialized back to a string because HotelData.fromJSON takes
					// text.
					mHotelsList.add(HotelData.fromJSON(obj.toString()));
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mHotelsList;
	}
	/**
	 * 请求酒店房间列表信息
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param method 网络请求方法
	 * @return 返回酒店房间列表信息
	 */
	public List<HotelRoomPrice> searchRoom(String url,Map<String,String> params,String method){
		SearchAndReturnData data = new SearchAndReturnData();
		JSONObject result = data.searchComm(url, params, method);
		List<HotelRoomPrice> mHotelRoomPrice = new ArrayList<HotelRoomPrice>();
		try {
			if(result != null){
				// Room replies put the array directly under data.
				JSONArray arrayJSON = result.getJSONArray("data");
				int length = arrayJSON.length();
				for(int i=0;i<length;i++){
					JSONObject obj = arrayJSON.getJSONObject(i);
					// Unlike fromJSON above, formJSON receives the JSONObject itself.
					mHotelRoomPrice.add(HotelRoomPrice.formJSON(obj));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mHotelRoomPrice;
	}
}
