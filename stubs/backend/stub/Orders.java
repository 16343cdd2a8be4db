package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend (see BackendServer): flight and hotel orders. An
 * order is priced from the stored fares or room, takes its seats or rooms, is kept for its user
 * under a new order number and is answered as order_object, JSON text as OrderData.formJson reads
 * it (nested parts are JSON text too), with order_total_price, the total in MMK to pay. Orders
 * stay unpaid: no payment can be taken here.
 */
class Orders {

	/** The failure code the payment pages report: never paid here. */
	static final String UNPAID_CODE = "05";

	// FlightSearchRequest JSON keys (com.talvivo.data.FlightSearchRequest.toJSON).
	static final String R_DEPART_DATE = "depart_date";
	static final String R_RETURN_DATE = "return_date";

	private final BackendServer server;
	/** Every order, oldest first; "user" names its user. */
	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	Orders(BackendServer server) {
		this.server = server;
	}

	/** Passengers of Myanmar nationality, who pay the local fare. */
	static int locals(JSONArray passengers) {
		int count = 0;
		for (int i = 0; i < passengers.length(); i++) {
			JSONObject p = passengers.optJSONObject(i);
			if (p != null && p.optString(Accounts.P_NATIONALITY).trim().equalsIgnoreCase("Myanmar")) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject failed(String reason) {
		return BackendServer.obj("order_state", "failed: " + reason);
	}

	/**
	 * insert_order_version_9.php and insert_hotel_order.php: an order of order_type Flight,
	 * RoundFlight or Hotel for the user order_user.
	 */
	JSONObject insert(Map<String, String> p) {
		JSONObject u = server.accounts.user(Flights.value(p, "order_user"));
		if (u == null) {
			return failed("please sign in");
		}
		String type = Flights.value(p, "order_type");
		JSONArray passengers = BackendServer.parseArray(p.get("order_passenger"));
		for (int i = 0; i < passengers.length(); i++) {
			JSONObject one = passengers.optJSONObject(i);
			if (one != null && !one.has(Accounts.P_TICKET)) {
				BackendServer.put(one, Accounts.P_TICKET, "");
			}
		}
		if (passengers.length() == 0) {
			return failed("an order needs a passenger");
		}
		int invoice = BackendServer.toInt(Flights.value(p, "order_invoice_id"), 0);
		JSONObject order = BackendServer.obj("order_id", String.valueOf(orders.size() + 1),
				"order_number", String.format("7%08d", orders.size() + 1),
				"pay_method", BackendServer.toInt(Flights.value(p, "order_pay_method"), 0),
				"order_complaining", "", "order_customer", u.optString("username"),
				"order_time", BackendServer.now(), "order_type", type,
				"order_status", 0, "order_pay_status", 0,
				"passenger_list", passengers.toString());
		long mmk;
		long usd;
		if (type.equals("Hotel")) {
			JSONObject room = server.hotels.room(invoice);
			if (room == null) {
				return failed("no such room");
			}
			JSONObject request = BackendServer.parse(p.get("request_search_object"));
			int nights = request == null ? 1
					: Hotels.nights(request.optString("request_checkin_date"), request.optString("request_checkout_date"));
			int rooms = Math.max(1, BackendServer.toInt(Flights.value(p, "room_count"), 1));
			JSONObject price = server.hotels.price(room, rooms, nights);
			if (!server.hotels.book(room, rooms)) {
				return failed("no room");
			}
			mmk = price.optLong("mmk_price");
			usd = price.optLong("usd_price");
			BackendServer.put(order, "hotel", server.hotels.orderHotel(room).toString());
			BackendServer.put(order, "search_request", request == null ? "{}" : request.toString());
		} else if (type.equals("Flight") || type.equals("RoundFlight")) {
			boolean round = type.equals("RoundFlight");
			List<JSONObject> out = server.flights.fares(invoice);
			List<JSONObject> back = round ? server.flights.fares(BackendServer.toInt(Flights.value(p, "return_fairs_id"), 0)) : null;
			if (out == null || (round && back == null)) {
				return failed("this fare is sold out or unknown, please search again");
			}
			List<JSONObject> all = new ArrayList<JSONObject>(out);
			if (back != null) {
				all.addAll(back);
			}
			int local = locals(passengers);
			JSONObject totals = server.flights.totals(all, local, passengers.length() - local);
			if (!server.flights.book(all, passengers.length())) {
				return failed("not enough seats left on this fare, please search again");
			}
			mmk = totals.optLong("mmk_total_result");
			usd = totals.optLong("usd_total_fairs_result");
			boolean foreign = local == 0;
			if (round) {
				JSONObject trip = BackendServer.obj("departureData", tripJson(out, foreign), "returnData", tripJson(back, foreign),
						"price", String.valueOf(mmk), "currency", "MMK",
						"stock", passengers.length());
				BackendServer.put(order, "round_flight", trip.toString());
			} else {
				BackendServer.put(order, "flight", tripJson(out, foreign).toString());
			}
			JSONObject request = BackendServer.parse(p.get("request_search_object"));
			BackendServer.put(order, "search_request", searchRequest(order, request, out, round).toString());
		} else {
			return failed("unknown order type " + type);
		}
		BackendServer.put(order, "contact", contact(u, Flights.value(p, "order_contact")).toString());
		BackendServer.put(order, "order_price", mmk);
		BackendServer.put(order, "mmk_order_price", String.valueOf(mmk));
		BackendServer.put(order, "usd_order_price", String.valueOf(usd));
		BackendServer.put(order, "order_total_price", String.valueOf(mmk));
		BackendServer.put(order, "currency", server.currency("MMK").toString());
		BackendServer.put(order, "mmk_currency", server.currency("MMK").toString());
		BackendServer.put(order, "order_price_currency", server.currencyId("MMK"));
		BackendServer.put(order, "payment_id", Flights.value(p, "payment_id"));
		BackendServer.put(order, "order_user", u.optString("id"));
		orders.add(order);
		return BackendServer.obj("order_state", "success", "order_object", order.toString());
	}

	/** order_contact: a ContactUser as JSON text (hotel orders) or a saved contact's id (flight orders). */
	private JSONObject contact(JSONObject u, String given) {
		JSONObject contact = BackendServer.parse(given);
		if (contact == null) {
			contact = server.accounts.contact(u, given);
		}
		if (contact == null) {
			contact = BackendServer.obj("contact_id", given, "contact_name", "", "contact_mobile", "", "contact_email", "",
					"contact_address", "", "contact_country_code", "", "country_name", "");
		}
		BackendServer.put(contact, "contact_user", u.optString("id"));
		return contact;
	}

	/** The booked flight, or connection with its second leg in stop_route, as FlightData.fromJSON reads it. */
	private JSONObject tripJson(List<JSONObject> fares, boolean foreign) {
		JSONObject first = server.flights.flightJson(server.flights.flightOf(fares.get(0)), fares.get(0), foreign);
		if (fares.size() > 1) {
			JSONObject second = server.flights.flightJson(server.flights.flightOf(fares.get(1)), fares.get(1), foreign);
			BackendServer.put(first, "price", String.valueOf(server.flights.price(fares, foreign)[0]));
			BackendServer.put(first, "stop_route", second);
		}
		return first;
	}

	/** As SearchRequestData.fromJSON reads a flight order's search (every key present). */
	private JSONObject searchRequest(JSONObject order, JSONObject request, List<JSONObject> out, boolean round) {
		String from = server.flights.flightOf(out.get(0)).optString("from");
		String to = server.flights.flightOf(out.get(out.size() - 1)).optString("to");
		String depart = request == null ? "" : request.optString(R_DEPART_DATE);
		String back = request == null || !round ? "" : request.optString(R_RETURN_DATE);
		return BackendServer.obj("request_id", BackendServer.toInt(order.optString("order_id"), 0),
				"request_arriva_date", back, "request_depart_date", depart,
				"request_checkin_date", "", "request_checkout_date", "",
				"request_order_type", 0, "request_trip_type", round ? "Round" : "OneWay",
				"request_order_id", order.optString("order_id"),
				"search_departure_city_code", from, "search_arrival_city_code", to,
				"search_departure_city_name", server.flights.cityName(from),
				"search_arrival_city_name", server.flights.cityName(to),
				"search_departure_airport_name", server.flights.airportName(from),
				"search_arrival_airport_name", server.flights.airportName(to),
				"search_hotel_city_hotel_name", "");
	}

	/** query_order_version_9.php: dataResult, the user's orders, newest first. */
	JSONObject query(Map<String, String> p) {
		String user = Flights.value(p, "userId");
		JSONArray list = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (!user.isEmpty() && orders.get(i).optString("order_user").equals(user)) {
				list.put(orders.get(i));
			}
		}
		return BackendServer.obj("dataResult", list);
	}
}
