/*
 * Fetches one image in the background and sets it as the given view's background on the UI thread.
 * Only the first URL argument is used, after HttpUtils.toServerUrl resolves it.
 */
package com.talvivo.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talvivo.util.HttpUtils;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
	ImageView bmImage;
	String iconname;
	
	
	public DownloadImageTask(ImageView bmImage, String iconname)
	{
		this.bmImage = bmImage;
		this.iconname = iconname;
	}

	protected Bitmap doInBackground(String... urls)
	{
		if (isCancelled()){ return null;}
		String urldisplay = urls[0];
		Bitmap mIcon11 = null;
		
		try
		{
			// Any network or decode error is caught below and leaves the result null.
			InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Returns null if the stream cannot be decoded; the stream is closed either way.
			try {
				mIcon11 = BitmapFactory.decodeStream(in,null,options);
			} finally {
				in.close();
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return mIcon11;
	}

	protected void onPostExecute(Bitmap result)
	{
		// A task cancelled after download leaves the view untouched.
		if (isCancelled()){ return; }
		
		// A failed download clears any background already on the view.
		if (result == null)
		{
			bmImage.setBackground(null);
		}
		else
		{
			Drawable drawable = new BitmapDrawable(result);
			bmImage.setBackground(drawable.getCurrent());
		}
	}
}
