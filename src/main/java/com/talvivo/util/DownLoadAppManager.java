/*
 * Runs an app update in three steps. checkUpdateInfo asks the user with mDescription. downloadApk
 * shows a horizontal progress dialog from 0 to 100 and starts DownloadApkTask. The task's result
 * then either opens the package installer or shows a toast. The progress dialog is shared state
 * that the task updates and dismisses from its UI-thread callbacks.
 */
package com.talvivo.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talvivo.Constant;
import com.talvivo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the new version of the app: on yes it downloads the APK from
 * CommonUtils.CHECK_APP_VERSION_URL (through HttpUtils.toServerUrl) into Constant.ROOT_DIR and
 * hands it to the package installer; on no nothing happens.
 */
public class DownLoadAppManager {
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	private Context mContext;
	private String mDescription;
	private ProgressDialog mProgressDialog;

	public DownLoadAppManager(Context context, String description) {
		mContext = context;
		mDescription = description;
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.update);
		builder.setMessage(mDescription);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.update);
		mProgressDialog.setMessage("Downloading...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new DownloadApkTask().execute(HttpUtils.toServerUrl(CommonUtils.CHECK_APP_VERSION_URL));
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), APK_TYPE);
		// The flag lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	class DownloadApkTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// Any status but 200 gives null, which onPostExecute reports as a failed download.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// This is -1 when the server sends no length; then no progress is published and
				// the bar stays at 0.
				int length = conn.getContentLength();
				File dir = new File(Constant.ROOT_DIR);
				dir.mkdirs();
				// The file takes the last segment of the URL path; an empty path or "/" gives an
				// empty name, and "update.apk" is used instead.
				String name = new File(url.getPath()).getName();
				File apkFile = new File(dir, name.length() > 0 ? name : "update.apk");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buffer = new byte[4096];
					int count = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						if (length > 0) {
							// The long multiply keeps count times 100 from overflowing an int on
							// large files; 2048 of 8192 bytes gives 25.
							publishProgress((int) (count * 100L / length));
						}
					}
				} finally {
					out.close();
					in.close();
				}
				return apkFile;
			} catch (Exception e) {
				Log.w("DownLoadAppManager", params[0], e);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// Dismissed first so the dialog is gone before the toast or the installer appears.
			mProgressDialog.dismiss();
			if (apkFile == null) {
				Toast.makeText(mContext, "Download failed, please try again later.",
						Toast.LENGTH_SHORT).show();
			} else {
				installApk(apkFile);
			}
		}
	}
}
