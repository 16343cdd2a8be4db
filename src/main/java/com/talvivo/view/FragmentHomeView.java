/*
 * A RelativeLayout that, in its constructor, inflates the init_main layout and adds it as a child,
 * giving the home screen a ready view.
 */
package com.talvivo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talvivo.R;

public class FragmentHomeView extends RelativeLayout {
	Context mContext;
	RelativeLayout mContentView;
    private LayoutInflater mInflater;

	public FragmentHomeView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public void initView() {
		mInflater =   (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflating with a null parent means the root's own layout_ attributes are not applied,
		// and addView gives it default params.
		mContentView = (RelativeLayout)mInflater.inflate(R.layout.init_main, null);
		addView(mContentView); 
	}
}
