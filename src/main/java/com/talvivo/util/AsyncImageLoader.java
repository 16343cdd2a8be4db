/*
 * Loads hotel images asynchronously and keeps them in a soft-reference cache keyed by the full
 * loader URL. loadDrawableByTag returns a cached drawable at once. Otherwise it downloads on a new
 * thread and returns null. The downloaded drawable is then posted to a Handler, which caches it
 * and hands the HotelData to the callback on the handler's thread.
 */
package com.talvivo.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.talvivo.data.HotelData;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	
	public interface ImageCallBack
	{
		 void obtainImage(HotelData data,ImageView view);
	}
	/**
	 * Soft references let the garbage collector reclaim images under memory pressure.
	 */
	private HashMap<String,SoftReference<Drawable>> imageCache;
	 public AsyncImageLoader()
	 {
		 imageCache=new HashMap<String,SoftReference<Drawable>>();
	 }
	 public Drawable loadDrawableByTag(final HotelData tag,final ImageCallBack callback)
	 { 
		  final String url="http://www.tripdesk.example/mobile_interface/loading_image.php?url=http://www.tripdesk.example"+tag.mHotelImage;
		  // If the cached reference has been cleared, control falls through to a fresh download.
		  if(imageCache.containsKey(url))
		  {
			  SoftReference<Drawable> softReference=imageCache.get(url);
			  Drawable drawable=softReference.get();
			  if(drawable!=null)
			  {
				  return drawable;
			  }
		  }
		  // The no-argument Handler binds to the calling thread's Looper, so this method must run
		  // on a Looper thread such as the UI thread.
		  final Handler handler=new Handler()
		  {
		  
			 public void handleMessage(android.os.Message msg) 
			 {
				 HotelData data=(HotelData)msg.obj;
				 // msg.obj is the same tag object, so this rebuilds the key used above.
				 String url="http://www.tripdesk.example/mobile_interface/loading_image.php?url=http://www.tripdesk.example"+data.mHotelImage;
				 imageCache.put(url,new SoftReference<Drawable>(data.drawable));
				 callback.obtainImage(data, data.holder.hotelLogoView);
		         super.handleMessage(msg);
			 };
		    
		  };
		  
		  new Thread()
		  {
		  
			 @Override
			public void run() 
			 {
				 HotelData data = getDrawableIntoTag(tag);
			 	Message msg=new Message();
			 	msg.what=0;
			 	msg.obj=data;
				handler.sendMessage(msg);
			 }
		  }.start();
		  // Null means the image will arrive later through the callback.
		  return null;
		  
	 }
	   
	 public HotelData getDrawableIntoTag(HotelData data)
	 {
		 Drawable drawable = null;
		 try
	     {
	 		String url="http://www.tripdesk.example/mobile_interface/loading_image.php?url=http://www.tripdesk.example"+data.mHotelImage;
	    	URL request=new URL(HttpUtils.toServerUrl(url));
	        Object obj=request.getContent();
	        InputStream is=(InputStream)obj;
	        drawable=Drawable.createFromStream(is, "src");
	     }
	     catch(Exception ee)
	     {
	   	  ee.printStackTrace();
	     }
	     // Any failure leaves drawable null, and data is still returned and posted.
	     data.drawable = drawable;
	     return data;
	 }
}
