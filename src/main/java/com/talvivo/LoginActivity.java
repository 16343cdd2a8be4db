/*
 * Hosts a login screen that shows one of two login views at a time in a container below a title
 * bar, with two tab labels that swap them and a link to registration. The static launchers record
 * a return class before starting an activity. finish reads that static value together with the
 * launching intent's "request" extra, and uses them to choose between opening the main screen and
 * reporting a cancelled result. Activity results are passed on to the mobile login view.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.widget.CommonTitleBar;
import com.talvivo.widget.MobileLoginFragment;
import com.talvivo.widget.UserNameLoginFragment;

public class LoginActivity extends Activity implements
		OnClickListener{
	private LayoutInflater layoutInflater;
	/**
	 * Set by both static launchers before the activity starts. finish reads it, so any non-null
	 * value left here makes finish report RESULT_CANCELED instead of opening MainActivity.
	 */
	static  Class returnClass=null;
	CommonTitleBar titleBar=null;
	
	MobileLoginFragment mobileFragment;
	UserNameLoginFragment userFragment;
	FragmentManager locManager;
	LinearLayout mFramecontentlayout;
	TextView mobileTextId;
	TextView usernameTextId;
	
	//跳转到注册页面
	TextView tvRegsitry;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mdxc_activity_login);
		DemoApplication.getInstance().addActivity(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_layout);
			// The title bar is built in code and inserted at index 0 of the content layout, so it
			// comes before the views declared in the layout file. Its back icon goes through
			// finish, so the same return rule applies here as for any other exit.
			titleBar = new CommonTitleBar(this);
			titleBar.setTitleView("User Login");
			titleBar.setBackIconListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callFinish();
					
				}
			});
		layout.addView(titleBar, 0);

		mFramecontentlayout=(LinearLayout) this.findViewById(R.id.framecontentlayout);
		// Both login views are created once and reused; a tab switch only detaches one and
		// re-attaches the other.
		userFragment=new UserNameLoginFragment(this,LoginActivity.this);
		mobileFragment=new MobileLoginFragment(this,LoginActivity.this);

		// The username view goes in first, which matches userPage starting at 1 and initView
		// highlighting the username label.
		mFramecontentlayout.addView(userFragment, 0);
		// initView must run after setContentView because it looks up the labels. It must also run
		// before any tab click, because onClick uses the label fields it fills.
		initView();
		// 如果没有账户去注册界面
		tvRegsitry = (TextView) findViewById(R.id.tv_regsitry);
		tvRegsitry.setOnClickListener(this);
	}
	
	/**
	 * 1 means the username view is in the container, 0 means the mobile view; onClick flips it
	 * only when the shown view actually changes.
	 */
	private int userPage=1;
	
 private Class fragmentArray[] = { UserNameLoginFragment.class, MobileLoginFragment.class};
	private FragmentTabHost mTabHost;
	
	 private String mTextviewArray[] = { "Normal Login", "Mobile Register"};
	
	@Override
	public void finish() {
		// With no "request" extra and no returnClass, the main screen is opened before closing;
		// otherwise the result is set to RESULT_CANCELED for the caller. super.finish runs in both
		// cases.
		if (getIntent().getStringExtra("request") == null
				&& returnClass == null) {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
		} else {
			setResult(RESULT_CANCELED);}
			super.finish();
	}

	public void callFinish() {
		this.finish();
	}

	public void cancel() {
		
		this.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The userPage guard skips the swap when the tapped view is already shown. Index 0 holds
		// the current login view, so removing it before adding keeps exactly one login view in the
		// container.
		case R.id.username_text_id:
			if(userPage==0){
			userPage=1;
			mFramecontentlayout.removeViewAt(0);
			mFramecontentlayout.addView(userFragment,0);
			usernameTextId.setBackgroundColor(getResources().getColor(R.color.color_066f9b));
			mobileTextId.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			break;
		case R.id.mobile_text_id:
			if(userPage==1){
				userPage=0;
				mFramecontentlayout.removeViewAt(0);
				mFramecontentlayout.addView(mobileFragment,0);
				usernameTextId.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				mobileTextId.setBackgroundColor(getResources().getColor(R.color.color_066f9b));
				}
				break;
		case R.id.tv_regsitry:
		    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		    startActivity(intent);
			break;
	    default:break;
		}
	}

	/**
	 * Stores className in the shared static and then starts the intent as given, so the caller
	 * must already have set its target.
	 */
	public static void startActivitys(Context mContext, Intent intent,
			Class className) {
		returnClass = className;
		mContext.startActivity( intent);
	}
	
	/**
	 * Same as startActivitys but goes through startActivityForResult on mActivity, so requestCode
	 * comes back in mActivity's onActivityResult; mContext is not used.
	 */
	public static void startActivitysforResult(Activity mActivity,
			Context mContext, Intent intent, Class className,
			int requestCode) {
		returnClass = className;
		mActivity.startActivityForResult(intent, requestCode);
	}
	
	private void initView() {
		
		usernameTextId=(TextView) findViewById(R.id.username_text_id);
		usernameTextId.setOnClickListener(LoginActivity.this);
		usernameTextId.setBackgroundColor(getResources().getColor(R.color.color_066f9b));
		
		mobileTextId =(TextView) findViewById(R.id.mobile_text_id);
		mobileTextId.setOnClickListener(LoginActivity.this);

		}

		/**
		 * Every result, whatever its request code, goes to the mobile login view; super is not
		 * called.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			mobileFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		 
}
