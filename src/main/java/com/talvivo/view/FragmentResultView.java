/*
 * A RelativeLayout that, in its constructor, inflates the activity_flight_list layout and adds it
 * as a child, giving the results screen a ready view.
 */
package com.talvivo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talvivo.R;

public class FragmentResultView extends RelativeLayout {
	Context mContext;
	RelativeLayout mContentView;
    private LayoutInflater mInflater;

	public FragmentResultView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public void initView() {
		mInflater =   (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// With a null parent the root's layout_ attributes are not applied, so addView gives it
		// default layout params instead.
		mContentView = (RelativeLayout)mInflater.inflate(R.layout.activity_flight_list, null);
		addView(mContentView);
	}
}
