/*
 * Lets the user pick a payment method for an order and then submits the order. On creation it
 * hides the list, shows a progress bar and requests the payment methods with mobile=1. The shared
 * callback onExecutResultData builds one row per method and preselects "MPU Payment". A row tap
 * writes payment_id and order_pay_method into the caller's request map and into
 * OrderData.defualtData. Submit posts that map to a flight or hotel order endpoint chosen by type.
 * The same callback handles that reply: it copies the order fields, opens PaymentActivity and
 * dismisses. It tells the two replies apart only by which keys they contain.
 */
package com.talvivo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.PaymentActivity;
import com.talvivo.R;
import com.talvivo.data.OrderData;
import com.talvivo.data.PaymentMethodData;
import com.talvivo.util.SearchAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用dialog
 *
 */
public class HotelPaymentDialog extends Dialog implements SearchAsyncTask.OnExecutEndListener
{

	private LayoutInflater mInflater;
	private RelativeLayout mMainView;
	private LinearLayout mContentListView;

	private Context mContext;

	ScrollView hotel_order_contentListViews;
	String orderPrice = "";
	String Currency = "";

	private TextView tv_select_payment_amount_id;
	private TextView tv_select_payment_method_id;

	/**
	 * Set only by a row tap; the automatic "MPU Payment" preselection leaves it unchanged.
	 */
	public String paymentd_id = "";// payment_id

	Activity mActivity = null;
	/**
	 * The caller's order request parameters. Row selection adds payment_id and order_pay_method to
	 * it, and submit sends it as is.
	 */
	HashMap<String, String> map = null;
	/**
	 * Exactly "Flight" selects the flight order endpoint; any other value selects the hotel one.
	 */
	String type = "";
	
	ProgressBar payment_progressBar;
	ProgressDialog progressDialog;

	public HotelPaymentDialog(Activity mActivity, Context context, String orderPrice, String Currency, HashMap<String, String> map, String type)
	{
		super(context, R.style.bubble_dialog);
		this.mContext = context;
		this.orderPrice = orderPrice;
		this.Currency = Currency;
		this.mActivity = mActivity;
		this.map = map;
		this.type = type;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		initView();

	}

	/**
	 * The flag is not read. The window is restyled after show() so that it exists:
	 * bottom-anchored, full width, dimmed behind.
	 */
	public void show(int flag)
	{
		show();
		// 设置样式
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.25f;
		lp.alpha = 0.95f;
		lp.width = dm.widthPixels;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
	}

	public void initView()
	{

		mInflater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams mainViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mMainView = (RelativeLayout) mInflater.inflate(R.layout.hotel_order_payment_select_dialog, null);
		mMainView.setLayoutParams(mainViewlp);
		mContentListView = (LinearLayout) mMainView.findViewById(R.id.hotel_order_contentListView);
		hotel_order_contentListViews = (ScrollView) mMainView.findViewById(R.id.hotel_order_contentListViews);

		TextView tv_comm_content_titel = (TextView) mMainView.findViewById(R.id.tv_comm_content_titel);
		Button btn_cancle = (Button) mMainView.findViewById(R.id.hotel_order_btn_cancle);
		Button order_btn_submit_ = (Button) mMainView.findViewById(R.id.order_btn_submit_);

		tv_select_payment_method_id = (TextView) mMainView.findViewById(R.id.tv_select_payment_method_id);
		tv_select_payment_amount_id = (TextView) mMainView.findViewById(R.id.tv_select_payment_amount_id);

		setContentView(mMainView);
		// Two spaces separate the parts, e.g. "USD" and "120" give "USD  120".
		tv_select_payment_amount_id.setText(Currency + "  " + orderPrice);
		tv_comm_content_titel.setText("Payment Method Select");

		btn_cancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HotelPaymentDialog.this.dismiss();
			}
		});

		order_btn_submit_.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The bar is assigned later in initView, but clicks can only arrive after onCreate
				// returns, so it is set by then. bringToFront draws it above the list.
				payment_progressBar.setVisibility(View.VISIBLE);
				payment_progressBar.bringToFront();
				SearchAsyncTask search = new SearchAsyncTask(map, "");
				search.setOnExecutEndListener(HotelPaymentDialog.this);
				if (type.equals("Flight"))
				{
					search.execute("https://www.travel-shop.example/Order/insert_order_version_9.php");
				}
				else
				{
					search.execute("https://www.travel-shop.example/Order/insert_hotel_order.php");
				}

			}
		});

		// The list stays hidden behind the progress bar until the first response arrives.
		payment_progressBar = (ProgressBar) mMainView.findViewById(R.id.payment_progressBar);
		payment_progressBar.setVisibility(View.VISIBLE);
		hotel_order_contentListViews.setVisibility(View.GONE);

		SearchAsyncTask search = new SearchAsyncTask(getParams(), "");
		search.setOnExecutEndListener(this);
		search.execute("https://www.travel-shop.example/mobile_interface/search_payment_method.php");

	}

	/**
	 * Builds a new map for the method lookup only; it does not touch the order map held in the
	 * field.
	 */
	HashMap<String, String> getParams()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", "1");
		return map;
	}

	@Override
	public void onExecutResultData(final Object obj)
	{
		// The task may call back off the UI thread, so all view work is posted through the
		// activity, which must be non-null.
		mActivity.runOnUiThread(new Runnable()
		{

			@SuppressLint("NewApi")
			@Override
			public void run()
			{
				// A non-JSONObject result throws here, outside the JSONException catch.
				JSONObject json = (JSONObject) obj;
				// The progress bar is hidden and the list revealed before the result is checked,
				// so a failed or malformed reply still shows the list.
				payment_progressBar.setVisibility(View.GONE);
				hotel_order_contentListViews.setVisibility(View.VISIBLE);
				// A null result is a failed request.
				if (json == null)
				{
					Toast.makeText(mContext, "Network error, please try again later.", Toast.LENGTH_SHORT).show();
					return;
				}

				try
				{
					// Only the payment-method reply carries this key; rows are appended in array
					// order.
					if (json.has("payment_method"))
					{
						JSONArray array = json.getJSONArray("payment_method");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObject = array.getJSONObject(i);
							final PaymentMethodData data = PaymentMethodData.toObject(jsonObject);

							View child = PaymentMethodData.getView(mContext, data, false);

							// The name must match exactly. The match is highlighted and its
							// payment_id is stored, but order_pay_method is not put into the map
							// until a row is tapped.
							if (data.payment_method_name.equals("MPU Payment"))
							{
								child.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff9a14));
								tv_select_payment_method_id.setText(data.payment_method_name);
								OrderData.defualtData.orderPayMethod = 4;
								map.put("payment_id", data.payment_id);
							}
							else
							{
								child.setBackground(null);
							}

							child.setOnClickListener(new View.OnClickListener()
							{

								@SuppressLint("NewApi")
								@Override
								public void onClick(View v)
								{

									// Walks every row so that only the tapped one stays
									// highlighted and all the others lose their background.
									int childcount = mContentListView.getChildCount();
									// highlight the clicked entry, clear the others
									for (int i = 0; i < childcount; i++)
									{
										if (mContentListView.getChildAt(i) == v)
										{
											v.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff9a14));
											tv_select_payment_method_id.setText(data.payment_method_name);

											paymentd_id = data.payment_id;
											map.put("payment_id", data.payment_id);
											// Online methods map ids to codes: "1" gives 4, "2"
											// gives 3, "3" gives 2, and any other Online id keeps
											// the previous code. Non-Online methods give 0. For
											// example, an Online method with id "2" puts "3" into
											// the map.
											if (data.payment_type.equals("Online"))
											{
												if (data.payment_id.equals("1"))
												{
													OrderData.defualtData.orderPayMethod = 4;
												}
												else if (data.payment_id.equals("2"))
												{
													OrderData.defualtData.orderPayMethod = 3;
												}
												else if (data.payment_id.equals("3"))
												{
													OrderData.defualtData.orderPayMethod = 2;
												}
											}
											else
											{
												OrderData.defualtData.orderPayMethod = 0;
											}

											map.put("order_pay_method", OrderData.defualtData.orderPayMethod + "");
										}
										else
										{
											mContentListView.getChildAt(i).setBackground(null);
										}

									}

								}
							});

							mContentListView.addView(child);
						}
					}

					// Only the order-submission reply carries this key. Its value is a JSON
					// string, so it is read as text and parsed a second time.
					if (json.has("order_object"))
					{
						JSONObject jsonObject = new JSONObject(json.getString("order_object"));
						OrderData obj = OrderData.formJson(jsonObject);
						OrderData.defualtData.orderType = obj.orderType;
						OrderData.defualtData.currency = obj.currency;
						OrderData.defualtData.orderNumber = obj.orderNumber;
						// The total is read straight from the raw order object rather than through
						// OrderData.formJson.
						OrderData.defualtData.totalOtherPrice = jsonObject.getString("order_total_price");

						Intent intent = new Intent();
						intent.setClass(mContext, PaymentActivity.class);
						mContext.startActivity(intent);
						// The dialog closes only after PaymentActivity has been started.
						HotelPaymentDialog.this.dismiss();
					}

				} catch (JSONException e)
				{
					// Parse errors are only logged; any rows added before the error stay visible
					// and the dialog stays open.
					e.printStackTrace();
				}
			}
		});

	}

}
