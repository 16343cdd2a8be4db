package stub;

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
 * Part of the stand-in for the app's backend (see BackendServer): hotels with room types and
 * rooms (price per room and night, rooms left), the hotel search of a city by page, a hotel's
 * details, its room types and rooms, and the price of a stay, written as HotelData,
 * RoomTypeDataObject, RoomDataObject and HotelOrder read them. Photos are paths under
 * /hotel_backup/images/hotels_image/ made from the ids (the server draws them on request).
 */
class Hotels {

	private static final String IMAGES = "/hotel_backup/images/hotels_image/";

	private final BackendServer server;
	private final List<JSONObject> hotels = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> hotelOfType = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> typeById = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> roomById = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> typeOfRoom = new LinkedHashMap<Integer, JSONObject>();
	private final int pageSize;

	Hotels(BackendServer server) {
		this.server = server;
		JSONArray list = server.data.optJSONArray("hotels");
		for (int i = 0; i < list.length(); i++) {
			JSONObject h = list.optJSONObject(i);
			hotels.add(h);
			JSONArray types = h.optJSONArray("room_types");
			for (int j = 0; j < types.length(); j++) {
				JSONObject t = types.optJSONObject(j);
				if (typeById.put(t.optInt("id"), t) != null) {
					throw new IllegalStateException("data.json: repeated room type id " + t.optInt("id"));
				}
				hotelOfType.put(t.optInt("id"), h);
				JSONArray rooms = t.optJSONArray("rooms");
				for (int k = 0; k < rooms.length(); k++) {
					JSONObject r = rooms.optJSONObject(k);
					if (roomById.put(r.optInt("id"), r) != null) {
						throw new IllegalStateException("data.json: repeated room id " + r.optInt("id"));
					}
					typeOfRoom.put(r.optInt("id"), t);
				}
			}
		}
		pageSize = server.data.optInt("hotel_page_size", 5);
	}

	void setStock(int roomId, int stock) {
		JSONObject room = roomById.get(roomId);
		if (room == null) {
			throw new IllegalArgumentException("no room " + roomId);
		}
		BackendServer.put(room, "stock", stock);
	}

	JSONObject room(int roomId) {
		return roomById.get(roomId);
	}

	JSONObject hotelOfRoom(int roomId) {
		JSONObject type = typeOfRoom.get(roomId);
		return type == null ? null : hotelOfType.get(type.optInt("id"));
	}

	private JSONObject hotel(String id) {
		for (JSONObject h : hotels) {
			if (h.optString("id").equals(id)) {
				return h;
			}
		}
		return null;
	}

	static String mainImage(JSONObject h) {
		return IMAGES + "hotel_" + h.optInt("id") + "_1.jpg";
	}

	private static String images(String prefix, int id, int count) {
		StringBuilder paths = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			paths.append(i > 1 ? "," : "").append(IMAGES).append(prefix).append(id).append('_').append(i).append(".jpg");
		}
		return paths.toString();
	}

	/** The lowest room price of the hotel, in its currency. */
	private static int lowestPrice(JSONObject h) {
		int lowest = Integer.MAX_VALUE;
		JSONArray types = h.optJSONArray("room_types");
		for (int i = 0; i < types.length(); i++) {
			lowest = Math.min(lowest, lowestPriceOf(types.optJSONObject(i)));
		}
		return lowest;
	}

	/** The lowest room price of the room type. */
	private static int lowestPriceOf(JSONObject type) {
		int lowest = Integer.MAX_VALUE;
		JSONArray rooms = type.optJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			lowest = Math.min(lowest, rooms.optJSONObject(i).optInt("price"));
		}
		return lowest;
	}

	/** As HotelData.fromJSON reads a hotel of the search list. */
	private static JSONObject summary(JSONObject h) {
		return BackendServer.obj("hotel_id", h.optString("id"), "hotel_name", h.optString("name"),
				"hotel_grade", String.valueOf(h.optInt("grade")), "hotel_main_images", mainImage(h),
				"currency", h.optString("currency"), "hotel_selling_price", lowestPrice(h),
				"hotel_location", h.optString("address"), "city", h.optString("city"));
	}

	/** Whether the hotel is in that place: its city, its airport's code, city or name, or part of its name. */
	private boolean matches(JSONObject h, String where) {
		String code = h.optString("airport");
		return h.optString("city").equalsIgnoreCase(where) || code.equalsIgnoreCase(where)
				|| server.flights.cityName(code).equalsIgnoreCase(where)
				|| server.flights.airportName(code).toLowerCase(Locale.ROOT).contains(where)
				|| h.optString("name").toLowerCase(Locale.ROOT).contains(where);
	}

	/**
	 * search_hotel.php: the hotels of location_for_search (a city, an airport, or part of a hotel's name),
	 * sorted by order_by_param_name (hotel_grade, hotel_price or hotel_name) and desc (asc or
	 * desc), page current_page (from 1).
	 */
	JSONObject search(Map<String, String> p) {
		String where = Flights.value(p, "location_for_search").toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : hotels) {
			if (!where.isEmpty() && matches(h, where)) {
				found.add(h);
			}
		}
		final String sortBy = Flights.value(p, "order_by_param_name");
		Comparator<JSONObject> order = new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (sortBy.equals("hotel_price")) {
					return Double.compare(server.toUsd(lowestPrice(a), a.optString("currency")),
							server.toUsd(lowestPrice(b), b.optString("currency")));
				}
				if (sortBy.equals("hotel_name")) {
					return a.optString("name").compareToIgnoreCase(b.optString("name"));
				}
				return a.optInt("grade") - b.optInt("grade");
			}
		};
		Collections.sort(found, "asc".equalsIgnoreCase(Flights.value(p, "desc")) ? order : Collections.reverseOrder(order));
		int page = Math.max(1, BackendServer.toInt(Flights.value(p, "current_page"), 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
			list.put(summary(found.get(i)));
		}
		return BackendServer.obj("data", BackendServer.obj("datalist", list, "current_page", page,
				"total", found.size(), "page_size", pageSize));
	}

	/** hotel_load_functions.php: one hotel with photos, description, times, address and services. */
	JSONObject detail(Map<String, String> p) {
		JSONObject h = hotel(Flights.value(p, "hotel_id"));
		if (h == null) {
			return BackendServer.obj("status", "failed", "result", "no such hotel");
		}
		JSONObject answer = summary(h);
		BackendServer.put(answer, "hotel_images", images("hotel_", h.optInt("id"), 3));
		BackendServer.put(answer, "hotel_description", h.optString("description"));
		BackendServer.put(answer, "check_in", h.optString("check_in"));
		BackendServer.put(answer, "check_out", h.optString("check_out"));
		BackendServer.put(answer, "hotel_service", h.optString("services"));
		return answer;
	}

	/** hotel_search_room_type.php: the hotel's room types with their lowest price. */
	JSONObject roomTypes(Map<String, String> p) {
		JSONObject h = hotel(Flights.value(p, "hotel_id"));
		JSONArray list = new JSONArray();
		JSONArray types = h == null ? new JSONArray() : h.optJSONArray("room_types");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.optJSONObject(i);
			list.put(BackendServer.obj("room_type_id", t.optInt("id"), "room_type_name", t.optString("name"),
					"selling_price", String.valueOf(lowestPriceOf(t)), "currency", h.optString("currency")));
		}
		return BackendServer.obj("resultData", list);
	}

	/** hotel_search_room.php: a room type's photos and rooms; stock is the rooms left (up to 9) or "Sold out". */
	JSONObject rooms(Map<String, String> p) {
		int typeId = BackendServer.toInt(Flights.value(p, "room_type_id"), 0);
		JSONObject t = typeById.get(typeId);
		if (t == null) {
			return BackendServer.obj("status", "failed", "result", "no such room type");
		}
		JSONObject h = hotelOfType.get(typeId);
		JSONArray list = new JSONArray();
		JSONArray rooms = t.optJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject r = rooms.optJSONObject(i);
			int stock = r.optInt("stock");
			list.put(BackendServer.obj("room_price_id", r.optInt("id"), "room_type_name", r.optString("name"),
					"max_people", r.optInt("max_people"), "services", r.optString("services"),
					"breakfast_include", r.optInt("breakfast"), "stock", stock > 0 ? String.valueOf(Math.min(stock, 9)) : "Sold out",
					"currency", h.optString("currency"), "selling_price", String.valueOf(r.optInt("price"))));
		}
		return BackendServer.obj("room_images", images("room_", typeId, 2), "dataResult", list);
	}

	/** load_hotel_infomation.php: the hotel of a room (room_price_id). */
	JSONObject roomHotel(Map<String, String> p) {
		int roomId = BackendServer.toInt(Flights.value(p, "room_price_id"), 0);
		JSONObject h = hotelOfRoom(roomId);
		if (h == null) {
			return BackendServer.obj("status", "failed", "result", "no such room");
		}
		JSONObject one = summary(h);
		BackendServer.put(one, "hotel_grade", h.optInt("grade"));
		BackendServer.put(one, "room_name", roomById.get(roomId).optString("name"));
		return BackendServer.obj("hotel_data", new JSONArray().put(one));
	}

	/** Nights between two yyyy/MM/dd dates, at least 1. */
	static int nights(String checkIn, String checkOut) {
		java.time.LocalDate in = Flights.date(checkIn);
		java.time.LocalDate out = Flights.date(checkOut);
		if (in == null || out == null) {
			return 1;
		}
		return (int) Math.max(1, java.time.temporal.ChronoUnit.DAYS.between(in, out));
	}

	/**
	 * search_hotel_room_fares_update.php: the price of roomCount rooms (fares_id) for nightCount
	 * nights in MMK and USD, and of one room and night; "no room" past the rooms left.
	 */
	JSONObject roomFares(Map<String, String> p) {
		int roomId = BackendServer.toInt(Flights.value(p, "fares_id"), 0);
		JSONObject r = roomById.get(roomId);
		if (r == null) {
			return BackendServer.obj("room_status", "no room", "result", "no such room");
		}
		int rooms = Math.max(1, BackendServer.toInt(Flights.value(p, "roomCount"), 1));
		if (rooms > r.optInt("stock")) {
			return BackendServer.obj("room_status", "no room", "stock", r.optInt("stock"));
		}
		int nights = Math.max(1, BackendServer.toInt(Flights.value(p, "nightCount"), 1));
		JSONObject answer = price(r, rooms, nights);
		BackendServer.put(answer, "room_status", "ok");
		JSONObject contact = server.accounts.lastContact(server.accounts.user(Flights.value(p, "userId")));
		if (contact != null) {
			BackendServer.put(answer, "contact", contact);
		}
		return answer;
	}

	/** The price of rooms times nights of a room in MMK and USD, and of one room and night. */
	JSONObject price(JSONObject room, int rooms, int nights) {
		String currency = hotelOfRoom(room.optInt("id")).optString("currency");
		double one = room.optInt("price");
		return BackendServer.obj("price_id", room.optInt("id"), "currency_id", server.currencyId(currency),
				"mmk_price", Math.round(server.toMmk(one * rooms * nights, currency)),
				"usd_price", Math.round(server.toUsd(one * rooms * nights, currency)),
				"mmk_sigin_price", Math.round(server.toMmk(one, currency)),
				"usd_sigin_price", Math.round(server.toUsd(one, currency)));
	}

	/** Takes rooms of the room, or none and false when fewer are left. */
	boolean book(JSONObject room, int rooms) {
		if (room.optInt("stock") < rooms) {
			return false;
		}
		BackendServer.put(room, "stock", room.optInt("stock") - rooms);
		return true;
	}

	/** As HotelOrderData.toObject reads the hotel of an order. */
	JSONObject orderHotel(JSONObject room) {
		JSONObject h = hotelOfRoom(room.optInt("id"));
		return BackendServer.obj("hotel_name", h.optString("name"), "hotel_room_name", room.optString("name"),
				"hotel_bestfirst", String.valueOf(room.optInt("breakfast")), "hotel_check_in_time", h.optString("check_in"),
				"hotel_check_out_time", h.optString("check_out"), "hotel_location", h.optString("address"),
				"hotel_main_image", mainImage(h));
	}
}
