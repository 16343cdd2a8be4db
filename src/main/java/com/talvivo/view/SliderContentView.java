package com.talvivo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvivo.AccountActivity;
import com.talvivo.DemoApplication;
import com.talvivo.FeedBackAactivity;
import com.talvivo.FlightSearchResult;
import com.talvivo.MoreActivity;
import com.talvivo.OrderListActivity;
import com.talvivo.R;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.widget.CommonTitleBar;

/**
 * The home content that MainActivity lays over the navigation of fragment_root: the home view
 * (init_main) under a title whose menu button slides the content aside to show the navigation,
 * and back. startContent opens what a navigation item stands for.
 */
public class SliderContentView extends LinearLayout {
	private static final int ACCOUNT = 100;
	private static final int ORDERS = 101;
	private static final int FLIGHT_STATUS = 103;
	private static final int SEARCH_HISTORY = 104;
	private static final int SETTINGS = 105;
	private static final int FEEDBACK = 106;

	private Context mContext;
	private Activity mActivity;
	private boolean mIsOpen = false;

	public SliderContentView(Context context, Activity activity) {
		super(context);
		mContext = context;
		mActivity = activity;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.color_f2f2f2));
		// Touches on the content must not reach the navigation below it; while the navigation is
		// shown, a tap on the content slides it back.
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsOpen) {
					toggle();
				}
			}
		});

		CommonTitleBar titleBar = new CommonTitleBar(context);
		titleBar.setTitleView(R.string.app_name);
		((ImageView) titleBar.findViewById(R.id.title_back)).setImageResource(R.drawable.icon_drawer);
		titleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(titleBar);

		FragmentHomeView homeView = new FragmentHomeView(context);
		// FragmentHomeView adds init_main without layout params; it should fill the content.
		homeView.getChildAt(0).setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(homeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Slides the content to the right, leaving slidingmenu_offset of it on screen, or back.
	 */
	private void toggle() {
		mIsOpen = !mIsOpen;
		float x = 0;
		if (mIsOpen) {
			x = getWidth() - getResources().getDimension(R.dimen.slidingmenu_offset);
		}
		animate().translationX(x).setDuration(250);
	}

	private void close() {
		mIsOpen = false;
		animate().cancel();
		setTranslationX(0);
	}

	/**
	 * Opens what a navigation item stands for: 100 my account, 101 my orders, 104 the last flight
	 * search again, 105 settings, 106 feedback. 103 (flight status) has no screen.
	 */
	public void startContent(int content) {
		Intent intent = null;
		switch (content) {
		case ACCOUNT:
			intent = new Intent(mActivity, AccountActivity.class);
			break;
		case ORDERS:
			intent = new Intent(mActivity, OrderListActivity.class);
			break;
		case SEARCH_HISTORY:
			FlightSearchRequest request = DemoApplication.getInstance().getFlightSearchRequest();
			if (request == null) {
				Toast.makeText(mContext, R.string.no_flight_search_history, Toast.LENGTH_SHORT).show();
				return;
			}
			close();
			FlightSearchResult.startActivity(request.mTripType, request, mActivity);
			return;
		case SETTINGS:
			intent = new Intent(mActivity, MoreActivity.class);
			break;
		case FEEDBACK:
			intent = new Intent(mActivity, FeedBackAactivity.class);
			break;
		case FLIGHT_STATUS:
		default:
			return;
		}
		close();
		mActivity.startActivity(intent);
	}
}
