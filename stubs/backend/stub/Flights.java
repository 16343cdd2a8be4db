package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend (see BackendServer): airports, a week's timetable
 * with fares and seats left, the flight search (direct flights, and connections through a hub
 * with a layover), the fares of a chosen trip for a passenger list, and the seats an order takes.
 * Flights are written as FlightData.fromJSON reads them.
 *
 * A fare id names one fare of one flight; a connection's fare id joins its two legs' ids as
 * first * 100000 + second. A fare id of 0 means no fare has seats enough.
 */
class Flights {

	private static final int JOINED = 100000;

	private final BackendServer server;
	private final Map<String, JSONObject> airports = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> flights = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> flightById = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> fareById = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> flightOfFare = new LinkedHashMap<Integer, JSONObject>();
	private final int minLayover;
	private final int maxLayover;

	Flights(BackendServer server) {
		this.server = server;
		JSONArray list = server.data.optJSONArray("airports");
		for (int i = 0; i < list.length(); i++) {
			airports.put(list.optJSONObject(i).optString("code"), list.optJSONObject(i));
		}
		list = server.data.optJSONArray("flights");
		for (int i = 0; i < list.length(); i++) {
			JSONObject f = list.optJSONObject(i);
			flights.add(f);
			flightById.put(f.optInt("id"), f);
			JSONArray fares = f.optJSONArray("fares");
			for (int j = 0; j < fares.length(); j++) {
				int id = fares.optJSONObject(j).optInt("id");
				if (id <= 0 || id >= JOINED / 5 || fareById.containsKey(id)) {
					throw new IllegalStateException("data.json: bad or repeated fare id " + id);
				}
				fareById.put(id, fares.optJSONObject(j));
				flightOfFare.put(id, f);
			}
		}
		JSONObject c = server.data.optJSONObject("connection");
		minLayover = c.optInt("min_layover_minutes", 45);
		maxLayover = c.optInt("max_layover_minutes", 360);
	}

	void setStock(int fareId, int stock) {
		JSONObject fare = fareById.get(fareId);
		if (fare == null) {
			throw new IllegalArgumentException("no fare " + fareId);
		}
		BackendServer.put(fare, "stock", stock);
	}

	// ---- the timetable ----

	static int minutes(String time) {
		String[] hm = time.trim().split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	/** "Mon".."Sun" of a yyyy/MM/dd (or yyyy-MM-dd) date, or null. */
	static String weekday(String date) {
		LocalDate day = date(date);
		return day == null ? null : day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
	}

	static LocalDate date(String date) {
		if (date == null) {
			return null;
		}
		try {
			return LocalDate.parse(date.trim().replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean operates(JSONObject flight, String weekday) {
		JSONArray days = flight.optJSONArray("days");
		if (days == null) {
			return "daily".equals(flight.optString("days"));
		}
		for (int i = 0; i < days.length(); i++) {
			if (days.optString(i).equalsIgnoreCase(weekday)) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> flightsOn(String from, String to, String weekday) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject f : flights) {
			if ((from == null || f.optString("from").equals(from)) && (to == null || f.optString("to").equals(to))
					&& operates(f, weekday)) {
				found.add(f);
			}
		}
		return found;
	}

	private static boolean overnight(JSONObject f) {
		return minutes(f.optString("arr")) < minutes(f.optString("dep"));
	}

	// ---- fares ----

	/** The local (Myanmar) or foreign price of a fare: {amount, currency}. */
	static String[] money(JSONObject fare, boolean foreign) {
		return fare.optString(foreign ? "foreign" : "local").trim().split("\\s+");
	}

	/** The cheapest fare of the flight with seats for n, or null. */
	private JSONObject offered(JSONObject flight, int n) {
		JSONObject best = null;
		JSONArray fares = flight.optJSONArray("fares");
		for (int i = 0; i < fares.length(); i++) {
			JSONObject fare = fares.optJSONObject(i);
			if (fare.optInt("stock") >= Math.max(n, 1) && (best == null || usd(fare) < usd(best))) {
				best = fare;
			}
		}
		return best;
	}

	private JSONObject cheapest(JSONObject flight) {
		JSONObject best = null;
		JSONArray fares = flight.optJSONArray("fares");
		for (int i = 0; i < fares.length(); i++) {
			if (best == null || usd(fares.optJSONObject(i)) < usd(best)) {
				best = fares.optJSONObject(i);
			}
		}
		return best;
	}

	private double usd(JSONObject fare) {
		String[] m = money(fare, true);
		return server.toUsd(Double.parseDouble(m[0]), m[1]);
	}

	/** The fares a fare id stands for (one, or two for a connection), or null. */
	List<JSONObject> fares(int fareId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (fareById.containsKey(fareId)) {
			found.add(fareById.get(fareId));
		} else if (fareById.containsKey(fareId / JOINED) && fareById.containsKey(fareId % JOINED)) {
			found.add(fareById.get(fareId / JOINED));
			found.add(fareById.get(fareId % JOINED));
		} else {
			return null;
		}
		return found;
	}

	JSONObject flightOf(JSONObject fare) {
		return flightOfFare.get(fare.optInt("id"));
	}

	/** The fare id of the cheapest fares with seats for n on these flights, 0 when one has none. */
	private int fareId(List<JSONObject> legs, int n) {
		int id = 0;
		for (JSONObject leg : legs) {
			JSONObject fare = offered(leg, n);
			if (fare == null) {
				return 0;
			}
			id = id * JOINED + fare.optInt("id");
		}
		return id;
	}

	/** The price of these fares for one passenger, in the currency of the first: {amount, currency}. */
	Object[] price(List<JSONObject> fares, boolean foreign) {
		String currency = money(fares.get(0), foreign)[1];
		double amount = 0;
		for (JSONObject fare : fares) {
			String[] m = money(fare, foreign);
			amount += server.toUsd(Double.parseDouble(m[0]), m[1]) * server.rate(currency);
		}
		return new Object[] { Math.round(amount), currency };
	}

	/** Takes n seats on each fare, or none and false when one has fewer left. */
	boolean book(List<JSONObject> fares, int n) {
		for (JSONObject fare : fares) {
			if (fare.optInt("stock") < n) {
				return false;
			}
		}
		for (JSONObject fare : fares) {
			BackendServer.put(fare, "stock", fare.optInt("stock") - n);
		}
		return true;
	}

	// ---- answers ----

	String airportName(String code) {
		JSONObject a = airports.get(code);
		return a == null ? code : a.optString("name");
	}

	String cityName(String code) {
		JSONObject a = airports.get(code);
		return a == null ? code : a.optString("city");
	}

	/** One flight as FlightData.fromJSON reads it, priced with the given fare (or its cheapest). */
	JSONObject flightJson(JSONObject f, JSONObject fare, boolean foreign) {
		JSONObject shown = fare != null ? fare : cheapest(f);
		String[] m = money(shown, foreign);
		return BackendServer.obj("route_id", f.optInt("id"), "flight_number", f.optString("number"),
				"airlines_name", f.optString("airline"),
				"departure_airport", f.optString("from"), "arrival_airport", f.optString("to"),
				"departure_airport_name", airportName(f.optString("from")),
				"arrival_airport_name", airportName(f.optString("to")),
				"departure_time", f.optString("dep"), "arrival_time", f.optString("arr"),
				"time_cost", f.optString("dur"), "delayDay", overnight(f) ? "1" : "0",
				"price", m[0], "class_currency", m[1],
				"price_id", fare == null ? 0 : fare.optInt("id"), "stock", fare == null ? 0 : fare.optInt("stock"),
				"economy_business_first", shown.optInt("class", 1));
	}

	/**
	 * The trip's cabin classes as FlightClassType.formJSON reads them: for each class every leg
	 * has, one entry for Myanmar passengers (isLocal 1) and one for the others (isLocal 0), priced
	 * in whole US dollars, with the class's fare id and the seats left on it.
	 */
	private JSONArray classTypes(List<JSONObject> legs) {
		JSONArray list = new JSONArray();
		JSONArray fares = legs.get(0).optJSONArray("fares");
		for (int i = 0; i < fares.length(); i++) {
			int cabin = fares.optJSONObject(i).optInt("class", 1);
			List<JSONObject> trip = new ArrayList<JSONObject>();
			for (JSONObject leg : legs) {
				JSONObject fare = fareOfClass(leg, cabin);
				if (fare != null) {
					trip.add(fare);
				}
			}
			if (trip.size() < legs.size()) {
				continue;
			}
			int id = 0;
			int stock = Integer.MAX_VALUE;
			double local = 0;
			double other = 0;
			for (JSONObject fare : trip) {
				id = id * JOINED + fare.optInt("id");
				stock = Math.min(stock, fare.optInt("stock"));
				String[] m = money(fare, false);
				local += server.toUsd(Double.parseDouble(m[0]), m[1]);
				other += usd(fare);
			}
			String name = cabin == 2 ? "Business" : cabin == 3 ? "First" : "Economy";
			list.put(BackendServer.obj("class_type_name", name, "isLocal", 1, "classPrice", Math.round(local),
					"priceId", id, "stock", stock, "classCurrency", "USD"));
			list.put(BackendServer.obj("class_type_name", name, "isLocal", 0, "classPrice", Math.round(other),
					"priceId", id, "stock", stock, "classCurrency", "USD"));
		}
		return list;
	}

	private static JSONObject fareOfClass(JSONObject flight, int cabin) {
		JSONArray fares = flight.optJSONArray("fares");
		for (int i = 0; i < fares.length(); i++) {
			if (fares.optJSONObject(i).optInt("class", 1) == cabin) {
				return fares.optJSONObject(i);
			}
		}
		return null;
	}

	/** A direct flight (one leg) or a connection (two) for n passengers, with its classes. */
	private JSONObject tripJson(List<JSONObject> legs, int n, boolean foreign) {
		JSONObject first = flightJson(legs.get(0), offered(legs.get(0), n), foreign);
		BackendServer.put(first, "class_type_list", classTypes(legs));
		if (legs.size() == 1) {
			return first;
		}
		JSONObject second = flightJson(legs.get(1), offered(legs.get(1), n), foreign);
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject leg : legs) {
			shown.add(offered(leg, n) != null ? offered(leg, n) : cheapest(leg));
		}
		int id = fareId(legs, n);
		BackendServer.put(first, "price", String.valueOf(price(shown, foreign)[0]));
		BackendServer.put(first, "price_id", id);
		BackendServer.put(first, "stock", id == 0 ? 0 : Math.min(first.optInt("stock"), second.optInt("stock")));
		BackendServer.put(first, "stop_route", second);
		return first;
	}

	/** The passenger type the search asks prices for: FlightSearchRequest.mType, "local" or "foreign". */
	static boolean isForeign(String type) {
		return type != null && type.trim().equalsIgnoreCase("foreign");
	}

	/**
	 * mobile_search_flight_interface_versoin_10.php: the flights between departure_ITA_code and
	 * arrive_ITA_code on departure_date, for passenger_count; with flight_type 3 also the
	 * connections. A return leg on the outbound day departs after start_arrival_time.
	 */
	JSONObject search(Map<String, String> p) {
		String from = value(p, "departure_ITA_code").toUpperCase(Locale.ROOT);
		String to = value(p, "arrive_ITA_code").toUpperCase(Locale.ROOT);
		String weekday = weekday(value(p, "departure_date"));
		if (weekday == null) {
			weekday = value(p, "departure_day");
		}
		int n = Math.max(1, BackendServer.toInt(value(p, "passenger_count"), 1));
		boolean foreign = isForeign(p.containsKey("flight_local_type") ? p.get("flight_local_type") : p.get("status"));
		int earliest = 0;
		if ("return_flight".equals(value(p, "search_type")) && !value(p, "start_arrival_time").isEmpty()
				&& date(value(p, "departure_date")) != null
				&& date(value(p, "departure_date")).equals(date(value(p, "returnDate")))) {
			earliest = minutes(value(p, "start_arrival_time")) + minLayover;
		}
		List<List<JSONObject>> trips = new ArrayList<List<JSONObject>>();
		if (!from.equals(to)) {
			for (JSONObject f : flightsOn(from, to, weekday)) {
				if (minutes(f.optString("dep")) >= earliest) {
					trips.add(Collections.singletonList(f));
				}
			}
			if ("3".equals(value(p, "flight_type"))) {
				for (JSONObject first : flightsOn(from, null, weekday)) {
					if (first.optString("to").equals(to) || overnight(first) || minutes(first.optString("dep")) < earliest) {
						continue;
					}
					for (JSONObject second : flightsOn(first.optString("to"), to, weekday)) {
						int layover = minutes(second.optString("dep")) - minutes(first.optString("arr"));
						if (layover >= minLayover && layover <= maxLayover) {
							List<JSONObject> legs = new ArrayList<JSONObject>();
							legs.add(first);
							legs.add(second);
							trips.add(legs);
						}
					}
				}
			}
		}
		Collections.sort(trips, new Comparator<List<JSONObject>>() {
			public int compare(List<JSONObject> a, List<JSONObject> b) {
				if (a.size() != b.size()) {
					return a.size() - b.size();
				}
				return minutes(a.get(0).optString("dep")) - minutes(b.get(0).optString("dep"));
			}
		});
		JSONArray result = new JSONArray();
		for (List<JSONObject> legs : trips) {
			result.put(tripJson(legs, n, foreign));
		}
		return BackendServer.obj("data_result", result, "currency", server.data.optJSONArray("currencies"));
	}

	/** load_fairs.php: the chosen trip's class information, the user's saved passengers and last contact. */
	JSONObject loadFares(Map<String, String> p) {
		JSONObject u = server.accounts.user(value(p, "user_id"));
		JSONObject classInfo;
		if ("OneWay".equals(value(p, "trip_type"))) {
			int id = BackendServer.toInt(value(p, "departure_id"), 0);
			List<JSONObject> fares = fares(id);
			boolean open = fares != null;
			for (int i = 0; open && i < fares.size(); i++) {
				open = fares.get(i).optInt("stock") > 0;
			}
			classInfo = BackendServer.obj("status", open ? "oneway" : "oneway: sold out", "fairs_id", open ? id : 0);
		} else {
			boolean known = flightById.containsKey(BackendServer.toInt(value(p, "departure_id"), 0))
					&& flightById.containsKey(BackendServer.toInt(value(p, "arrival_id"), 0));
			classInfo = BackendServer.obj("status", known ? "round" : "round: unknown flight");
		}
		JSONObject answer = BackendServer.obj("class_info", classInfo, "passenger_list", server.accounts.passengerList(u));
		JSONObject contact = server.accounts.lastContact(u);
		if (contact != null) {
			BackendServer.put(answer, "last_contact_info", contact);
		}
		return answer;
	}

	private List<JSONObject> legs(Map<String, String> p, String routeKey, String stopKey, boolean transfer) {
		List<JSONObject> legs = new ArrayList<JSONObject>();
		JSONObject first = flightById.get(BackendServer.toInt(value(p, routeKey), 0));
		if (first == null) {
			return null;
		}
		legs.add(first);
		if (transfer) {
			JSONObject second = flightById.get(BackendServer.toInt(value(p, stopKey), 0));
			if (second == null) {
				return null;
			}
			legs.add(second);
		}
		return legs;
	}

	/**
	 * update_order_fairs.php: the totals of the chosen trip for passenger_list, Myanmar nationals
	 * at the local fare and the others at the foreign fare, and the fare ids (0 once sold out).
	 */
	JSONObject updateOrderFares(Map<String, String> p) {
		JSONArray passengers = BackendServer.parseArray(p.get("passenger_list"));
		int local = Orders.locals(passengers);
		int foreign = passengers.length() - local;
		int n = Math.max(1, passengers.length());
		boolean round = "Round".equals(value(p, "flight_type"));
		List<JSONObject> out;
		List<JSONObject> back = null;
		if (round) {
			out = legs(p, "departure_route_id", "departure_transfer_stop_route_id",
					"Transfer".equals(value(p, "flight_type_departure_route")));
			back = legs(p, "return_round_route_id", "return_transfer_stop_route_id",
					"Transfer".equals(value(p, "flight_type_return_route")));
		} else {
			out = legs(p, "route_id", "return_route_id", "Transfer".equals(value(p, "flight_type_departure_route")));
		}
		if (out == null || (round && back == null)) {
			return BackendServer.obj("status", "failed", "result", "unknown flight");
		}
		List<JSONObject> all = new ArrayList<JSONObject>(out);
		if (back != null) {
			all.addAll(back);
		}
		List<JSONObject> fares = new ArrayList<JSONObject>();
		for (JSONObject leg : all) {
			fares.add(offered(leg, n) != null ? offered(leg, n) : cheapest(leg));
		}
		JSONObject answer = totals(fares, local, foreign);
		if (round) {
			BackendServer.put(answer, "departure_fairs_id", fareId(out, n));
			BackendServer.put(answer, "return_fairs_id", fareId(back, n));
		} else {
			BackendServer.put(answer, "fairs_id", fareId(out, n));
		}
		BackendServer.put(answer, "currency", server.currencyId(money(fares.get(0), false)[1]));
		return answer;
	}

	/** The totals FlightBook (and an order) reads for these fares and passengers. */
	JSONObject totals(List<JSONObject> fares, int local, int foreign) {
		Object[] localPrice = price(fares, false);
		Object[] foreignPrice = price(fares, true);
		double localUsd = server.toUsd((Long) localPrice[0], (String) localPrice[1]);
		double foreignUsd = server.toUsd((Long) foreignPrice[0], (String) foreignPrice[1]);
		double totalUsd = local * localUsd + foreign * foreignUsd;
		return BackendServer.obj(
				"local_passenger_count_text", local + " * " + localPrice[1] + " " + localPrice[0],
				"foreign_passenger_count_text", foreign + " * " + foreignPrice[1] + " " + foreignPrice[0],
				"mmk_total_result", Math.round(totalUsd * server.rate("MMK")),
				"usd_total_fairs_result", Math.round(totalUsd),
				"local_usd_fairs", String.valueOf(Math.round(localUsd)),
				"usd_fairs_result", String.valueOf(Math.round(foreignUsd)));
	}

	static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}
}
