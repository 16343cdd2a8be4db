/*
 * Shows the country list from resources in a searchable list with sticky headers and returns the
 * tapped country to the activity that opened it. startActivity is the entry point, and getTitleId
 * and onCountrySelected are the hooks a subclass overrides to change the title and what a pick
 * returns.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvivo.adapter.IndexedSearchAdapter;
import com.talvivo.data.CountryCode;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 国家及其电话区号的选择界面
 * 
 * The countries come from R.array.countries, one "name,+code,short name" item each. A pick
 * returns RESULT_OK with the CountryCode in the "control" extra.
 */
public class CountryCodeActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult; the result goes to the caller's
	 * onActivityResult.
	 */
	private static final int SELECT_COUNTRY_CODE = 2;

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, CountryCodeActivity.class);
		activity.startActivityForResult(intent, SELECT_COUNTRY_CODE);
	}

	IndexedSearchAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_control);

		CommonTitleBar titleBar = new CommonTitleBar(this);
		titleBar.setTitleView(getTitleId());
		titleBar.setBackIconListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.ll_content_control)).addView(titleBar, 0);

		List<IndexedSearchAdapter.Row> rows = new ArrayList<IndexedSearchAdapter.Row>();
		for (String item : getResources().getStringArray(R.array.countries)) {
			// Each item needs at least three comma-separated parts and a non-empty first part, or
			// the array index or substring throws while the screen builds.
			String[] parts = item.split(",");
			CountryCode code = new CountryCode(parts[0], parts[1], parts[2]);
			// The row groups under the first character of the country's English name.
			rows.add(new IndexedSearchAdapter.Row(code, code.mEngName.substring(0, 1), code.mEngName, code.mCode));
		}
		mAdapter = new IndexedSearchAdapter(this, rows, R.layout.view_country_item);
		StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.slv_content_control);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps the tapped position back to its CountryCode.
				onCountrySelected((CountryCode) mAdapter.getItem(position));
			}
		});

		mAdapter.bindSearch((EditText) findViewById(R.id.et_keyword), findViewById(R.id.iv_clear));
	}

	protected int getTitleId() {
		return R.string.select_countryCode;
	}

	protected void onCountrySelected(CountryCode code) {
		Intent intent = new Intent();
		intent.putExtra("control", code);
		setResult(RESULT_OK, intent);
		finish();
	}
}
