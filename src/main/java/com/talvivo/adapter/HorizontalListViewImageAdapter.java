package com.talvivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvivo.R;
import com.talvivo.data.DownloadImageTask;

/**
 * The room photos, one image per path; each is downloaded from the site by a DownloadImageTask.
 */
public class HorizontalListViewImageAdapter extends BaseAdapter {
	private static final String IMAGE_HOST = "http://www.hotel-app.example";

	private Context mContext;
	private String[] mImages;
	private LayoutInflater mInflater;

	public HorizontalListViewImageAdapter(Context context, String[] images) {
		mContext = context;
		mImages = images == null ? new String[0] : images;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return mImages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = mImages[position].trim();
		// A row already showing this path keeps its image instead of downloading it again.
		if (convertView != null && path.equals(convertView.getTag())) {
			return convertView;
		}
		View view = mInflater.inflate(R.layout.horizontal_list_item, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_list_item);
		view.setTag(path);
		new DownloadImageTask(imageView, path).execute(IMAGE_HOST + path);
		return view;
	}
}
