package stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend (see BackendServer): users, sign-in by password or
 * by a one-time SMS code, registration and account changes, and each user's saved passengers,
 * contacts and hotel guests, answered in the JSON the app's own parsers read (User.formJSON,
 * Passenger.fromJSON, ContactUser.fromJSON, HotelGuestActivity).
 */
class Accounts {

	// Passenger JSON keys, as com.talvivo.data.Passenger reads and writes them.
	static final String P_ID = "passenger_id";
	static final String P_FIRST_NAME = "passenger_first_name";
	static final String P_LAST_NAME = "passenger_last_name";
	static final String P_GENDER = "passenger_gender";
	static final String P_ID_NO = "passenger_id_no";
	static final String P_ID_TYPE = "passenger_id_type";
	static final String P_NATIONALITY = "passenger_nationality";
	static final String P_BIRTHDAY = "passenger_birthday";
	static final String P_TICKET = "ticket_number";

	private final BackendServer server;
	private final JSONArray users;
	/** phone number -> {code, country code} of the last code sent and not used yet. */
	private final Map<String, String[]> pendingCodes = new HashMap<String, String[]>();
	private int nextUserId = 1;
	private int nextPersonId = 1;
	private int nextContactId = 1;

	Accounts(BackendServer server) {
		this.server = server;
		users = server.data.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			nextUserId = Math.max(nextUserId, BackendServer.toInt(u.optString("id"), 0) + 1);
			for (String list : new String[] { "passengers", "guests" }) {
				JSONArray people = u.optJSONArray(list);
				for (int j = 0; j < people.length(); j++) {
					nextPersonId = Math.max(nextPersonId, BackendServer.toInt(people.optJSONObject(j).optString("id"), 0) + 1);
				}
			}
			JSONArray contacts = u.optJSONArray("contacts");
			for (int j = 0; j < contacts.length(); j++) {
				nextContactId = Math.max(nextContactId, BackendServer.toInt(contacts.optJSONObject(j).optString("contact_id"), 0) + 1);
			}
		}
	}

	JSONObject user(String id) {
		for (int i = 0; id != null && i < users.length(); i++) {
			if (users.optJSONObject(i).optString("id").equals(id)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject userBy(String key, String value) {
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString(key).equalsIgnoreCase(value)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/** As User.formJSON reads a user. */
	static JSONObject userJson(JSONObject u) {
		return BackendServer.obj("id", u.optString("id"), "username", u.optString("username"),
				"mobile", u.optString("mobile"), "email", u.optString("email"),
				"balance", u.optInt("balance"), "integration", u.optInt("integration"),
				"country_code", u.optString("country_code"));
	}

	private JSONObject newUser(String username, String password, String mobile, String countryCode, String email) {
		JSONObject u = BackendServer.obj("id", String.valueOf(nextUserId++), "username", username,
				"password", password, "mobile", mobile, "country_code", countryCode, "email", email,
				"balance", 0, "integration", 0, "passengers", new JSONArray(), "contacts", new JSONArray(),
				"guests", new JSONArray());
		users.put(u);
		return u;
	}

	private static String get(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	// ---- Json/registry_version_9.php ----

	/**
	 * type 0: sends a one-time code to phone_number; type 1: signs in with username and password,
	 * or with a phone number and its code (a new phone gets a new user).
	 */
	JSONObject signIn(Map<String, String> p) {
		String type = get(p, "type");
		if (type.equals("0")) {
			String phone = get(p, "phone_number");
			if (phone.isEmpty()) {
				return BackendServer.obj("status", "failed", "result", "Phone number is empty!");
			}
			String countryCode = get(p, "contry_code");
			String code = server.sendSms(phone, countryCode);
			pendingCodes.put(phone, new String[] { code, countryCode });
			String result = "0: a code was sent to " + countryCode + " " + phone;
			return BackendServer.obj("status", "success", "result", result,
					"data", BackendServer.obj("status", "success", "result", result));
		}
		if (!type.equals("1")) {
			return failedSignIn("Unknown sign-in type");
		}
		String username = get(p, "username");
		String password = p.containsKey("password") ? p.get("password") : "";
		String[] pending = pendingCodes.get(username);
		if (pending != null && pending[0].equals(password.trim())) {
			pendingCodes.remove(username);
			JSONObject u = userBy("mobile", username);
			if (u == null) {
				u = newUser(username, "", username, pending[1], "");
			}
			return signedIn(u);
		}
		if (username.isEmpty() || password.isEmpty()) {
			return failedSignIn("Username or password is empty");
		}
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			boolean named = u.optString("username").equalsIgnoreCase(username) || u.optString("mobile").equals(username);
			if (named && !u.optString("password").isEmpty() && u.optString("password").equals(password)) {
				return signedIn(u);
			}
		}
		return failedSignIn("Wrong username or password");
	}

	private static JSONObject signedIn(JSONObject u) {
		return BackendServer.obj("data", BackendServer.obj("status", "success", "dataObj", userJson(u)));
	}

	private static JSONObject failedSignIn(String reason) {
		return BackendServer.obj("data", BackendServer.obj("status", reason, "result", reason));
	}

	// ---- User/... ----

	JSONObject register(Map<String, String> p) {
		String username = get(p, "username");
		String password = p.containsKey("user_password") ? p.get("user_password") : "";
		if (username.isEmpty() || password.isEmpty()) {
			return BackendServer.obj("status", "failed", "result", "Username and password are required");
		}
		if (userBy("username", username) != null) {
			return BackendServer.obj("status", "failed", "result", "username is exists");
		}
		JSONObject u = newUser(username, password, get(p, "user_phone"), get(p, "user_country"), get(p, "user_email"));
		return BackendServer.obj("status", "success", "user", userJson(u));
	}

	JSONObject search(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		return u == null ? BackendServer.obj("status", "failed", "result", "No such user") : userJson(u);
	}

	JSONObject updateInfo(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		if (u == null) {
			return BackendServer.obj("status", "No such user");
		}
		if (p.containsKey("email")) {
			BackendServer.put(u, "email", get(p, "email"));
		}
		if (p.containsKey("phone_number")) {
			BackendServer.put(u, "mobile", get(p, "phone_number"));
		}
		if (p.containsKey("contryCode")) {
			BackendServer.put(u, "country_code", get(p, "contryCode"));
		}
		return BackendServer.obj("status", "success", "user", userJson(u));
	}

	JSONObject updatePassword(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		if (u == null) {
			return BackendServer.obj("status", "No such user");
		}
		String old = p.containsKey("old_password") ? p.get("old_password") : "";
		String fresh = p.containsKey("new_password") ? p.get("new_password") : "";
		if (!u.optString("password").equals(old)) {
			return BackendServer.obj("status", "Old password is wrong");
		}
		if (fresh.trim().isEmpty()) {
			return BackendServer.obj("status", "New password is empty");
		}
		BackendServer.put(u, "password", fresh);
		return BackendServer.obj("status", "success");
	}

	// ---- passengers ----

	/** As Passenger.fromJSON reads a passenger. */
	static JSONObject passengerJson(JSONObject s) {
		return BackendServer.obj(P_ID, s.optString("id"), P_FIRST_NAME, s.optString("first_name"),
				P_LAST_NAME, s.optString("last_name"), P_GENDER, s.optString("gender"),
				P_ID_NO, s.optString("id_no"), P_ID_TYPE, s.optString("id_type"),
				P_NATIONALITY, s.optString("nationality"), P_BIRTHDAY, s.optString("birthday"),
				P_TICKET, "");
	}

	JSONArray passengerList(JSONObject u) {
		JSONArray list = new JSONArray();
		JSONArray stored = u == null ? new JSONArray() : u.optJSONArray("passengers");
		for (int i = 0; i < stored.length(); i++) {
			list.put(passengerJson(stored.optJSONObject(i)));
		}
		return list;
	}

	JSONObject passengers(Map<String, String> p) {
		return BackendServer.obj("dataResult", passengerList(user(get(p, "userId"))));
	}

	/** Order/passenger.php: updates the passenger with that Id, or adds one. */
	JSONObject savePassenger(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		if (u == null) {
			return BackendServer.obj("state", "failed: please sign in", "passengerId", "");
		}
		if (get(p, "FirstName").isEmpty() || get(p, "LastName").isEmpty()) {
			return BackendServer.obj("state", "failed: first and last name are required", "passengerId", get(p, "Id"));
		}
		JSONObject s = find(u.optJSONArray("passengers"), "id", get(p, "Id"));
		String state = "updated";
		if (s == null) {
			s = BackendServer.obj("id", String.valueOf(nextPersonId++));
			u.optJSONArray("passengers").put(s);
			state = "inserted";
		}
		String[][] fields = { { "FirstName", "first_name" }, { "LastName", "last_name" }, { "Gender", "gender" },
				{ "IdNo", "id_no" }, { "IdType", "id_type" }, { "Nationality", "nationality" }, { "BirthDay", "birthday" } };
		for (String[] f : fields) {
			BackendServer.put(s, f[1], get(p, f[0]));
		}
		return BackendServer.obj("state", state, "passengerId", s.optString("id"));
	}

	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (!value.isEmpty() && list.optJSONObject(i).optString(key).equals(value)) {
				return list.optJSONObject(i);
			}
		}
		return null;
	}

	// ---- contacts ----

	/** As ContactUser.fromJSON reads a contact. */
	static JSONObject contactJson(JSONObject u, JSONObject c) {
		return BackendServer.obj("contact_id", c.optString("contact_id"), "contact_name", c.optString("contact_name"),
				"contact_mobile", c.optString("contact_mobile"), "contact_email", c.optString("contact_email"),
				"contact_address", c.optString("contact_address"), "contact_user", u.optString("id"),
				"contact_country_code", c.optString("contact_country_code"), "country_name", c.optString("country_name"));
	}

	JSONObject contacts(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		JSONArray list = new JSONArray();
		JSONArray stored = u == null ? new JSONArray() : u.optJSONArray("contacts");
		for (int i = 0; i < stored.length(); i++) {
			list.put(contactJson(u, stored.optJSONObject(i)));
		}
		return BackendServer.obj("dataResult", list);
	}

	/**
	 * Order/contact_version_9.php: userId (or contact_user) and the ContactUser JSON keys, as
	 * parameters or as one JSON text in "contact"; updates the contact with that contact_id, or adds one.
	 */
	JSONObject saveContact(Map<String, String> p) {
		Map<String, String> f = new HashMap<String, String>(p);
		JSONObject given = BackendServer.parse(p.get("contact"));
		if (given != null) {
			for (String key : new String[] { "contact_id", "contact_name", "contact_mobile", "contact_email",
					"contact_address", "contact_user", "contact_country_code", "country_name" }) {
				if (given.has(key)) {
					f.put(key, given.optString(key));
				}
			}
		}
		JSONObject u = user(get(f, "userId").isEmpty() ? get(f, "contact_user") : get(f, "userId"));
		if (u == null) {
			return BackendServer.obj("state", "failed: please sign in");
		}
		if (get(f, "contact_name").isEmpty() || get(f, "contact_mobile").isEmpty()) {
			return BackendServer.obj("state", "failed: name and mobile are required");
		}
		JSONObject c = find(u.optJSONArray("contacts"), "contact_id", get(f, "contact_id"));
		String state = "updated";
		if (c == null) {
			c = BackendServer.obj("contact_id", String.valueOf(nextContactId++));
			u.optJSONArray("contacts").put(c);
			state = "inserted";
		}
		for (String key : new String[] { "contact_name", "contact_mobile", "contact_email", "contact_address",
				"contact_country_code", "country_name" }) {
			BackendServer.put(c, key, get(f, key));
		}
		BackendServer.put(u, "last_contact", c.optString("contact_id"));
		return BackendServer.obj("state", state, "contact_id", c.optString("contact_id"), "contact", contactJson(u, c));
	}

	/** The contact the user saved or ordered with last, or null. */
	JSONObject lastContact(JSONObject u) {
		JSONArray stored = u == null ? null : u.optJSONArray("contacts");
		if (stored == null || stored.length() == 0) {
			return null;
		}
		JSONObject c = find(stored, "contact_id", u.optString("last_contact"));
		return contactJson(u, c != null ? c : stored.optJSONObject(stored.length() - 1));
	}

	JSONObject contact(JSONObject u, String contactId) {
		JSONObject c = u == null ? null : find(u.optJSONArray("contacts"), "contact_id", contactId);
		if (c != null) {
			BackendServer.put(u, "last_contact", contactId);
		}
		return c == null ? null : contactJson(u, c);
	}

	// ---- hotel guests ----

	private static JSONObject guestList(JSONObject u) {
		JSONArray list = new JSONArray();
		JSONArray stored = u == null ? new JSONArray() : u.optJSONArray("guests");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject g = stored.optJSONObject(i);
			list.put(BackendServer.obj(P_ID, g.optString("id"), P_FIRST_NAME, g.optString("first_name"),
					P_LAST_NAME, g.optString("last_name")));
		}
		return BackendServer.obj("dataResult", list);
	}

	JSONObject guests(Map<String, String> p) {
		return guestList(user(get(p, "userId")));
	}

	JSONObject addGuest(Map<String, String> p) {
		JSONObject u = user(get(p, "userId"));
		if (u == null) {
			return BackendServer.obj("state", "failed: please sign in");
		}
		String given = get(p, "passengerGivenName");
		String surname = get(p, "passengerSurName");
		if (given.isEmpty() || surname.isEmpty()) {
			JSONObject answer = guestList(u);
			BackendServer.put(answer, "state", "failed: given name and surname are required");
			return answer;
		}
		String id = String.valueOf(nextPersonId++);
		u.optJSONArray("guests").put(BackendServer.obj("id", id, "first_name", given, "last_name", surname));
		JSONObject answer = guestList(u);
		BackendServer.put(answer, "new_insert_id", id);
		return answer;
	}
}
