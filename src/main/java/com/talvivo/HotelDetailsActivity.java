/*
 * Loads one hotel's details from a server, using the hotel_id passed in the starting Intent, and
 * fills the screen with them. It pages through the hotel's photos and hands the hotel on to a
 * room-type selection screen. onCreate calls initView, which builds the views, shows a
 * non-cancelable progress dialog and starts a SearchAsyncTask. Its callback, onExecutResultData,
 * runs on the UI thread: it closes the dialog, parses the JSON into mHotelData and calls initData.
 * initData fills the text views and starts one DownloadImageTask per photo, each bound to its own
 * pager page. Clicks stay inert while mHotelData is null, and booking cancels all pending photo
 * downloads first.
 */
package com.talvivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.data.HotelData;
import com.talvivo.util.HttpUtils;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;
import com.talvivo.widget.HotelCommDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HotelDetailsActivity extends Activity implements
		View.OnClickListener, SearchAsyncTask.OnExecutEndListener {
	/**
	 * Stays null until a non-null server result arrives; onClick and initData depend on that
	 * order.
	 */
	HotelData mHotelData;
	List<ImageView> listViews;
	ViewPager pager;
	TextView tvScore;
	TextView tvAddress;
	TextView roomTypeName;
	TextView roomPrice;
	RelativeLayout roomtypeId;
	CommonTitleBar mTitleBar = null;
	boolean stop_DownLoad = false;
	TextView tv_check_in_date, tv_check_out_date;
	LinearLayout mHotelMainLayoutInfo;

	Button btn_bottom_room_submit;

	RelativeLayout layout_detail_services;
	RelativeLayout layout_detail_description;
	HotelCommDialog dialog = null;
	/**
	 * Records every started photo task so selectOneHotel can cancel them all before leaving.
	 */
	List<DownloadImageTask> downLoadList = new ArrayList<DownloadImageTask>();
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		stop_DownLoad = false;

		initView();
	}

	public void initView() {
		setContentView(R.layout.activity_hotel_detail);

		btn_bottom_room_submit = (Button) findViewById(R.id.btn_bottom_room_submit);

		btn_bottom_room_submit.setOnClickListener(this);

		layout_detail_services = (RelativeLayout) findViewById(R.id.layout_detail_services);
		layout_detail_description = (RelativeLayout) findViewById(R.id.layout_detail_description);

		layout_detail_services.setOnClickListener(this);
		layout_detail_description.setOnClickListener(this);
		tv_check_in_date = (TextView) findViewById(R.id.tv_check_in_date);
		tv_check_out_date = (TextView) findViewById(R.id.tv_check_out_date);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvScore = (TextView) findViewById(R.id.tv_score);
		roomTypeName = (TextView) findViewById(R.id.tv_bottom_room_currency);
		roomPrice = (TextView) findViewById(R.id.tv_bottom_room_price);
		pager = (ViewPager) findViewById(R.id.vp_photo);

		mHotelMainLayoutInfo = (LinearLayout) findViewById(R.id.ll_container);

		mTitleBar = new CommonTitleBar(this);
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHotelMainLayoutInfo.addView(mTitleBar, 0);
		progressDialog = new ProgressDialog(HotelDetailsActivity.this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Hotel Detail Loding...");
		progressDialog.setIndeterminate(false);
		// With cancelling disabled, the back key cannot close the dialog; only onExecutResultData
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		SearchAsyncTask search = new SearchAsyncTask(getParams_2(), "");
		search.setOnExecutEndListener(this);
		search.execute("http://www.travelapp.example/mobile_interface/hotel_load_functions.php");
	}

	public HashMap<String, String> getParams_2() {
		HashMap<String, String> params = new HashMap<String, String>();
		// If the starting Intent lacks this extra, getStringExtra returns null and the map holds
		// null under hotel_id.
		params.put("hotel_id", getIntent().getStringExtra("hotel_id"));
		return params;
	}

	public void initData() {
		listViews = new ArrayList<ImageView>();
		tvScore.setText(mHotelData.mHotelStartNum + "");
		tvAddress.setText(mHotelData.hotels_address);
		roomPrice.setText(mHotelData.room_price + "");
		roomTypeName.setText(mHotelData.currency);
		tv_check_in_date.setText(mHotelData.checkin_time);
		tv_check_out_date.setText(mHotelData.checkout_time);
		// Each comma-separated path becomes one page; for example "/a.jpg,/b.jpg" yields two URLs
		// under the host prefix, two ImageViews and two download tasks.
		String imageSrouce[] = mHotelData.hotels_image.split(",");
		for (final String savefileName : imageSrouce) {
			String url = "http://www.travelapp.example" + savefileName;
			try {
				ImageView imageView = new ImageView(this);
				DownloadImageTask download = new DownloadImageTask(imageView,
						savefileName);
				download.execute(url);
				downLoadList.add(download);
				// Views are added in path order, so page index n shows the nth path; each page
				// starts blank and gets its image only when its task finishes.
				listViews.add(imageView);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTitleBar.setTitleView(mHotelData.mHotelName);
		// The adapter is built after the loop, so it sees every page view; later downloads change
		// only the views' backgrounds.
		pager.setAdapter(new BasePagerAdapter(listViews));
	}

	@Override
	public void onClick(View v) {
		// Until the hotel has loaded there is nothing to show or book.
		if (mHotelData == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_detail_services:
			// Each comma-separated service becomes its own entry in the dialog, for example
			// "Wifi,Parking" gives two entries.
			String text[] = mHotelData.hotel_service.split(",");

			dialog = new HotelCommDialog(this, text);
			dialog.show();
			break;
		case R.id.layout_detail_description:
			// The description is wrapped as a one-element array so it goes through the same dialog
			// as the service list.
			String texte[] = { mHotelData.hotels_desc };
			dialog = new HotelCommDialog(this, texte);
			dialog.show();
			break;
		case R.id.btn_bottom_room_submit:
			selectOneHotel(mHotelData);
			break;
		}
	}

	public void selectOneHotel(HotelData mSelectHotel) {
		for (DownloadImageTask task : downLoadList) {
			task.cancel(true);
		}
		Intent intent = new Intent(HotelDetailsActivity.this,
				HotelRoomTypeSelectActivity.class);
		// The hotel crosses to the next activity as a JSON string, and the caller's "request"
		// extra is forwarded unchanged.
		intent.putExtra("hotelData", HotelData.toJSON(mSelectHotel).toString());
		intent.putExtra("request", getIntent().getStringExtra("request"));
		startActivity(intent);
	}

	/**
	 * Downloads and decodes one photo off the UI thread, then sets it as the background of the
	 * ImageView given at construction.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		String iconname;

		public DownloadImageTask(ImageView bmImage, String iconname) {
			this.bmImage = bmImage;
			this.iconname = iconname;
		}

		protected Bitmap doInBackground(String... urls) {
			// This check only skips work for a task cancelled before it started; once the stream
			// is open, the download runs to the end.
			if (isCancelled()) {
				return null;
			}
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height; for example, an
				// 800x600 image becomes 400x300, a quarter of the memory.
				options.inSampleSize = 2;
				mIcon11 = BitmapFactory.decodeStream(in, null, options);
				in.close();

			} catch (Exception e) {
				// Any failure leaves mIcon11 null, which onPostExecute treats as no image.
				e.printStackTrace();
			}
			return mIcon11;
		}

		/**
		 * The annotation silences lint's API-level check for setBackground, which exists from API
		 * 16.
		 */
		@SuppressLint("NewApi")
		protected void onPostExecute(Bitmap result) {
			if (isCancelled()) {
				return;
			}

			// When no image could be loaded, the background is cleared, so the page stays empty.
			if (result == null) {
				bmImage.setBackground(null);
			} else {
				bmImage.setBackground(new BitmapDrawable(result)
						.getCurrent());
			}
		}
	}

	public void closeDownLoadImage(InputStream mInputStream) {

	}

	/**
	 * Serves a fixed list of ImageViews, using each view itself as the page key object.
	 */
	class BasePagerAdapter extends PagerAdapter {
		List<ImageView> list;

		public BasePagerAdapter(List<ImageView> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(list.get(position), 0);
			// Returning the view makes it the key the pager later passes to isViewFromObject and
			// destroyItem.
			return list.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(list.get(position));
		}

	}

	@Override
	public void onExecutResultData(final Object result) {
		// Whatever thread delivers the result, the dialog dismissal and the view updates run on
		// the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				// On a null result the dialog closes but mHotelData stays null, so the clicks do
				// nothing.
				if (result != null) {
					// The result must be a JSONObject, or this cast throws; it is turned back into
					// a string for HotelData.fromJSON.
					JSONObject json = (JSONObject) result;
					mHotelData = HotelData.fromJSON(json.toString());
					initData();
				}
			}
		});
	}
}
