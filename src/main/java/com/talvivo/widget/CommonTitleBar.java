package com.talvivo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.R;

/**
 * The title bar each screen adds at the top of its layout: a back icon, the title and an optional
 * icon at the right.
 */
public class CommonTitleBar extends LinearLayout {
	private ImageView mBackIcon;
	private TextView mTitleView;
	private LinearLayout mIconLayout;

	public CommonTitleBar(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Full width in whatever parent it is added to; a RelativeLayout would otherwise wrap it.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		mBackIcon = (ImageView) findViewById(R.id.title_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mIconLayout = (LinearLayout) findViewById(R.id.title_icon);
	}

	public void setBackIconListener(View.OnClickListener listener) {
		mBackIcon.setOnClickListener(listener);
	}

	public void setTitleView(String title) {
		mTitleView.setText(title);
	}

	public void setTitleView(int resId) {
		mTitleView.setText(resId);
	}

	/**
	 * Puts the view at the right of the bar, replacing an icon set before.
	 */
	public void setTitleIcon(View icon) {
		int size = getResources().getDimensionPixelSize(R.dimen.common_titlebar_backicon_size);
		mIconLayout.removeAllViews();
		mIconLayout.addView(icon, new LinearLayout.LayoutParams(size, size));
	}
}
