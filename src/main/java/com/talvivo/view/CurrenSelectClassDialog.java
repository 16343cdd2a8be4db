/*
 * A bottom-anchored dialog that downloads a currency list when it is created and lets the user
 * pick one as the app-wide default currency. onCreate builds the view and starts a
 * SearchAsyncTask, and its result callback parses the "currency_data" array on the UI thread. That
 * callback puts a fixed USD entry first, publishes the list to DemoApplication.currencyListArray
 * and binds it to the ListView. Tapping a row stores that Currency in
 * DemoApplication.defualtCurrency, calls the listener and dismisses the dialog; the cancel button
 * only dismisses. show(int) shows the dialog, then sets dimming, transparency, full width and
 * bottom gravity on its window.
 */
package com.talvivo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvivo.DemoApplication;
import com.talvivo.FlightSearchResult;
import com.talvivo.R;
import com.talvivo.adapter.CurrencyListAdapter;
import com.talvivo.data.Currency;
import com.talvivo.util.SearchAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrenSelectClassDialog extends Dialog implements SearchAsyncTask.OnExecutEndListener, AdapterView.OnItemClickListener {
	private int mCurrentClass;
	private Context mContext;
	private Activity mActivity;
	public static final int LOCAL = 0;
	public static final int FOREIGN = 1;
	private static final int CANCEL = 3;

	private LinearLayout mMainView;
	private Button mBtnCancel;
	private LayoutInflater mInflater;
	/**
	 * Lets the anonymous click listener below dismiss this dialog, since its own `this` is the
	 * listener.
	 */
	private CurrenSelectClassDialog mSelf;
	private FlightSearchResult.ITypeClassListener mListener;
	private ListView currencyList;
	private CurrencyListAdapter adapter = null;
	/**
	 * Stays null until the download result is parsed, and onItemClick ignores taps while it is
	 * null.
	 */
	private List<Currency> currencyListArray = null;

	public CurrenSelectClassDialog(Context context, Activity activity, FlightSearchResult.ITypeClassListener listener) {
		super(context, R.style.cabin_class_dialog);
		this.mContext = context;
		this.mListener = listener;
		this.mSelf = this;
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// The width passed is the shorter screen side, so a 1920x1080 landscape screen gives 1080.
		android.widget.LinearLayout.LayoutParams mainViewlp = new android.widget.LinearLayout.LayoutParams(
				getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		mMainView = (LinearLayout) mInflater.inflate(R.layout.dialog_currency_class, null);
		
		currencyList = (ListView) mMainView.findViewById(R.id.currency_list_view);
		currencyList.setOnItemClickListener(this);
		mMainView.setLayoutParams(mainViewlp);

		mBtnCancel = (Button) mMainView.findViewById(R.id.btn_cancle);
		mBtnCancel.setTag(CANCEL);
		mBtnCancel.setOnClickListener(mOnClickListener);
		
		// The fetch runs in the background and its result comes back through onExecutResultData,
		// so the list starts empty when the dialog first appears.
		SearchAsyncTask search = new SearchAsyncTask("");
		search.setOnExecutEndListener(this);
		search.execute("https://www.fareportal.example/read_currency_data.php");
		setContentView(mMainView);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mSelf.dismiss();
		}
	};

	private int getScreenWidth() {
		DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		return width;
	}

	public void show(int flag) {
		show();
		// show() runs first so that onCreate has built the content and the window exists before
		// its attributes are changed; the full-width window set here overrides the narrower
		// content width.
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.25f;
		lp.alpha = 0.95f;
		lp.width = dm.widthPixels;
		this.getWindow().setAttributes(lp);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		final Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		
		// The adapter is null until the data arrives; on later shows this redraws the rows from
		// the current list.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// Views may only be touched on the UI thread, so parsing and binding are posted there.
		this.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					JSONObject json = (JSONObject)obj;
					// If the key is absent, the previous list and adapter are left as they were.
					if(json.has("currency_data")){
						currencyListArray = new ArrayList<Currency>();
						// This fixed entry always sits at position 0, so three server rows give a
						// list of four.
						Currency currency = new Currency();
						
						currency.id = 0;
						currency.currency_name = "USD/USD";
						currency.price = "1";
						currencyListArray.add(currency);
						
						JSONArray array = json.getJSONArray("currency_data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							currencyListArray.add(Currency.formJSON(jsonObject));
						}
						DemoApplication.currencyListArray = currencyListArray;
						adapter = new CurrencyListAdapter(mContext, currencyListArray);
						currencyList.setAdapter(adapter);
					}
					
				} catch (JSONException e) {
					// Parse failures are only printed, and no error is shown to the user.
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
		if(currencyListArray != null){
			// The position indexes the same list the adapter was built from, so row and Currency
			// match.
			DemoApplication.defualtCurrency = currencyListArray.get(location);
			mListener.onChangeTypeClass();
			
			mSelf.dismiss();
		}
	}

}
