/*
 * Shows a feedback menu with a title bar and two rows: one opens FeedBackMessageActivity and the
 * other opens FeedBackCallActivity. onCreate builds the title bar in code and inserts it into the
 * layout, then registers this activity as the click listener for both rows; onClick chooses the
 * target by view id.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.talvivo.widget.CommonTitleBar;

public class FeedBackAactivity extends Activity implements OnClickListener {

	CommonTitleBar titleBar = null;

	LinearLayout mainLayout = null;
	LinearLayout message_layout = null;
	LinearLayout call_layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mainLayout = (LinearLayout) findViewById(R.id.feedback_main_layout);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		call_layout = (LinearLayout) findViewById(R.id.call_layout);

		titleBar = new CommonTitleBar(this);
		titleBar.setTitleView("FeedBack");
		// The back icon starts MainActivity as a new launch instead of finishing this screen.
		titleBar.setBackIconListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBackAactivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});

		// Index 0 places the title bar above the layout's existing children.
		mainLayout.addView(titleBar, 0);

		call_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_layout: {
			Intent intent = new Intent(FeedBackAactivity.this,
					FeedBackMessageActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.call_layout: {
			Intent intent = new Intent(FeedBackAactivity.this,
					FeedBackCallActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}
}
