/*
 * Checks the data rules the app's jobs rest on: HttpUtils and SearchAndReturnData against an
 * in-process HTTP server that answers with what it received, CityManager's airport lookups against
 * the stub backend's seed flights, FlightSearchRequest through JSON and the saved search, and the
 * class adapters' price id at decimal rates. Before each test a fresh echo server is started on a
 * free local port, and it is stopped after each test. A test points HttpUtils at that server by
 * setting the server.url system property. The assertions then show that the request keeps the
 * original URL's path and query while reaching the echo server.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.talvivo.adapter.HorizontalListViewAdapter;
import com.talvivo.adapter.LocalHorizontalListViewAdapter;
import com.talvivo.data.AirportData;
import com.talvivo.data.Currency;
import com.talvivo.data.FlightClassType;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.Passenger;
import com.talvivo.manager.CityManager;
import com.talvivo.util.HttpUtils;
import com.talvivo.util.SearchAndReturnData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 3: the rules the jobs rest on. HttpUtils against a local echo server, CityManager's
 * lookups, and FlightSearchRequest through JSON.
 */
public class DataRulesTest extends AppTestBase {
	/**
	 * Replaced before every test by startEcho, so no test sees another's server or port.
	 */
	private HttpServer echo;

	/** Answers what it received as JSON; /fail answers 500 with a plain text. */
	@Before
	public void startEcho() throws IOException {
		// Port 0 lets the system pick a free port, which echoUrl reads back; a backlog of 0 leaves
		// the queue length to the system default.
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads the request body to the end of the stream so that a POST's form body can
				// be echoed back under "body".
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				byte[] answer;
				int status = 200;
				// Only the exact path /fail answers 500 with plain text, so callers see a reply
				// that is not JSON.
				if (exchange.getRequestURI().getPath().equals("/fail")) {
					status = 500;
					answer = "server down".getBytes(StandardCharsets.UTF_8);
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("method", exchange.getRequestMethod());
						json.put("path", exchange.getRequestURI().getPath());
						// The raw query is passed on still encoded, so form decodes each pair
						// itself; with no query it is null and form yields an empty object.
						json.put("query", form(exchange.getRequestURI().getRawQuery()));
						json.put("body", form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
						// String.valueOf turns a missing header into the text "null", since
						// putting a null value would drop the key from the JSON.
						json.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
					} catch (Exception e) {
						throw new IOException(e);
					}
					answer = json.toString().getBytes(StandardCharsets.UTF_8);
				}
				// The exact byte count is sent as the length, so the client reads precisely the
				// answer bytes.
				exchange.sendResponseHeaders(status, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				// Closing the response body completes the exchange; without it the client would
				// wait for more bytes.
				out.close();
			}
		});
		echo.start();
	}

	@After
	public void stopEcho() {
		// A delay of 0 stops at once and frees the port before the next test starts its own
		// server.
		echo.stop(0);
	}

	/**
	 * Parses "a=1&b=2" text into a JSON object, splitting only on the first '=' so that a value
	 * keeps any later '='; a pair without '=' maps to "". For example,
	 * "name=Aung+Min+%26+Co+%3D+1" gives name → "Aung Min & Co = 1". A repeated key keeps its last
	 * value.
	 */
	private static JSONObject form(String text) throws Exception {
		JSONObject values = new JSONObject();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
		}
		return values;
	}

	private String echoUrl() {
		return "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	/**
	 * The values hold '&' and '=' so the encoding can't pass by chance, plus non-ASCII text to
	 * check UTF-8; the LinkedHashMap keeps their order.
	 */
	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "Aung Min & Co = 1");
		params.put("city", "ရန်ကုန်");
		return params;
	}

	@Test
	public void postSendsTheParamsFormEncodedInTheBody() throws Exception {
		// The production-looking URL is sent to the echo server only because of this property; the
		// asserted path shows the path survives the redirect.
		System.setProperty("server.url", echoUrl());
		JSONObject seen = new JSONObject(HttpUtils.submitPostData(
				"http://www.travel-app.example/Json/registry_version_9.php", params(), "UTF-8", "POST"));

		assertEquals("POST", seen.getString("method"));
		assertEquals("/Json/registry_version_9.php", seen.getString("path"));
		assertTrue(seen.getString("type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("Aung Min & Co = 1", seen.getJSONObject("body").getString("name"));
		assertEquals("ရန်ကုန်", seen.getJSONObject("body").getString("city"));
		// A POST carries the params in the body alone, so the echoed query is empty.
		assertEquals(0, seen.getJSONObject("query").length());
	}

	@Test
	public void getAppendsTheParamsToTheQueryTheUrlAlreadyHas() throws Exception {
		System.setProperty("server.url", echoUrl());
		// The URL's https scheme and port 8443 are replaced by the echo server's address, and its
		// own query "sensor=true" must survive next to the appended params.
		JSONObject seen = new JSONObject(HttpUtils.submitPostData(
				"https://maps.example.com:8443/maps/api/geocode/json?sensor=true", params(), "UTF-8", "GET"));

		assertEquals("GET", seen.getString("method"));
		assertEquals("/maps/api/geocode/json", seen.getString("path"));
		JSONObject query = seen.getJSONObject("query");
		assertEquals("true", query.getString("sensor"));
		assertEquals("Aung Min & Co = 1", query.getString("name"));
		assertEquals("ရန်ကုန်", query.getString("city"));
		// A GET sends no body, so the parsed body is empty.
		assertEquals(0, seen.getJSONObject("body").length());
	}

	@Test
	public void failuresGiveTextThatIsNoAnswer() throws Exception {
		// searchComm gives null for each failure below, while submitPostData returns text rather
		// than throwing.
		SearchAndReturnData data = new SearchAndReturnData();
		Map<String, String> none = new HashMap<String, String>();

		System.setProperty("server.url", echoUrl());
		String serverError = HttpUtils.submitPostData("http://www.travel-app.example/fail", none, "UTF-8", "POST");
		// The 500 reply comes back as text mentioning the status code, not as the server's body
		// parsed.
		assertTrue(serverError.contains("500"));
		assertNull(data.searchComm("http://www.travel-app.example/fail", none, "POST"));

		pointAtAClosedPort();
		// Even when the connection fails, submitPostData still returns non-empty text; it is not
		// an exception or an empty string.
		assertFalse(HttpUtils.submitPostData("http://www.travel-app.example/a.php", none, "UTF-8", "GET").isEmpty());
		assertNull(data.searchComm("http://www.travel-app.example/a.php", none, "GET"));

		// Without server.url the URL is used as it is; a host that does not exist gives the text
		// on which SearchAndReturnData.search retries (the tests resolve names from a hosts file).
		System.clearProperty("server.url");
		// The .invalid top-level domain never resolves, so the lookup fails without leaving the
		// machine.
		String unknownHost = HttpUtils.submitPostData("http://www.travel-app.invalid/a.php", none, "UTF-8", "POST");
		assertTrue(unknownHost, unknownHost.contains("Unable to resolve host"));
		assertNull(data.searchComm("http://www.travel-app.invalid/a.php", none, "POST"));
	}

	@Test
	public void everyAirportOfTheBackendsFlightsIsFoundByItsCode() throws Exception {
		// The path is relative to the working directory, where the stub backend's seed data lives.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(
				new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8));
		JSONArray flights = seed.getJSONArray("flights");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < flights.length(); i++) {
			// Both ends of every seed flight are collected; a code that repeats is just checked
			// again.
			codes.add(flights.getJSONObject(i).getString("from"));
			codes.add(flights.getJSONObject(i).getString("to"));
		}
		CityManager cities = CityManager.getInstance();
		for (String code : codes) {
			// FlightOrderData and OrderDetailActivity take get(0) of these.
			assertEquals(code, cities.getSearchResultByPortCode(code, true).get(0).portCode);
			assertEquals(code, cities.getSearchResult(code, true).get(0).portCode);
		}
		// Lower-case "rgn" still finds Yangon with the exact flag on, so code matching ignores
		// case.
		assertEquals("Yangon", cities.getSearchResultByPortCode("rgn", true).get(0).cityName);
	}

	@Test
	public void searchMatchesCodesFirstThenNamesExactlyOrInPart() {
		CityManager cities = CityManager.getInstance();

		// With the flag off, "ny" matches codes starting with it; with it on, "NY" matches nothing
		// because no code is exactly NY.
		assertEquals(codes("NYT", "NYU"), codes(cities.getSearchResultByPortCode("ny", false)));
		assertTrue(cities.getSearchResultByPortCode("NY", true).isEmpty());

		// Codes starting with the text come before names, cities and countries containing it.
		assertEquals(codes("HAN", "SNW", "SIN", "PVG", "KMG"), codes(cities.getSearchResult("han", false)));
		// An exact name match can return several airports, here both Bangkok codes.
		assertEquals(codes("BKK", "DMK"), codes(cities.getSearchResult("Bangkok", true)));
		assertEquals(codes("HAN"), codes(cities.getSearchResult("noi bai international airport", true)));
		// With the exact flag on, a partial name finds nothing.
		assertTrue(cities.getSearchResult("Bangk", true).isEmpty());
		assertEquals(codes("PEK", "PVG", "KMG", "CAN"), codes(cities.getSearchResult("china", false)));
		// Empty text with the flag off matches every airport.
		assertEquals(cities.getAllAirports().size(), cities.getSearchResult("", false).size());
	}

	/**
	 * Expected codes in the given order, so assertEquals also checks the order of the results.
	 */
	private static List<String> codes(String... codes) {
		List<String> list = new ArrayList<String>();
		for (String code : codes) {
			list.add(code);
		}
		return list;
	}

	/**
	 * Maps the results to their port codes, keeping their order.
	 */
	private static List<String> codes(List<AirportData> airports) {
		List<String> list = new ArrayList<String>();
		for (AirportData airport : airports) {
			list.add(airport.portCode);
		}
		return list;
	}

	@Test
	public void flightSearchRequestKeepsEveryFieldThroughJsonAndTheSavedSearch() throws Exception {
		// Every field is set to a value distinct from its default, so a field dropped on the way
		// would show.
		FlightSearchRequest request = new FlightSearchRequest();
		request.mTripType = FlightSearchRequest.TRIP_ROUND;
		request.mType = FlightSearchRequest.FOREIGN;
		request.mDepartCode = "RGN";
		request.mArrivalCode = "BKK";
		request.mDepartCity = "Yangon";
		request.mArrivalCity = "Bangkok";
		request.mDepartDate = "2030/03/04";
		request.mReturnDate = "2030/03/09";
		request.mDepartWeek = "Mon";
		request.mArrivalWeek = "Sat";
		// Parsed in the default time zone; the copies are compared as Date values, so only the
		// instant must match.
		request.mDepartDatetemp = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2030/03/04 09:30");
		request.mPassengerNumber = 3;

		// As an intent extra (text) and as the saved last search.
		FlightSearchRequest viaExtra = FlightSearchRequest.fromJSON(
				new JSONObject(FlightSearchRequest.toJSON(request).toString()));
		// The saved last search is read back through the application object, the second path a
		// request takes.
		DemoApplication.getInstance().setSearchRequest(request);
		FlightSearchRequest saved = DemoApplication.getInstance().getFlightSearchRequest();

		for (FlightSearchRequest copy : new FlightSearchRequest[] { viaExtra, saved }) {
			assertEquals(FlightSearchRequest.TRIP_ROUND, copy.mTripType);
			assertEquals(FlightSearchRequest.FOREIGN, copy.mType);
			assertEquals("RGN", copy.mDepartCode);
			assertEquals("BKK", copy.mArrivalCode);
			assertEquals("Yangon", copy.mDepartCity);
			assertEquals("Bangkok", copy.mArrivalCity);
			assertEquals("2030/03/04", copy.mDepartDate);
			assertEquals("2030/03/09", copy.mReturnDate);
			assertEquals("Mon", copy.mDepartWeek);
			assertEquals("Sat", copy.mArrivalWeek);
			assertEquals(request.mDepartDatetemp, copy.mDepartDatetemp);
			assertEquals(3, copy.mPassengerNumber);
		}
	}

	@Test
	public void classPricesMatchAtARateWithDecimals() {
		// defualtCurrency is static and shared, so it is kept here and put back in finally
		// whatever the outcome.
		Currency kept = DemoApplication.defualtCurrency;
		try {
			List<FlightClassType> classes = new ArrayList<FlightClassType>();
			for (int i = 1; i <= 2; i++) {
				FlightClassType type = new FlightClassType();
				type.flightClassName = "Class " + i;
				// Class 1 costs 100 and class 2 costs 200, with price ids 1 and 2.
				type.classPrice = 100 * i;
				type.priceId = i;
				classes.add(type);
			}
			Context context = RuntimeEnvironment.getApplication();
			List<Passenger> none = new ArrayList<Passenger>();
			// "0.5" and ".5" are the same rate written two ways; both must lead each adapter to
			// price id 2, the class whose classPrice is 200, which is the figure passed as the
			// third argument.
			for (String rate : new String[] { "0.5", ".5" }) {
				DemoApplication.defualtCurrency = new Currency();
				DemoApplication.defualtCurrency.currency_name = "USD/GBP";
				DemoApplication.defualtCurrency.price = rate;
				HorizontalListViewAdapter foreign = new HorizontalListViewAdapter(context, classes, "200", none, 0);
				LocalHorizontalListViewAdapter local = new LocalHorizontalListViewAdapter(context, classes, "200", none, 1);
				for (int i = 0; i < 2; i++) {
					// Every row is rendered, with no recycled view and no parent, before
					// getPriceId is read.
					foreign.getView(i, null, null);
					local.getView(i, null, null);
				}
				assertEquals(rate, 2, foreign.getPriceId());
				assertEquals(rate, 2, local.getPriceId());
			}
		} finally {
			DemoApplication.defualtCurrency = kept;
		}
	}
}
