/*
 * Caches the views of one list row plus its image download task; only hotelLogoView is public, and
 * the rest are package-private.
 */
package com.talvivo.data;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {

	public ImageView hotelLogoView;
	TextView priceTextView;
	TextView hotelNameView;
	LinearLayout startLayout;
	TextView startNumTextView;
	TextView buildNameTextView;
	TextView priceCurrencyTextView;
	DownloadImageTask tast;
}
