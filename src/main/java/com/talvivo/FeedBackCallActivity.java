package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.talvivo.widget.CommonTitleBar;

/**
 * Offers two numbers to call. Each click places the call at once, with no dialer step; without the
 * call permission it opens the dialer with the number instead.
 */
public class FeedBackCallActivity extends Activity implements OnClickListener {
	LinearLayout feedback_call_id;
	LinearLayout first_call_layout;
	LinearLayout secand_call_layout;
	CommonTitleBar titleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_call);
		feedback_call_id = (LinearLayout) findViewById(R.id.feedback_call_id);

		first_call_layout = (LinearLayout) findViewById(R.id.first_call_layout);
		secand_call_layout = (LinearLayout) findViewById(R.id.secand_call_layout);
		first_call_layout.setOnClickListener(this);
		secand_call_layout.setOnClickListener(this);

		titleBar = new CommonTitleBar(this);
		titleBar.setTitleView("Call us 24 hour");
		titleBar.setBackIconListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackCallActivity.this.finish();
			}
		});

		// Index 0 keeps the title bar above the call options.
		feedback_call_id.addView(titleBar, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_call_layout: {
			Intent localIntent = new Intent();
			// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission; without
			// it the dialer opens. The string resource must be a "tel:" URI for Uri.parse to give
			// a dialable target.
			localIntent.setAction("android.intent.action.CALL");
			localIntent.setData(Uri.parse(getResources().getString(
					R.string.number)));
			try {
				startActivity(localIntent);
			} catch (SecurityException e) {
				startActivity(localIntent.setAction(Intent.ACTION_DIAL));
			}
		}
			break;
		case R.id.secand_call_layout: {
			Intent internationalIntent = new Intent();
			internationalIntent.setAction("android.intent.action.CALL");
			internationalIntent.setData(Uri.parse(getResources().getString(
					R.string.call_number_international)));
			try {
				startActivity(internationalIntent);
			} catch (SecurityException e) {
				startActivity(internationalIntent.setAction(Intent.ACTION_DIAL));
			}
		}
			break;

		default:
			break;
		}
	}
}
