/*
 * Shows the installed version, asks the install endpoint for the latest one, and offers the update
 * when the update row is tapped. The reply fills newVersion and description, which onClick later
 * compares and hands to DownLoadAppManager; both run on the UI thread, so no locking is needed.
 * Other rows open the contact and about screens, and the title bar's back icon starts
 * MainActivity.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.util.CommonUtils;
import com.talvivo.util.DownLoadAppManager;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.util.SearchAsyncTask.OnExecutEndListener;
import com.talvivo.widget.CommonTitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity implements OnExecutEndListener,OnClickListener {
	CommonTitleBar titleBar = null;
	LinearLayout mainLayout = null;
	RelativeLayout contact_us_layout_id;
	RelativeLayout update_version_layout_id;
	RelativeLayout about_us_layout_id;
	TextView current_version_id;
	TextView new_version_id;
	/**
	 * These start as empty strings, so a tap before the reply compares "" with the current
	 * version. isNewerVersion reads "" as 0, so "Current Version is New." is shown.
	 */
	String currentVersion = "";
	String newVersion = "";
	String description = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		mainLayout = (LinearLayout) findViewById(R.id.more_main_layout);

		titleBar = new CommonTitleBar(this);
		titleBar.setTitleView("More Info");
		titleBar.setBackIconListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts MainActivity without finishing this one.
				startActivity(new Intent(MoreActivity.this, MainActivity.class));
			}
		});
		mainLayout.addView(titleBar, 0);

		current_version_id = (TextView) findViewById(R.id.current_version_id);
		new_version_id = (TextView) findViewById(R.id.new_version_id);
		// Empty when the package version cannot be read.
		currentVersion = MainActivity.getAppVersionName(this);
		current_version_id.setText("current version " + currentVersion);
		
		contact_us_layout_id = (RelativeLayout) findViewById(R.id.contact_us_layout_id);
		about_us_layout_id = (RelativeLayout) findViewById(R.id.about_us_layout_id);
		update_version_layout_id = (RelativeLayout) findViewById(R.id.update_version_layout_id);

		contact_us_layout_id.setOnClickListener(this);
		about_us_layout_id.setOnClickListener(this);
		update_version_layout_id.setOnClickListener(this);

		// 联网获取最新的版本号

		SearchAsyncTask userInstall = new SearchAsyncTask(getParams_2(), "");
		userInstall.setOnExecutEndListener(this);
		userInstall.execute("http://www.travel-app.example/User/install_app_total.php");
	}

	public HashMap<String, String> getParams_2() {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("mac", CommonUtils.getMacAddress());
		return maps;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_version_layout_id:
			// Compares the stored reply with the installed version; e.g. newVersion "1.3" against
			// "1.2" starts the download manager with the server description.
			if (MainActivity.isNewerVersion(newVersion, currentVersion)) {
				DownLoadAppManager downLoad = new DownLoadAppManager(this,
						description);
				downLoad.checkUpdateInfo();
			} else {
				Toast.makeText(this, "Current Version is New.",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.contact_us_layout_id:
			Intent intent = new Intent(this, ContactUs.class);
			startActivity(intent);
			break;
		case R.id.about_us_layout_id:
			Intent intent1 = new Intent(this, AboutUsActivity.class);
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// Only the "apk_version" branch changes state. A reply without it leaves newVersion empty,
		// so the update row keeps reporting the current version as new.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = (JSONObject) obj;
					if (json.has("apk_version")) {
						String serverVersion = json.getString("apk_version");
						description = json.getString("description");
						newVersion = serverVersion;
						new_version_id.setText("New version "
								+ newVersion);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
