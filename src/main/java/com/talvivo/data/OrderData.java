/*
 * Holds one booking order (a flight, a round-trip flight or a hotel) and reads it from server JSON
 * and writes it back. It also builds the order's row for the order list and formats its amount for
 * payment. formJson and toJSON both choose the nested trip object and the kind of search request
 * from orderType, so that field must be set before toJSON runs. getOrderItemView builds a row from
 * the route or hotel name, the dates and a status label, and keeps it in the static lmap by list
 * position. getPrice works on totalOtherPrice, which formJson fills only alongside
 * mmk_order_price.
 */
package com.talvivo.data;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderData {

    public String orderId;
    public int invoiceId;
    public String orderNumber;
    /**
     * Search data for flight and round-trip orders. Hotel orders use hotelRequest instead; both
     * are stored under the search_request key.
     */
    public SearchRequestData request;
    public HotelSearchRequest hotelRequest;
    public ContactUser mOrderContact;
    public String orderMac;
    public int orderPayMethod;
    public String orderIP;
    public String orderComplaining;
    public String orderCustomer;
    public int currencyCode;
    public String customerProcessTime;
    public String orderDelived;
    public String orderProductDesc;
    public String orderType;
    public String orderUser;
    public Currency currency;
    public Currency mmKCurrency;

    public int return_fairs_id;

    public int orderState;
    public int orderPayState;
    /**
     * formJson fills this from order_price, then replaces it with mmk_order_price when that key
     * exists.
     */
    public String orderPrice = "";
    public String orderOtherPrice = "";
    public String orderTime;
    public HotelOrderData mHotelOrderData;
    public RoundFlightData mRoundFlightData;
    public List<Passenger> orderPersonList = new ArrayList<Passenger>();
    public FlightData mFlight;
    /**
     * Not read by formJson; toJSON writes it as order_other_price.
     */
    public String display_price = "";
    SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Whole-number amount with two implied decimals; pay methods 0 and 4 need it zero-padded to 10 digits.
    public String getPrice() {
        // Example: totalOtherPrice "125.50" with pay method 1 gives "12500". With method 0 or 4 it
        // gives "0000000125" plus "00", twelve characters. Null or empty gives "".
        String price = "";
        if (totalOtherPrice != null && !totalOtherPrice.equals("")) {
            // Drops the decimal part without rounding and stores the shortened value back in the
            // field, so a later toJSON writes it without decimals.
            if (totalOtherPrice.indexOf(".") != -1)
                totalOtherPrice = totalOtherPrice.substring(0,
                        totalOtherPrice.indexOf("."));
            if (orderPayMethod != 4 && orderPayMethod != 0) {
                price = totalOtherPrice + "00";
            } else {

                // An amount longer than 10 digits makes this negative, so no padding is added.
                int legth = 10 - totalOtherPrice.length();
                for (int x = 0; x < legth; x++) {
                    price = price + "0";
                }
                price = price + totalOtherPrice + "00";
            }
            return price;
        }
        return price;

    }

    /**
     * USD amount as text; formJson sets it from usd_order_price only when mmk_order_price is also
     * present.
     */
    public String totalOtherPrice = "";

    /**
     * Reads keys in order; the first missing or mistyped key ends parsing, prints the exception
     * and returns the partly filled object, never null. order_user is read last, so any earlier
     * failure leaves it null.
     */
    public static OrderData formJson(JSONObject json) {
        OrderData mData = new OrderData();

        try {
            mData.orderId = json.getString("order_id");
            mData.orderNumber = json.getString("order_number");
            mData.orderPayMethod = json.getInt("pay_method");
            mData.orderComplaining = json.getString("order_complaining");
            mData.orderCustomer = json.getString("order_customer");
            mData.orderPrice = "" + json.getInt("order_price");
            mData.orderTime = json.getString("order_time");
            mData.orderType = json.getString("order_type");
            mData.orderState = json.getInt("order_status");
            mData.orderPayState = json.getInt("order_pay_status");
            // orderType picks the nested object: exactly "Flight", any type starting with "Round",
            // or exactly "Hotel"; other types get none. Each nested value is read as text and
            // parsed again into a JSONObject.
            if (mData.orderType.equals("Flight")
                    && json.has("flight")) {
                JSONObject flightJSON = new JSONObject(json.getString("flight"));
                mData.mFlight = FlightData.fromJSON(flightJSON);
            } else if (mData.orderType.startsWith("Round")
                    && json.has("round_flight")) {
                RoundFlightData roundFlightData = new RoundFlightData();
                JSONObject flightJSON = new JSONObject(json.getString("round_flight"));
                mData.mRoundFlightData = RoundFlightData.fromJSON(roundFlightData, flightJSON);
            } else if (mData.orderType.equals("Hotel")
                    && json.has("hotel")) {
                JSONObject hotelJson = new JSONObject(json.getString("hotel"));
                mData.mHotelOrderData = HotelOrderData.toObject(hotelJson);
            }
            if (json.has("passenger_list")) {
                JSONArray userJson = new JSONArray(
                        json.getString("passenger_list"));
                for (int i = 0; i < userJson.length(); i++) {
                    Passenger passenger = null;
                    // Hotel passengers are parsed with the overload taking true; all other order
                    // types use the one-argument form.
                    if (mData.orderType.equals("Hotel"))
                        passenger = Passenger.fromJSON(userJson
                                .getJSONObject(i), true);
                    else
                        passenger = Passenger.fromJSON(userJson
                                .getJSONObject(i));
                    mData.orderPersonList.add(passenger);
                }
            }
            if (json.has("contact"))
                mData.mOrderContact = ContactUser.fromJSON(new JSONObject(
                        json.getString("contact")));
            if (json.has("search_request")) {
                // The same key is parsed as a hotel or a flight search depending on orderType; a
                // failed hotel parse leaves hotelRequest null.
                if (mData.orderType.equals("Hotel"))
                    mData.hotelRequest = HotelSearchRequest.fromJSON(new JSONObject(
                            json.getString("search_request")));
                else
                    mData.request = SearchRequestData.fromJSON(new JSONObject(json
                            .getString("search_request")));
            }

            if (json.has("currency")) {

                mData.currency = Currency.formJSON(new JSONObject(json
                        .getString("currency")));
            }
            if (json.has("mmk_currency")) {

                mData.mmKCurrency = Currency.formJSON(new JSONObject(json
                        .getString("mmk_currency")));
            }
            // When this key exists, both amounts come from these keys. A missing usd_order_price
            // then throws, which also skips order_price_currency and order_user.
            if (json.has("mmk_order_price")) {
                mData.orderPrice = json.getString("mmk_order_price");
                mData.totalOtherPrice = json.getString("usd_order_price");
            }
            if (json.has("order_price_currency")) {
                mData.currencyCode = json.getInt("order_price_currency");

            }


            mData.orderUser = json.getString("order_user");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mData;
    }

    /**
     * Only JSONException is caught, so a null orderType throws NullPointerException to the caller
     * from the type tests below.
     */
    public static JSONObject toJSON(OrderData mData) {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", mData.orderId);
            json.put("order_number", mData.orderNumber);
            json.put("pay_method", mData.orderPayMethod);
            json.put("order_complaining", mData.orderComplaining);
            json.put("order_customer", mData.orderCustomer);
            json.put("orderDelived", mData.orderDelived);
            // Written as a string; formJson reads it back with getInt and then overrides it
            // whenever mmk_order_price was also written.
            json.put("order_price", mData.orderPrice);
            json.put("order_other_price", mData.display_price);
            json.put("order_time", mData.orderTime);
            json.put("orderProductDesc", mData.orderProductDesc);
            json.put("order_status", mData.orderState);
            json.put("order_pay_status", mData.orderPayState);
            json.put("order_type", mData.orderType);
            json.put("order_user", mData.orderUser);
            // Uses the same type tests as formJson, so the nested key written here is the one
            // formJson reads for that type.
            if (mData.orderType.equals("Flight")) {
                json.put("flight", FlightData.toJson(mData.mFlight));

            } else if (mData.orderType.startsWith("Round")) {
                json.put("round_flight", RoundFlightData.toJson(mData.mRoundFlightData));
            } else if (mData.orderType.equals("Hotel"))
                json.put("hotel", HotelOrderData.toJSON(mData.mHotelOrderData));
            if (mData.orderPersonList.size() > 0) {
                JSONArray userJson = new JSONArray();
                for (Passenger user : mData.orderPersonList) {
                    userJson.put(Passenger.toJSON(user));
                }
                json.put("passenger_list", userJson);
            }
            if (mData.mOrderContact != null)
                json.put("contact", ContactUser.toJSON(mData.mOrderContact));
            if (mData.request != null) {
                json.put("search_request", SearchRequestData.toJSON(mData.request));
            }
            // When both searches are set, the hotel one overwrites the flight one under the same
            // key.
            if (mData.hotelRequest != null) {
                json.put("search_request", HotelSearchRequest.toJSON(mData.hotelRequest));
            }
            if (mData.currency != null) {
                json.put("currency", Currency.toJSON(mData.currency));
            }
            if (mData.mmKCurrency != null) {
                json.put("mmk_currency", Currency.toJSON(mData.mmKCurrency));
            }

            // Each amount is written only when non-empty. formJson reads usd_order_price whenever
            // mmk_order_price exists, so output with an orderPrice but an empty totalOtherPrice
            // fails at that key when read back.
            if (!mData.totalOtherPrice.equals("")) {
                json.put("usd_order_price", mData.totalOtherPrice);
            }
            if (!mData.orderPrice.equals("")) {
                json.put("mmk_order_price", mData.orderPrice);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return json;
    }

    /**
     * Static cache of list rows keyed by position only; each new OrderListAdapter clears it.
     */
    public static HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    /**
     * Shared mutable instance; a change to its fields is seen by every user.
     */
    public static OrderData defualtData = new OrderData();

    /**
     * A position already in lmap returns its stored row without rebinding, so a different order
     * later shown at that position keeps the old row's text. A null mData fails the instanceof
     * test and returns null without caching.
     */
    public static View getOrderItemView(Context mContext, int positon,
                                        OrderData mData, ViewGroup mParents) {
        View convertView = null;
        if (lmap.containsKey(positon)) {
            convertView = lmap.get(positon);
        } else {
            ItemViewHoler itemViewHoler = null;

            if (mData instanceof OrderData) {
                if (convertView == null) {
                    // ItemViewHoler is an inner class, so it is created through mData.
                    itemViewHoler = mData.new ItemViewHoler();
                    // Inflated with attachToRoot false, so the row gets the parent's layout params
                    // but is not added to the parent here.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.view_order_item, mParents, false);
                    itemViewHoler.order = (TextView) convertView
                            .findViewById(R.id.order_depart_city_text);
                    itemViewHoler.orderDate = (TextView) convertView
                            .findViewById(R.id.order_date);
                    itemViewHoler.departDate = (TextView) convertView
                            .findViewById(R.id.order_depart_date);
                    itemViewHoler.orderStatus = (TextView) convertView
                            .findViewById(R.id.order_status_text);
                    itemViewHoler.editImage = (ImageView) convertView
                            .findViewById(R.id.order_image_edit);
                    itemViewHoler.retrunDate = (TextView) convertView
                            .findViewById(R.id.order_retrun_date);

                    itemViewHoler.typeImage = (ImageView) convertView
                            .findViewById(R.id.order_type_image_view);

                } else {
                    itemViewHoler = (ItemViewHoler) convertView.getTag();
                }

                try {
                    // A null orderType throws here and is caught below, leaving only the layout's
                    // default texts in the row.
                    if (mData.orderType
                            .equals("Flight")) {
                        itemViewHoler.typeImage
                                .setImageResource(R.drawable.flight_order);


                        // A null request throws and the outer catch logs the order number. With a
                        // null departure city name, only the type image is set before the status.
                        if (mData.request.search_departure_city_name != null) {
                            itemViewHoler.departureCityName = mData.request.search_departure_city_name;
                            itemViewHoler.arrivalCityName = mData.request.search_arrival_city_name;
                            itemViewHoler.order
                                    .setText(itemViewHoler.departureCityName
                                            + "("
                                            + mData.request.search_departure_city_code
                                            + ")" + " - "
                                            + itemViewHoler.arrivalCityName
                                            + "("
                                            + mData.request.search_arrival_city_code
                                            + ")");
                            itemViewHoler.orderDate.setText("orderDate "
                                    + mData.orderTime);
                            itemViewHoler.retrunDate.setVisibility(View.GONE);
                            // The inner catch means a missing mFlight loses only the depart date
                            // text, not the status set below.
                            try {
                                itemViewHoler.departDate.setText("departDate "
                                        + mData.request.request_depart_date + " " + mData.mFlight.departureTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("tests", "" + mData.orderNumber);
                            }
                        }
                    } else if (mData.orderType.contains("Round")) {
                        itemViewHoler.typeImage
                                .setImageResource(R.drawable.flight_order);

                        // Round-trip and hotel rows show the second date line, which flight rows
                        // hide.
                        itemViewHoler.retrunDate.setVisibility(View.VISIBLE);
                        itemViewHoler.departureCityName = mData.request.search_departure_city_name;
                        itemViewHoler.arrivalCityName = mData.request.search_arrival_city_name;
                        itemViewHoler.order
                                .setText(itemViewHoler.departureCityName
                                        + "("
                                        + mData.mRoundFlightData.departureData.departureAirPort
                                        + ")" + " - "
                                        + itemViewHoler.arrivalCityName
                                        + "("
                                        + mData.mRoundFlightData.departureData.arriveAirPort
                                        + ")");
                        itemViewHoler.orderDate.setText("orderDate "
                                + mData.orderTime);
                        itemViewHoler.departDate.setText("departDate "
                                + mData.request.request_depart_date);
                        itemViewHoler.retrunDate.setText("returnDate "
                                + mData.request.request_arriva_date);
                    } else if (mData.orderType.equals("Hotel")) {
                        itemViewHoler.typeImage
                                .setImageResource(R.drawable.hotel_search_history);
                        itemViewHoler.retrunDate.setVisibility(View.VISIBLE);
                        itemViewHoler.order
                                .setText(mData.mHotelOrderData.mHotelName);
                        itemViewHoler.orderDate.setText("orderDate "
                                + mData.orderTime);
                        itemViewHoler.departDate.setText("CheckInDate "
                                + mData.hotelRequest.mCheckinDate);
                        itemViewHoler.retrunDate.setText("CheckOutDate "
                                + mData.hotelRequest.mCheckOutDate);
                    }

                    // Status text and color come from orderState, and for states 3 and 0 also from
                    // orderPayState. For example, state 3 with pay state 3 shows Refunded in
                    // yellow, and state 0 with pay state 1 shows "Un Process,Paid" in black. A
                    // state not listed leaves the text empty and the color as the layout set it.
                    String status = "";
                    if (mData.orderState == 3) {
                        if (mData.orderPayState == 3) {
                            status = "Refunded";
                            itemViewHoler.orderStatus
                                    .setTextColor(Color.YELLOW);
                        } else {
                            status = "Processed";
                            itemViewHoler.orderStatus
                                    .setTextColor(Color.GREEN);
                        }
                    } else if (mData.orderState == 4) {
                        status = "Canceled";
                        itemViewHoler.orderStatus.setTextColor(Color.RED);

                    } else if (mData.orderState == 2) {
                        status = "Processing";
                        itemViewHoler.orderStatus.setTextColor(Color.BLUE);

                    } else if (mData.orderState == 5) {
                        status = "Holding";
                        itemViewHoler.orderStatus
                                .setTextColor(convertView.getResources()
                                        .getColor(R.color.orange));
                    } else if (mData.orderState == 0) {
                        if (mData.orderPayState == 1) {
                            status = "Un Process,Paid";
                        } else {
                            status = "Un Process,Un Paid";
                        }
                        itemViewHoler.orderStatus.setTextColor(Color.BLACK);
                    } else if (mData.orderState == 5) {
                        status = "system confirming";
                        itemViewHoler.orderStatus
                                .setTextColor(convertView.getResources()
                                        .getColor(R.color.orange));
                    }
                    itemViewHoler.orderStatus.setText(status);
                    itemViewHoler.editImage
                            .setImageResource(R.drawable.icon_right_arrow);

                } catch (Exception e) {
                    Log.d("order_number", "" + mData.orderNumber);
                    e.printStackTrace();
                }
                // Reached even after a caught exception, so a partly filled row is cached and
                // returned for that position from then on.
                convertView.setTag(itemViewHoler);
                lmap.put(positon, convertView);
            }
        }
        return convertView;
    }


    /**
     * Holds the row's views plus the city names used to build the route text; it is stored as the
     * row's tag.
     */
    class ItemViewHoler {
        TextView order;
        TextView orderDate;
        TextView departDate;
        ImageView editImage;
        TextView retrunDate;
        TextView orderStatus;
        String departureCityName;
        String arrivalCityName;
        ImageView typeImage;
    }

    class HeaderViewHolder {
        TextView description;
    }
}
