/*
 * Sends order requests to fixed order endpoints through SearchAndReturnData. Insert and update run
 * on new background threads. Search runs on the caller's thread. Each method discards the server's
 * reply.
 */
package com.talvivo.server;

import com.talvivo.util.SearchAndReturnData;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderServer {

	interface SearchOrderCallback{
		public JSONObject searchResult();
	}

	public OrderServer(){};
	/**
	 * 上传订单信息到服务器
	 * @param params 上传订单参数
	 */
	public void orderSubmit(final HashMap<String,String> params){
		// Fire-and-forget: the method returns at once, and the caller can't see whether the insert
		// succeeded.
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				SearchAndReturnData data = new SearchAndReturnData();
				data.searchComm("http://www.tripdesk.example/Order/insertOrder.php",
						params,"POST");
			}
		});
		thread.start();
	}
	/**
	 * This is a blocking network call on the current thread, and its response is not returned.
	 */
	public void searchOrder(HashMap<String,String> params,String method){
		SearchAndReturnData data = new SearchAndReturnData();
		data.searchComm("http://www.tripdesk.example/Order/order_search.php",
				params,method);
	}

	/**
	 * 订单修改
	 * @param params 订单修改参数
	 */
	public void updateOrder(final HashMap<String,String> params){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SearchAndReturnData data = new SearchAndReturnData();
				data.searchComm("http://www.tripdesk.example/Order/order_update_version_9.php",
						params,"POST");
			}
		});
		thread.start();
	}
}
