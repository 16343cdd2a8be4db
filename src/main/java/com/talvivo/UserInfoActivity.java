/*
 * Shows the logged-in user's profile. onCreate registers the activity with the application object,
 * then either sends a logged-out user to login and closes, or fills the name, phone, email, points
 * and balance views from the login user. The edit row opens UserEditActivity, and a title bar
 * whose back icon closes the screen is added on top. The values are read once in onCreate and are
 * not refreshed when the user returns from editing.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.data.User;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

public class UserInfoActivity extends Activity implements SearchAsyncTask.OnExecutEndListener {

	/** 用户名视图 */
	TextView userView ;

	/** 手机号视图 */
	TextView phoneView ;

	/** email视图 */
	TextView emailView ;

	/** 积分视图 */
	TextView integrationView ;

	/** 钱包 */
	TextView blanceView ;

	/** 个人信息编辑 */
	LinearLayout changePasswordView ;

	/** 充值 */
	TextView reChangeView ;


	/** container */
	RelativeLayout userInfoLayout ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens before the login check, so the activity is registered even when it
		// finishes at once.
		DemoApplication.getInstance().addActivity(this) ;
		// The layout and views are set up only for a logged-in user. Otherwise the login screen
		// opens, and this activity closes.
		if( DemoApplication.getInstance().isLogin()){
			// The user is read once here; only onCreate fills the views.
			User user = DemoApplication.getInstance().getLoginUser() ;
			setContentView(R.layout.userinfo) ;

			userInfoLayout = (RelativeLayout) findViewById(R.id.user_info_rela_laytout) ;

			userView = (TextView) findViewById(R.id.user_info_username) ;
			userView.setText(user.getInnerName());
			// The colour is ARGB, with alpha FF, so the text is fully opaque black.
			userView.setTextColor(0xFF000000) ;

			phoneView = (TextView) findViewById(R.id.phone_view) ;
			phoneView.setText(user.getPhoneNumber());
			phoneView.setTextColor(0xFF000000) ;

			emailView = (TextView) findViewById(R.id.email_view) ;
			emailView.setTextColor(0xFF000000) ;
			emailView.setText(user.getEmail());

			integrationView = (TextView) findViewById(R.id.integration_view) ;
			integrationView.setTextColor(0xFF000000) ;
			// Adding "" turns the value into a String before setText, whatever type getIntegration
			// returns.
			integrationView.setText(user.getIntegration()+"");

			blanceView = (TextView) findViewById(R.id.balance_view) ;
			blanceView.setTextColor(0xFF000000) ;
			blanceView.setText(user.getBalance()+"");

			reChangeView = (TextView) findViewById(R.id.rechange_view) ;

			// Despite the field's name, tapping this row opens UserEditActivity, where the
			// password screen is reached.
			changePasswordView = (LinearLayout) findViewById(R.id.user_info_eidt_layout) ;
			changePasswordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserInfoActivity.this , UserEditActivity.class) ) ;
				}
			});

			CommonTitleBar titleBar = new CommonTitleBar(this);
			titleBar.setTitleView("User Info");
			titleBar.setBackIconListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Index 0 puts the title bar above every child the layout already has.
			userInfoLayout.addView(titleBar, 0);

		}else{
			startActivity(new Intent(this , LoginActivity.class) ) ;
			// Finishing after starting login keeps Back on the login screen from returning here.
			finish() ;
		}

	}


	@Override
	public void onExecutResultData(Object obj) {

	}
}
