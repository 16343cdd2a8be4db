/*
 * Package-private holder caching a row's selected-state image and currency text views.
 */
package com.talvivo.data;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderFor {

	ImageView selectedImage;
	TextView currency_text;
}
