package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the app's backend, which can't be had here. One local HTTP server (the JDK's)
 * answers every path the app uses, by path alone (the app's server.url setting sends every host
 * here). GET query and POST form parameters (UTF-8) are both read. The state lives in memory,
 * loaded from stubs/backend/data.json at each start; every answer is computed from the request
 * and that state. The services that are not rebuilt get plain stand-ins: the SMS gateway only
 * writes its codes to an outbox (printed, and readable by tests), the geocoder names the nearest
 * city of the data, the card payment pages answer unpaid, and the APK download is a placeholder.
 */
public class BackendServer {

	private final HttpServer http;
	final JSONObject data;
	final Accounts accounts;
	final Flights flights;
	final Hotels hotels;
	final Orders orders;
	private final List<String[]> smsOutbox = new ArrayList<String[]>();
	private final List<String> installedMacs = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	private BackendServer(int port, JSONObject data) throws IOException {
		this.data = data;
		accounts = new Accounts(this);
		flights = new Flights(this);
		hotels = new Hotels(this);
		orders = new Orders(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server on the port (0 for a free one) with fresh state from data.json. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port, loadData());
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer server = start(port);
		System.out.println("backend stub listening on " + server.url());
		System.out.flush();
	}

	/** data.json: the system property backend.data, else stubs/backend/data.json under the working folder. */
	static JSONObject loadData() throws IOException {
		File file = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
		if (!file.isFile()) {
			throw new IOException("backend stub: data file not found: " + file.getAbsolutePath());
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("backend stub: bad data file " + file + ": " + e.getMessage());
		}
	}

	// ---- test-only controls ----

	/** The last one-time code sent to this phone number (as the app sent it), or null. */
	public synchronized String lastSmsCode(String phone) {
		for (int i = smsOutbox.size() - 1; i >= 0; i--) {
			if (smsOutbox.get(i)[0].equals(phone)) {
				return smsOutbox.get(i)[2];
			}
		}
		return null;
	}

	/** Every SMS "sent", in order: {phone, country code, code}. */
	public synchronized List<String[]> smsOutbox() {
		return new ArrayList<String[]>(smsOutbox);
	}

	/** The published app version that install_app_total.php announces. */
	public synchronized void setAppVersion(String version, String description) {
		try {
			data.getJSONObject("app").put("apk_version", version).put("description", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A start-up setting that install_app_total.php announces (e.g. isSupportFlightStateSearch). */
	public synchronized void setAppSetting(String key, String value) {
		try {
			data.getJSONObject("app").put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device macs that install_app_total.php recorded, in order. */
	public synchronized List<String> installedMacs() {
		return new ArrayList<String>(installedMacs);
	}

	/** Seats left on a flight fare (fare id of data.json). */
	public synchronized void setFareStock(int fareId, int stock) {
		flights.setStock(fareId, stock);
	}

	/** Rooms left of a hotel room (room id of data.json). */
	public synchronized void setRoomStock(int roomId, int stock) {
		hotels.setStock(roomId, stock);
	}

	// ---- shared by the parts ----

	/** Sends nothing: the code goes to the outbox and to stdout. */
	String sendSms(String phone, String countryCode) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsOutbox.add(new String[] { phone, countryCode, code });
		System.out.println("backend stub SMS to " + countryCode + " " + phone + ": your code is " + code);
		return code;
	}

	/** Units of the currency per US dollar; 1 for USD and for unknown codes. */
	double rate(String currency) {
		JSONArray list = data.optJSONArray("currencies");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.optJSONObject(i);
			if (c.optString("currency").equals("USD/" + currency)) {
				return Double.parseDouble(c.optString("price"));
			}
		}
		return 1;
	}

	/** The currency entry (id, currency "USD/XXX", price) as the app's Currency reads it. */
	JSONObject currency(String code) {
		JSONArray list = data.optJSONArray("currencies");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i).optString("currency").equals("USD/" + code)) {
				return list.optJSONObject(i);
			}
		}
		return obj("id", 0, "currency", "USD/USD", "price", "1");
	}

	int currencyId(String code) {
		return currency(code).optInt("id");
	}

	double toUsd(double amount, String currency) {
		return amount / rate(currency);
	}

	double toMmk(double amount, String currency) {
		return toUsd(amount, currency) * rate("MMK");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A JSONObject from key, value pairs. */
	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject parse(String text) {
		if (text == null || !text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	static JSONArray parseArray(String text) {
		if (text != null && text.trim().startsWith("[")) {
			try {
				return new JSONArray(text);
			} catch (JSONException e) {
				// falls through
			}
		}
		return new JSONArray();
	}

	static int toInt(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> p = params(exchange);
			String path = exchange.getRequestURI().getPath();
			Object answer;
			synchronized (this) {
				answer = route(path, p);
			}
			if (answer instanceof JSONObject) {
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof Page) {
				Page page = (Page) answer;
				send(exchange, 200, page.type, page.body);
			} else {
				send(exchange, 404, "application/json; charset=utf-8",
						obj("status", "failed", "result", "unknown path " + path).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8",
					obj("status", "failed", "result", "server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** A non-JSON answer. */
	static class Page {
		final String type;
		final byte[] body;

		Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private Object route(String path, Map<String, String> p) {
		switch (path) {
		case "/Json/registry_version_9.php":
			return accounts.signIn(p);
		case "/User/user_registry_version_9.php":
			return accounts.register(p);
		case "/User/user_search.php":
			return accounts.search(p);
		case "/User/user_update_infomation.php":
			return accounts.updateInfo(p);
		case "/User/user_update_password.php":
			return accounts.updatePassword(p);
		case "/User/install_app_total.php":
			return installAppTotal(p);
		case "/read_currency_data.php":
			return obj("currency_data", data.optJSONArray("currencies"));
		case "/mobile_interface/mobile_search_flight_interface_versoin_10.php":
			return flights.search(p);
		case "/mobile_interface/load_fairs.php":
			return flights.loadFares(p);
		case "/mobile_interface/update_order_fairs.php":
			return flights.updateOrderFares(p);
		case "/mobile_interface/search_hotel.php":
			return hotels.search(p);
		case "/mobile_interface/hotel_load_functions.php":
			return hotels.detail(p);
		case "/mobile_interface/hotel_search_room_type.php":
			return hotels.roomTypes(p);
		case "/mobile_interface/hotel_search_room.php":
			return hotels.rooms(p);
		case "/mobile_interface/load_hotel_infomation.php":
			return hotels.roomHotel(p);
		case "/mobile_interface/search_hotel_room_fares_update.php":
			return hotels.roomFares(p);
		case "/mobile_interface/search_hotel_guest_list.php":
			return accounts.guests(p);
		case "/mobile_interface/add_hotel_guest.php":
			return accounts.addGuest(p);
		case "/Order/query_passenger.php":
			return accounts.passengers(p);
		case "/Order/passenger.php":
			return accounts.savePassenger(p);
		case "/Order/query_contact_version_9.php":
			return accounts.contacts(p);
		case "/Order/contact_version_9.php":
			return accounts.saveContact(p);
		case "/mobile_interface/search_payment_method.php":
			return obj("payment_method", data.optJSONArray("payment_methods"));
		case "/Order/insert_order_version_9.php":
		case "/Order/insert_hotel_order.php":
			return orders.insert(p);
		case "/Order/query_order_version_9.php":
			return orders.query(p);
		case "/maps/api/geocode/json":
			return geocode(p);
		case "/Apk/Tripdesk.apk":
			return new Page("application/vnd.android.package-archive", placeholderApk());
		default:
			if (path.startsWith("/payment/")) {
				return paymentPage(path, p);
			}
			if (path.endsWith("/loading_image.php") || path.matches(".*\\.(?i)(png|jpe?g|gif)$")) {
				return new Page("image/png", Images.png(p.containsKey("url") ? p.get("url") : path));
			}
			return null;
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		readForm(exchange.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			readForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void readForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) {
				p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- start-up, geocoder, payment pages, APK ----

	private JSONObject installAppTotal(Map<String, String> p) {
		String mac = p.containsKey("mac") ? p.get("mac") : "";
		if (!mac.isEmpty() && !installedMacs.contains(mac)) {
			installedMacs.add(mac);
		}
		JSONObject app = data.optJSONObject("app");
		return obj("apk_version", app.optString("apk_version"),
				"description", app.optString("description"),
				"defualt_currency", currency(app.optString("default_currency")),
				"isSupportAutoContact", app.optString("isSupportAutoContact"),
				"isSupportClass", app.optString("isSupportClass"),
				"isSupportFlightStateSearch", app.optString("isSupportFlightStateSearch"),
				"isSupportCurrency", app.optString("isSupportCurrency"),
				"currency_data", data.optJSONArray("currencies"),
				"install_total", installedMacs.size());
	}

	/** results[0]: the city of the data nearest to latlng, as "City, Country" with its location. */
	private JSONObject geocode(Map<String, String> p) {
		String[] latlng = (p.containsKey("latlng") ? p.get("latlng") : "").split(",");
		JSONArray results = new JSONArray();
		if (latlng.length == 2) {
			try {
				double lat = Double.parseDouble(latlng[0].trim());
				double lng = Double.parseDouble(latlng[1].trim());
				JSONObject best = null;
				double bestDistance = Double.MAX_VALUE;
				JSONArray cities = data.optJSONArray("cities");
				for (int i = 0; i < cities.length(); i++) {
					JSONObject c = cities.optJSONObject(i);
					double d = distanceKm(lat, lng, c.optDouble("lat"), c.optDouble("lng"));
					if (d < bestDistance) {
						bestDistance = d;
						best = c;
					}
				}
				JSONObject location = obj("lat", best.optDouble("lat"), "lng", best.optDouble("lng"));
				results.put(obj("formatted_address", best.optString("name") + ", " + best.optString("country"),
						"geometry", obj("location", location)));
			} catch (NumberFormatException e) {
				// no result
			}
		}
		return obj("results", results, "status", results.length() > 0 ? "OK" : "INVALID_REQUEST");
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The card payment pages: no card is ever charged here, so each page reports the order unpaid
	 * through the interface PaymentActivity registers (JSInterface3.javaFunction) with a failure code.
	 */
	private Page paymentPage(String path, Map<String, String> p) {
		String order = p.containsKey("order_number") ? p.get("order_number") : p.get("invoiceNO");
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>\n"
				+ "<h3>Payment stand-in (" + escape(path.substring(path.lastIndexOf('/') + 1)) + ")</h3>\n"
				+ "<p>Order " + escape(order == null ? "" : order) + ", amount " + escape(p.containsKey("price") ? p.get("price") : "")
				+ ": not paid. No payment can be taken here.</p>\n"
				+ "<script>if (window.JSInterface3) { window.JSInterface3.javaFunction('" + Orders.UNPAID_CODE + "'); }</script>\n"
				+ "</body></html>\n";
		return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small zip with one text entry: the update download's placeholder. */
	private static byte[] placeholderApk() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
			zip.putNextEntry(new java.util.zip.ZipEntry("PLACEHOLDER.txt"));
			zip.write("Placeholder for the app update download; not an installable APK.\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
