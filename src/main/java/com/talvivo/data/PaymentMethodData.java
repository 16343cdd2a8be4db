/*
 * Holds one payment option, converts it to and from a JSONObject using the server's key names, and
 * builds its list row view. toJSON and toObject use the same six keys, so a round trip keeps every
 * field. getView chooses between a logo row and a plain text row by payment_type. For logo rows it
 * starts a DownloadImageTask that fills the ImageView off the UI thread.
 */
package com.talvivo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.R;
import com.talvivo.util.HttpUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class PaymentMethodData {
	public String payment_id;
	public String payment_method_name;
	public String payment_image;
	public String payment_url;
	public String payment_type;
	public String payment_card;
	
	/**
	 * A failed put is only logged, so the returned object may lack the keys that follow the
	 * failing one.
	 */
	public static JSONObject toJSON(PaymentMethodData mData)
	{
		JSONObject mJson=new JSONObject();
		try {
			mJson.put("pay_method_id", mData.payment_id);
			mJson.put("payment_method",mData.payment_method_name);
			mJson.put("payment_card_value", mData.payment_card);
			mJson.put("payment_image",mData.payment_image);
			mJson.put("payment_type", mData.payment_type);
			mJson.put("payment_url", mData.payment_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mJson;
	}
	public static PaymentMethodData toObject(JSONObject mJson)
	{
		PaymentMethodData mData=new PaymentMethodData();
		// getString throws on a missing key; the exception is logged and the fields from that key
		// onward stay null, so callers get a partly filled object rather than an exception.
		try {
			mData.payment_id=mJson.getString("pay_method_id");
			mData.payment_method_name=mJson.getString("payment_method");
			mData.payment_card=mJson.getString("payment_card_value");
			mData.payment_image=mJson.getString("payment_image");
			mData.payment_type=mJson.getString("payment_type");
			mData.payment_url=mJson.getString("payment_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mData;
	}
	@SuppressLint("NewApi")
	public static View getView(Context mContext,PaymentMethodData mData, boolean isSelected)
	{
		
		View mView=View.inflate(mContext, R.layout.payment_method_item, null);
		// Selected rows get the highlight colour, and unselected rows have no background at all.
		if(isSelected)
		{
			mView.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff9a14));
		}
		else
		{
			mView.setBackground(null);
		}
		
		ImageView method_image_id=(ImageView)mView.findViewById(R.id.method_image_id);
		TextView method_text_id=(TextView)mView.findViewById(R.id.method_text_id);
		TextView card_number_text=(TextView)mView.findViewById(R.id.card_number_text);
		
		
		// Any type other than "Cash" (compared after trimming) is shown by its logo. The name text
		// is hidden, and the card number is written only when it is non-blank.
		if(!mData.payment_type.trim().equals("Cash"))
		{
			method_image_id.setVisibility(View.VISIBLE);
			method_text_id.setVisibility(View.GONE);
			if(!mData.payment_card.trim().equals(""))
			{
				card_number_text.setText("Card Number: "+mData.payment_card);
				card_number_text.setTextColor(mContext.getResources().getColor(R.color.color_black));
			}
			// DownloadImageTask is an inner class, so it is created through mData; the view is
			// returned at once and the logo appears only when the task finishes.
			DownloadImageTask mTask=mData.new DownloadImageTask(method_image_id);
			mTask.execute("http://www.hotelapp.example/"+mData.payment_image);
		}
		else
		{
			method_image_id.setVisibility(View.GONE);
			method_text_id.setVisibility(View.VISIBLE);
			method_text_id.setText(mData.payment_method_name);
			method_text_id.setTextColor(mContext.getResources().getColor(R.color.color_black));
		}
		
		return mView;
	}
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;

		public DownloadImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// A task cancelled before it starts skips the network entirely.
			if (isCancelled()) {
				return null;
			}
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				// The path goes through HttpUtils.toServerUrl before opening. Any failure while
				// opening or decoding leaves the result null, and the finally block closes the
				// stream once it is open.
				InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
				try {
					mIcon11 = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Bitmap result) {
			if (isCancelled()) {
				return;
			}
			// A null bitmap leaves the ImageView unchanged, so a failed download keeps whatever
			// image the layout gave it.
			if(result!=null){
				imageView.setImageBitmap(result);
			}
		}
	}
}
