/*
 * Lists the signed-in user's orders and opens one in OrderDetailActivity when it is tapped.
 * onCreate adds the title bar, then either fetches orders with a SearchAsyncTask or, with nobody
 * logged in, shows a prompt whose OK button leads to login. The task's result comes back through
 * onExecutResultData, which switches to the UI thread, turns the "dataResult" array into OrderData
 * objects and hands them to setResultList. finish() is overridden so that leaving this screen
 * brings MainActivity forward.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.adapter.OrderListAdapter;
import com.talvivo.data.OrderData;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements SearchAsyncTask.OnExecutEndListener,
		AdapterView.OnItemClickListener, CommonDialog.OnOkButtonListener {

	RelativeLayout orderListLayout;
	ListView mListView;
	OrderListAdapter adapter;
	RelativeLayout mRlprogress;
	CommonTitleBar titleBar;

	/**
	 * Set only by setResultList when it gets a non-empty list. Item clicks do nothing while this
	 * is null.
	 */
	List<OrderData> orderList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// add Activity to list
		DemoApplication.getInstance().addActivity(this);

		orderListLayout = (RelativeLayout) findViewById(R.id.order_list_layout);
		mRlprogress = (RelativeLayout) findViewById(R.id.order_progressLayout);
		mListView = (ListView) findViewById(R.id.order_listview);
		mListView.setOnItemClickListener(this);
		titleBar = new CommonTitleBar(this);
		titleBar.setTitleView("Order List");
		titleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderListLayout.addView(titleBar, 0);
		if (!DemoApplication.getInstance().isLogin()) {
			CommonDialog mCommonDialog = new CommonDialog(this);
			mCommonDialog
					.showMessageDialog(
							"Prompt",
							"Please login, then view the order information!",
							this);
			// Returning here skips the fetch, so the progress layout stays until the user answers
			// the prompt.
			return;
		}
		// The task is given the user hash held by DemoApplication. This activity receives its
		// result through the listener set on the next line.
		SearchAsyncTask orderSearchAsyncTask = new SearchAsyncTask(DemoApplication.getInstance().getHashUser(), "");
		orderSearchAsyncTask.setOnExecutEndListener(this);
		orderSearchAsyncTask.execute(new String[] { "https://www.travel-site.example/Order/query_order_version_9.php" });
	}

	public void setResultList(ArrayList<OrderData> results) {
		// A null and an empty list are treated alike: the list is not shown, and the progress area
		// changes to "no Order!" with its spinner hidden.
		if (results != null && results.size() > 0) {
			adapter = new OrderListAdapter(this, results);
			orderList = results;
			mListView.setAdapter(adapter);
			mRlprogress.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			((TextView) (mRlprogress
					.findViewById(R.id.textView_order_progress)))
					.setText("no Order!");
			((ProgressBar) (mRlprogress
					.findViewById(R.id.order_progressBar)))
					.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// runOnUiThread moves the parsing and the view changes onto the main thread, so this
		// callback works no matter which thread calls it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (obj != null) {
						JSONObject json = (JSONObject) obj;
						// This local list shadows the field, which is assigned only inside
						// setResultList.
						ArrayList<OrderData> orderList = new ArrayList<OrderData>();
						// A missing "dataResult" key or a bad entry throws JSONException, which is
						// logged and shown as no orders.
						JSONArray array = json.getJSONArray("dataResult");
						int arrayLength = array.length();
						for (int i = 0; i < arrayLength; i++) {
							JSONObject orderObject = array.getJSONObject(i);
							orderList.add(OrderData.formJson(orderObject));
						}

						setResultList(orderList);
					} else {
						((TextView) (mRlprogress
								.findViewById(R.id.textView_order_progress)))
								.setText("no Order!");
						((ProgressBar) (mRlprogress
								.findViewById(R.id.order_progressBar)))
								.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setResultList(null);
				}
			}
		});
	}

	@Override
	public void finish() {
		// CLEAR_TOP removes any activities above an existing MainActivity, so both the back icon
		// and leaving the screen return there.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (orderList != null) {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			// The extra key "order_data" must match the one OrderDetailActivity reads. position
			// indexes the same list the adapter shows.
			intent.putExtra("order_data", OrderData.toJSON(
					orderList.get(position)).toString());
			startActivity(intent);
		}
	}

	@Override
	public void clickBtnCallBack() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Passes this class and request code 4 along with the login intent.
		LoginActivity.startActivitysforResult(this, this, intent,
				OrderListActivity.class, 4);
	}

}
