/*
 * Lists orders and builds each row through OrderData.getOrderItemView. The list passed to the
 * constructor is shown as is and exposed through the public mResultControl field, so changes made
 * to it appear once the adapter is told to redraw. The constructor clears the static
 * OrderData.lmap, which empties that map for every user of OrderData.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.data.OrderData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/*************************************
 * ClassName : OrderListAdapter 订单列表Adapter
 *************************************
 */
public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<OrderData> mResultControl;
    private ArrayList<OrderData> reouceList;
    /**
     * This starts true, and nothing in this class changes it, so the count and items always come
     * from mResultControl.
     */
    private boolean isShowResult = true;
    SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private SparseIntArray mPositionOfSection;
    private SparseIntArray mSectionOfPosition;

    public HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    public OrderListAdapter(Context context, ArrayList<OrderData> resultControl) {
        mContext = context;
        mResultControl = resultControl;
        reouceList = resultControl;
        OrderData.lmap.clear();
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        int count = 0;

        // A null list yields zero rows rather than an exception.
        if (isShowResult && mResultControl != null) {
            count = mResultControl.size();
        } else if (!isShowResult) {
        }
        return count;
    }

    @Override
    public OrderData getItem(int arg0) {
        OrderData selectedOrder = null;
        // This returns null when the list is null, and getView passes that null on to
        // OrderData.getOrderItemView.
        if (isShowResult && mResultControl != null) {
            selectedOrder = mResultControl.get(arg0);
        } else if (!isShowResult) {
        }
        return selectedOrder;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    class HeaderViewHolder {
        TextView description;
    }
    class ItemViewHoler {
        String departureCityName;// 起飞城市名称
        String arrivalCityName;// 到达城市名称
        TextView departDate;
        TextView retrunDate;
        TextView order;
        TextView orderDate;
        TextView orderStatus;
        ImageView typeImage;
        ImageView editImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and the row comes from OrderData for the order at this position
        // along with the parent.
        return OrderData.getOrderItemView(mContext, position,
                getItem(position), parent);
    }
}
