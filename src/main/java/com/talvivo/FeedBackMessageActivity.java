/*
 * Builds a feedback screen with a title bar whose back icon closes the screen, then shows one of
 * two panels based on login state. Login state is read once from the application singleton in
 * onCreate. When a user is logged in, their name and email fill the logged-in panel.
 */
package com.talvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.data.User;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

public class FeedBackMessageActivity extends Activity implements SearchAsyncTask.OnExecutEndListener,View.OnClickListener{
	LinearLayout mainLayout;
	LinearLayout no_login_ui_display_id;
	LinearLayout login_display_id_layout;
	TextView 	        userNameTextView;
	TextView 			emailTextView;
	EditText            mailEditText;
	EditText            messageContentView;
	Button    			cancel_Button;
	Button    			submit_Button;
	CommonTitleBar      titleBar=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedmessage_view_layout);
		mainLayout=(LinearLayout)findViewById(R.id.message_feed_back_layout);
		no_login_ui_display_id=(LinearLayout)findViewById(R.id.no_login_ui_display_id);
		login_display_id_layout=(LinearLayout)findViewById(R.id.login_display_id_layout);
		userNameTextView=(TextView)findViewById(R.id.user_name_feedback_id);
		emailTextView=(TextView)findViewById(R.id.email_feedback_id);
		mailEditText=(EditText)findViewById(R.id.message_email_view);
		messageContentView=(EditText)findViewById(R.id.message_content_view);
		cancel_Button=(Button)findViewById(R.id.cancel_submit_id);
		submit_Button=(Button)findViewById(R.id.done_submit_id);
		titleBar=new CommonTitleBar(this);
		titleBar.setTitleView("FeedBack Message");
		titleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		// Inserting at index 0 puts the title bar above every child already declared in the
		// layout.
		mainLayout.addView(titleBar,0);
		// Login is checked only at creation, so logging in or out while this screen is open does
		// not swap the panels until the activity is recreated.
		if(DemoApplication.getInstance().isLogin()){
			User user=DemoApplication.getInstance().getLoginUser();
			// Concatenating with "" turns a null name into the literal text "null" rather than
			// passing null to setText.
			userNameTextView.setText(user.getInnerName()+"");
			emailTextView.setText(user.getEmail()+"");
			no_login_ui_display_id.setVisibility(View.GONE);
			login_display_id_layout.setVisibility(View.VISIBLE);
		}else{
			// Exactly one panel is visible at a time; GONE also frees the hidden panel's space in
			// the layout.
			no_login_ui_display_id.setVisibility(View.VISIBLE);
			login_display_id_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onExecutResultData(Object result) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
		
	}
}
