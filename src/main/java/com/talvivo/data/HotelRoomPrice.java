/*
 * Represents one hotel room type with its price, capacity, bed preference and remaining count.
 * formJSON builds it from server JSON and toJSON writes it back. compareTo ranks rooms by USD
 * price, then by MMK price. getView keeps one list row per position in the static lmap, which
 * every caller shares, so a row handed over once comes back again on the same screen.
 * DownloadImageTask is an inner class that needs an enclosing instance; it fetches an image on a
 * background thread and sets it as an ImageView background on the UI thread.
 */
package com.talvivo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talvivo.util.HttpUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements raw Comparable, so compareTo takes Object and casts it; comparing against any other
 * type throws ClassCastException.
 */
public class  HotelRoomPrice implements Comparable {


    public int roomTypeId ;
    /**
     * formJSON never sets this, so rooms built from JSON compare on 0 here and toJSON writes 0.
     */
    public int roomPrice_mmk ;
    /**
     * Filled from the JSON key "price", but toJSON writes it as "room_price_usd".
     */
    public int roomPrice_usd ;
    public String roomImage;
    public String roomTypeName;
    public int maxPeople;
    public String bedPreference ;
    /**
     * formJSON does not read this; toJSON writes it under "condition".
     */
    public String roomCondition;
    public int remainingNum;

    /**
     * Shared by every list using getView; keyed by position only. Views are held weakly, so a
     * closed screen's views can be freed.
     */
    static HashMap<Integer, WeakReference<View>> lmap = new HashMap<Integer, WeakReference<View>>();

    public HotelRoomPrice() {
        super();
    }


    /**
     * Reads the fields in order. The first missing or mistyped key ends parsing and prints the
     * exception, and the partly filled object is still returned, never null.
     */
    public static HotelRoomPrice formJSON(JSONObject json) {
        HotelRoomPrice mHotelRoomPrice = new HotelRoomPrice();
        try {
            mHotelRoomPrice.roomTypeId = json.getInt("room_type_id");
            mHotelRoomPrice.roomPrice_usd = json.getInt("price");
            mHotelRoomPrice.roomImage = json.getString("room_image");
            mHotelRoomPrice.roomTypeName = json.getString("room_type_name");
            mHotelRoomPrice.bedPreference = json.getString("bed_preference");
            mHotelRoomPrice.maxPeople = json.getInt("max_perple");
            mHotelRoomPrice.remainingNum = json.getInt("remaining_num");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mHotelRoomPrice;
    }

    /**
     * Uses keys that differ from formJSON's for the USD price and the people count. Reading this
     * output back with formJSON stops at "price", so only roomTypeId is restored.
     */
    public static JSONObject toJSON(HotelRoomPrice mPrice) {
        JSONObject json = new JSONObject();

        try {
            json.put("room_type_id", mPrice.roomTypeId);
            json.put("room_price_mmk", mPrice.roomPrice_mmk);
            json.put("room_price_usd", mPrice.roomPrice_usd);
            json.put("room_image", mPrice.roomImage);
            json.put("room_type_name", mPrice.roomTypeName);
            json.put("max_people", mPrice.maxPeople);
            json.put("remaining_num", mPrice.remainingNum);
            json.put("condition", mPrice.roomCondition);
            json.put("bed_preference", mPrice.bedPreference);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return json;

    }

    // Caches one view per list position; the first view given for a position is reused afterwards
    // on the same screen (mContext).
    public static View getView(Context mContext, int positon,
                               View convertView, HotelData mData) {
        // A missing key gives null, and so does a key whose view was already collected; either
        // case falls through to storing the caller's view.
        View cached = lmap.containsKey(positon) ? lmap.get(positon).get() : null;
        // The context check keeps a still-live view from another screen out of this one; on a
        // match the caller's convertView is ignored.
        if (cached != null && cached.getContext() == mContext) {
            convertView = cached;
        } else {
            // Replaces any stale entry; a null convertView is stored and returned as null.
            // Example: position 3 first given view A stores A, and a later call on the same screen
            // with view B returns A.
            lmap.put(positon, new WeakReference<View>(convertView));
        }

        return convertView;

    }

    @Override
    public int compareTo(Object another) {
        // The second test returns -1 whenever the first did not return 1 yet the prices differ,
        // which means this room is cheaper. Example: USD 50 vs 60 gives -1; USD 60 vs 60 with MMK
        // 900 vs 1000 gives -1; equal in both gives 0.
        HotelRoomPrice lCurrentItem = (HotelRoomPrice) another;

        // Orders by the USD price, and rooms of the same USD price by the MMK price.
        if (this.roomPrice_usd > lCurrentItem.roomPrice_usd
                || this.roomPrice_usd == lCurrentItem.roomPrice_usd && this.roomPrice_mmk > lCurrentItem.roomPrice_mmk)
            return 1;
        else if (this.roomPrice_usd != lCurrentItem.roomPrice_usd
                || this.roomPrice_mmk != lCurrentItem.roomPrice_mmk)
            return -1;
        else
            return 0;
    }

    /**
     * Non-static inner class, so it can only be created through a HotelRoomPrice instance.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String iconname;

        public DownloadImageTask(ImageView bmImage, String iconname) {
            this.bmImage = bmImage;
            this.iconname = iconname;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap icon = null;
            // Only the first URL is used, and it is passed through HttpUtils.toServerUrl before
            // opening. Any failure in the URL, the network or decoding returns null.
            String urldisplay = urls[0];
            try {
                InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decode at half resolution
                options.inSampleSize = 2;
                // inSampleSize 2 halves both width and height, so the bitmap holds about a quarter
                // of the pixels.
                icon = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. The bitmap becomes the view's background, not its image
            // source; setBackground needs API 16, hence the lint suppression.
            bmImage.setBackground(new BitmapDrawable(result).getCurrent());
        }
    }
}
