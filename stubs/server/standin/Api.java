/*
 * Stand-in: part of the stand-in server (see StandInServer). This class stands in for the app's
 * web API at http://api.example: every endpoint that domain/AccessData calls, each answer
 * computed from the live data (the seed file, then whatever the requests and tests change).
 * It also answers the stand-in Facebook graph's /me from the same data.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers each request from one JSON tree that it reads and changes in place, so changes such as a
 * sign-up, a follow or new feature values show in later answers. Each call to answer first runs
 * noteDeletions and then picks the handler by path. noteDeletions compares each tracked table with
 * the rows it saw last time and writes any missing ids to that table's "_deleteds" list, stamped
 * by tick. Clients get only the rows and deleted ids newer than the marker they send. tick keeps
 * the clock above the largest stamp found at start and above every earlier tick. An unknown path
 * gets a 404 with error code 0.
 */
class Api {

	/** An answer: HTTP status and JSON body. */
	static class Answer {
		final int status;
		final JsonElement body;

		Answer(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	/** The content tables, in the order of UpdateAppContentTask; "items" also feeds "highlights". */
	static final String[] CONTENT_TABLES = { "images", "items", "menus", "submenus", "submenu_groups",
			"submenu_group_items", "submenu_items", "features", "feature_values", "project_parkings" };
	/** The marker parameter of each content table (same order). */
	static final String[] CONTENT_MARKERS = { "image_updated_at", "item_updated_at", "menu_updated_at",
			"submenu_updated_at", "submenu_group_updated_at", "submenu_group_item_updated_at",
			"submenu_item_updated_at", "feature_updated_at", "feature_value_updated_at",
			"project_parking_updated_at" };
	static final String USER_FEATURE_VALUES = "user_feature_values";

	private final JsonObject data;
	/** Uploaded pictures by path, served by StandInServer on the picture hosts. */
	private final Map<String, byte[]> uploads;
	private final SecureRandom random = new SecureRandom();
	/** The last updated-at value given out; every change gets a greater one. */
	private int clock;
	/** Rows seen by the last look, per table and id, to notice rows removed from the data. */
	private final Map<String, Map<Integer, JsonObject>> known = new HashMap<>();

	Api(JsonObject data, Map<String, byte[]> uploads) {
		this.data = data;
		this.uploads = uploads;
		for (Map.Entry<String, JsonElement> entry : data.entrySet())
			clock = Math.max(clock, maxStamp(entry.getValue()));
		noteDeletions();
	}

	/** Answers one request to api.example. */
	synchronized Answer answer(Request r) {
		noteDeletions();
		switch (r.path) {
		case "/api/project_content.json":
			return projectContent(r);
		case "/api/log_in.json":
			return logIn(r);
		case "/api/sign_up.json":
			return signUp(r);
		case "/api/update_user.json":
			return updateUser(r);
		case "/api/send_user.json":
			return sendUser(r);
		case "/api/send_user_features.json":
			return sendUserFeatures(r);
		case "/api/active_user_feature_values_with_server_id.json":
			return pullUserFeatureValues(r);
		case "/api/reload_friends.json":
			return reloadFriends(r);
		case "/api/users_using_app_with_access_token.json":
			return usersWithAccessToken(r);
		case "/api/users_using_app_with_emails.json":
			return usersWithEmails(r);
		case "/api/search_users_with_text.json":
			return searchUsers(r);
		case "/api/follow_user.json":
			return followUser(r);
		case "/api/unfollow_user.json":
			return unfollowUser(r);
		default:
			return error(404, 0);
		}
	}

	/** The graph's /me: the Facebook profile that the access token belongs to. */
	synchronized Answer facebookMe(Request r) {
		JsonObject profile = facebookProfile(facebookIdOfToken(r.text("access_token")));
		if (profile == null) {
			JsonObject error = new JsonObject();
			error.addProperty("message", "Invalid OAuth access token.");
			error.addProperty("code", 190);
			JsonObject body = new JsonObject();
			body.add("error", error);
			return new Answer(400, body);
		}
		return new Answer(200, profile.deepCopy());
	}

	// ---------------------------------------------------------------- project content

	private Answer projectContent(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);

		JsonObject answer = new JsonObject();
		JsonObject project = data.getAsJsonObject("project");
		if (project != null && intOf(project, "int_updated_at") > r.integer("project_updated_at", 0))
			answer.add("project", project.deepCopy());

		JsonArray highlights = new JsonArray();
		for (int t = 0; t < CONTENT_TABLES.length; t++) {
			String table = CONTENT_TABLES[t];
			int marker = r.integer(CONTENT_MARKERS[t], 0);
			JsonArray rows = new JsonArray();
			for (JsonObject row : rows(table)) {
				if (intOf(row, "int_updated_at") <= marker)
					continue;
				// items with a highlight picture are sent as highlights, the others as items
				if (table.equals("items") && !textOf(row, "highlight_url").isEmpty())
					highlights.add(row.deepCopy());
				else
					rows.add(row.deepCopy());
			}
			answer.add(table, rows);
			answer.add(table + "_deleteds", deletedIds(table, marker, -1));
		}
		answer.add("highlights", highlights);
		return ok(answer);
	}

	// ---------------------------------------------------------------- account

	private Answer logIn(Request r) {
		JsonObject user = userByEmail(r.text("user[email]"));
		String password = r.param("user[password]");
		if (user == null || password == null || textOf(user, "pass").isEmpty() || !textOf(user, "pass").equals(password))
			return error(401, 1); // API_ERROR_LOGIN_INVALID_EMAIL_OR_PASSWORD

		int userId = intOf(user, "id");
		JsonObject answer = new JsonObject();
		answer.add("user", selfJson(user));
		answer.add("user_feature_values", featureValuesOf(userId, 0, false));
		answer.add("user_feature_values_deleteds", deletedIds(USER_FEATURE_VALUES, 0, userId));
		return ok(answer);
	}

	private Answer signUp(Request r) {
		String name = r.text("user[name]");
		String email = r.text("user[email]");
		String password = r.param("user[password]");
		String confirmation = r.param("user[password_confirmation]");
		if (name.isEmpty() || email.indexOf('@') < 1 || password == null || password.isEmpty()
				|| (confirmation != null && !confirmation.equals(password)))
			return error(422, 1); // API_ERROR_INSTANTIATING_USER
		if (userByEmail(email) != null)
			return error(422, 2); // API_ERROR_EMAIL_ALREADY_TAKEN

		JsonObject user = new JsonObject();
		int id = nextId(rows("users"));
		user.addProperty("id", id);
		user.addProperty("name", name);
		user.addProperty("email", email);
		user.addProperty("pass", password);
		user.addProperty("auth_token", newToken());
		user.addProperty("locale", r.text("user[locale]"));
		String picture = storePicture(r, id);
		if (picture != null)
			user.addProperty("picture_url", picture);
		user.addProperty("int_updated_at", tick());
		array("users").add(user);

		JsonObject answer = new JsonObject();
		answer.add("user", selfJson(user));
		return ok(answer);
	}

	private Answer updateUser(Request r) {
		String token = r.text("auth_token");
		JsonObject user = null;
		for (JsonObject u : rows("users"))
			if (!token.isEmpty() && token.equals(textOf(u, "auth_token")))
				user = u;
		if (user == null)
			return error(404, 1); // API_ERROR_USER_NOT_FOUND
		String current = r.param("user[current_password]");
		if (current == null || !current.equals(textOf(user, "pass")))
			return error(401, 3); // API_ERROR_INVALID_CURRENT_PASSWORD

		String name = r.text("user[name]");
		String email = r.text("user[email]");
		String password = r.param("user[password]");
		String confirmation = r.param("user[password_confirmation]");
		JsonObject owner = userByEmail(email);
		if (name.isEmpty() || email.indexOf('@') < 1 || (owner != null && owner != user)
				|| (password != null && !password.isEmpty() && confirmation != null && !confirmation.equals(password)))
			return error(422, 2); // API_ERROR_UPDATING_USER

		user.addProperty("name", name);
		user.addProperty("email", email);
		if (password != null && !password.isEmpty())
			user.addProperty("pass", password);
		if (!r.text("user[locale]").isEmpty())
			user.addProperty("locale", r.text("user[locale]"));
		String picture = storePicture(r, intOf(user, "id"));
		if (picture != null)
			user.addProperty("picture_url", picture);
		user.addProperty("int_updated_at", tick());

		JsonObject answer = new JsonObject();
		answer.add("user", selfJson(user));
		return ok(answer);
	}

	/** Facebook sign-in: the token must belong to the Facebook id sent. */
	private Answer sendUser(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);
		String token = r.text("user[access_token]");
		String facebookId = r.text("user[facebook_id]");
		if (facebookId.isEmpty() || !facebookId.equals(facebookIdOfToken(token)))
			return error(401, 1); // API_ERROR_INSTANTIATING_USER

		String email = r.text("user[email]");
		String name = r.text("user[name]");
		String birth = r.text("user[birth]");
		JsonObject user = null;
		for (JsonObject u : rows("users"))
			if (facebookId.equals(textOf(u, "facebook_id")))
				user = u;
		if (user == null && !email.isEmpty())
			user = userByEmail(email);

		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", nextId(rows("users")));
			user.addProperty("email", email);
			array("users").add(user);
		}
		user.addProperty("facebook_id", facebookId);
		user.addProperty("access_token", token);
		if (!name.isEmpty())
			user.addProperty("name", name);
		if (!birth.isEmpty())
			user.addProperty("birth", birth);
		user.addProperty("int_updated_at", tick());

		int userId = intOf(user, "id");
		int since = r.integer("user_feature_value_updated_at", 0);
		JsonArray deleteds = deletedIds(USER_FEATURE_VALUES, since, userId);
		JsonArray friends = new JsonArray();
		for (JsonObject friend : followedBy(userId)) {
			friends.add(friendWithFeatureValues(friend, since));
			deleteds.addAll(deletedIds(USER_FEATURE_VALUES, since, intOf(friend, "id")));
		}

		JsonObject answer = new JsonObject();
		answer.add("user", selfJson(user));
		answer.add("friends_using_app", friends);
		answer.add("user_feature_values", featureValuesOf(userId, since, false));
		answer.add("user_feature_values_deleteds", deleteds);
		return ok(answer);
	}

	// ---------------------------------------------------------------- feature values

	/** The sent ids become the user's active values; the user's other values become inactive. */
	private Answer sendUserFeatures(Request r) {
		JsonObject user = userById(r.integer("server_id", 0));
		if (user == null)
			return error(404, 1);
		int userId = intOf(user, "id");

		Set<Integer> selected = new LinkedHashSet<>();
		for (String id : r.all("user_feature_values[]")) {
			try {
				int featureValueId = Integer.parseInt(id.trim());
				if (rowById("feature_values", featureValueId) != null)
					selected.add(featureValueId);
			} catch (NumberFormatException e) {
				// not an id: ignored
			}
		}

		for (JsonObject value : rows(USER_FEATURE_VALUES)) {
			if (intOf(value, "user_id") != userId)
				continue;
			boolean active = selected.remove(intOf(value, "feature_value_id"));
			if (isActive(value) != active) {
				value.addProperty("active", active);
				value.addProperty("int_updated_at", tick());
			}
		}
		for (int featureValueId : selected) {
			JsonObject value = new JsonObject();
			value.addProperty("id", nextId(rows(USER_FEATURE_VALUES)));
			value.addProperty("user_id", userId);
			value.addProperty("feature_value_id", featureValueId);
			value.addProperty("active", true);
			value.addProperty("int_updated_at", tick());
			array(USER_FEATURE_VALUES).add(value);
		}
		noteDeletions();

		int since = r.integer("user_feature_value_updated_at", 0);
		JsonObject answer = new JsonObject();
		answer.add("user_feature_values", featureValuesOf(userId, since, false));
		answer.add("user_feature_values_deleteds", deletedIds(USER_FEATURE_VALUES, since, userId));
		return ok(answer);
	}

	/** The user's active values (newer than the optional marker) and the deleted ids. */
	private Answer pullUserFeatureValues(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);
		JsonObject user = userById(r.integer("server_id", 0));
		if (user == null)
			return error(404, 1);
		int userId = intOf(user, "id");
		int since = r.integer("user_feature_value_updated_at", 0);

		JsonObject answer = new JsonObject();
		answer.add("user_feature_values", featureValuesOf(userId, since, true));
		answer.add("user_feature_values_deleteds", deletedIds(USER_FEATURE_VALUES, since, userId));
		return ok(answer);
	}

	// ---------------------------------------------------------------- friends

	private Answer reloadFriends(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);
		JsonObject user = userById(r.integer("user_id", 0));
		if (user == null)
			return error(404, 1);
		int since = r.integer("user_feature_value_updated_at", 0);

		JsonArray friends = new JsonArray();
		JsonArray deleteds = new JsonArray();
		for (JsonObject friend : followedBy(intOf(user, "id"))) {
			friends.add(friendWithFeatureValues(friend, since));
			deleteds.addAll(deletedIds(USER_FEATURE_VALUES, since, intOf(friend, "id")));
		}

		JsonObject answer = new JsonObject();
		answer.add("friends_using_app", friends);
		answer.add("user_feature_values_deleteds", deleteds);
		return ok(answer);
	}

	/** The Facebook friends of the token's owner: app users followed, not followed, and the rest. */
	private Answer usersWithAccessToken(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);
		String token = r.text("access_token");
		String facebookId = r.text("facebook_id");
		if (token.isEmpty() || facebookId.isEmpty())
			return error(422, 1);
		if (!facebookId.equals(facebookIdOfToken(token)))
			return error(401, 2);
		JsonObject user = null;
		for (JsonObject u : rows("users"))
			if (facebookId.equals(textOf(u, "facebook_id")))
				user = u;
		if (user == null)
			return error(404, 3);
		int userId = intOf(user, "id");

		JsonArray following = new JsonArray();
		JsonArray unfollowing = new JsonArray();
		JsonArray notUsingApp = new JsonArray();
		for (String friendFacebookId : facebookFriendsOf(facebookId)) {
			JsonObject profile = facebookProfile(friendFacebookId);
			JsonObject appUser = null;
			for (JsonObject u : rows("users"))
				if (friendFacebookId.equals(textOf(u, "facebook_id")))
					appUser = u;
			if (appUser == null && profile != null)
				appUser = userByEmail(textOf(profile, "email"));

			if (appUser != null && intOf(appUser, "id") != userId) {
				boolean follows = follows(userId, intOf(appUser, "id"));
				(follows ? following : unfollowing).add(friendJson(appUser, follows));
			}
			else if (appUser == null) {
				JsonObject facebookFriend = new JsonObject();
				facebookFriend.addProperty("facebook_id", friendFacebookId);
				facebookFriend.addProperty("name", profile != null ? textOf(profile, "name") : "");
				notUsingApp.add(facebookFriend);
			}
		}

		JsonObject answer = new JsonObject();
		answer.add("following", following);
		answer.add("unfollowing", unfollowing);
		answer.add("not_using_app", notUsingApp);
		return ok(answer);
	}

	/** Which sent e-mails are app users (followed or not); "not_using_app" lists the other e-mails. */
	private Answer usersWithEmails(Request r) {
		int userId = r.integer("user_id", 0);
		if (userId <= 0)
			return error(422, 1);
		if (userById(userId) == null)
			return error(404, 2);

		JsonArray following = new JsonArray();
		JsonArray unfollowing = new JsonArray();
		JsonArray notUsingApp = new JsonArray();
		Set<String> seen = new LinkedHashSet<>();
		for (String email : r.all("emails[]")) {
			email = email.trim();
			if (email.isEmpty() || !seen.add(email.toLowerCase(Locale.ROOT)))
				continue;
			JsonObject appUser = userByEmail(email);
			if (appUser == null)
				notUsingApp.add(email);
			else if (intOf(appUser, "id") != userId) {
				boolean follows = follows(userId, intOf(appUser, "id"));
				(follows ? following : unfollowing).add(friendJson(appUser, follows));
			}
		}

		JsonObject answer = new JsonObject();
		answer.add("following", following);
		answer.add("unfollowing", unfollowing);
		answer.add("not_using_app", notUsingApp);
		return ok(answer);
	}

	/** App users (not the asking one) whose name or e-mail holds the text. */
	private Answer searchUsers(Request r) {
		if (!appKeyOk(r.text("app_key")))
			return error(401, 0);
		int userId = r.integer("user_id", 0);
		if (userId <= 0)
			return error(422, 1);
		if (userById(userId) == null)
			return error(404, 2);
		String text = r.text("text").toLowerCase(Locale.ROOT);

		JsonArray following = new JsonArray();
		JsonArray unfollowing = new JsonArray();
		if (!text.isEmpty()) {
			for (JsonObject u : rows("users")) {
				int id = intOf(u, "id");
				if (id == userId)
					continue;
				if (textOf(u, "name").toLowerCase(Locale.ROOT).contains(text)
						|| textOf(u, "email").toLowerCase(Locale.ROOT).contains(text)) {
					boolean follows = follows(userId, id);
					(follows ? following : unfollowing).add(friendJson(u, follows));
				}
			}
		}

		JsonObject answer = new JsonObject();
		answer.add("following", following);
		answer.add("unfollowing", unfollowing);
		return ok(answer);
	}

	private Answer followUser(Request r) {
		int userId = r.integer("user_id", 0);
		int friendId = r.integer("friend_id", 0);
		if (userId <= 0 || friendId <= 0 || userId == friendId)
			return error(422, 3); // API_ERROR_FOLLOW_INVALID_PARAMS
		JsonObject friend = userById(friendId);
		if (userById(userId) == null || friend == null)
			return error(404, 1); // API_ERROR_FOLLOW_USER_NOT_FOUND
		if (follows(userId, friendId))
			return error(422, 2); // API_ERROR_FOLLOW_FOLLOWING_USER

		JsonObject follow = new JsonObject();
		follow.addProperty("user_id", userId);
		follow.addProperty("friend_id", friendId);
		array("follows").add(follow);

		JsonObject answer = new JsonObject();
		answer.add("friend", friendJson(friend, true));
		answer.add("friend_feature_values", featureValuesOf(friendId, 0, false));
		return ok(answer);
	}

	private Answer unfollowUser(Request r) {
		int userId = r.integer("user_id", 0);
		int friendId = r.integer("friend_id", 0);
		if (userId <= 0 || friendId <= 0 || userId == friendId)
			return error(422, 3); // API_ERROR_UNFOLLOW_INVALID_PARAMS
		JsonObject friend = userById(friendId);
		if (userById(userId) == null || friend == null)
			return error(404, 1); // API_ERROR_UNFOLLOW_USER_NOT_FOUND
		if (!follows(userId, friendId))
			return error(422, 4); // API_ERROR_UNFOLLOW_USER_NOT_FOLLOWED

		JsonArray follows = array("follows");
		for (int i = follows.size() - 1; i >= 0; i--) {
			JsonObject follow = follows.get(i).getAsJsonObject();
			if (intOf(follow, "user_id") == userId && intOf(follow, "friend_id") == friendId)
				follows.remove(i);
		}

		JsonObject answer = new JsonObject();
		answer.add("friend", friendJson(friend, false));
		return ok(answer);
	}

	// ---------------------------------------------------------------- JSON of users

	/** The signed-in user as the app stores it (never the password). */
	private static JsonObject selfJson(JsonObject user) {
		JsonObject json = new JsonObject();
		for (String key : new String[] { "id", "name", "email", "birth", "facebook_id", "picture_url",
				"auth_token", "access_token", "locale", "int_updated_at" })
			if (user.has(key))
				json.add(key, user.get(key).deepCopy());
		return json;
	}

	/** Another user as a friend row; following is 1 when the asking user follows it. */
	private static JsonObject friendJson(JsonObject user, boolean following) {
		JsonObject json = new JsonObject();
		for (String key : new String[] { "id", "name", "email", "facebook_id", "picture_url", "int_updated_at" })
			if (user.has(key))
				json.add(key, user.get(key).deepCopy());
		json.addProperty("following", following ? 1 : 0);
		return json;
	}

	private JsonObject friendWithFeatureValues(JsonObject friend, int since) {
		JsonObject json = friendJson(friend, true);
		json.add("user_feature_values", featureValuesOf(intOf(friend, "id"), since, false));
		return json;
	}

	// ---------------------------------------------------------------- look-ups

	private JsonArray featureValuesOf(int userId, int since, boolean activeOnly) {
		JsonArray values = new JsonArray();
		for (JsonObject value : rows(USER_FEATURE_VALUES))
			if (intOf(value, "user_id") == userId && intOf(value, "int_updated_at") > since
					&& (!activeOnly || isActive(value)))
				values.add(value.deepCopy());
		return values;
	}

	private List<JsonObject> followedBy(int userId) {
		List<JsonObject> friends = new ArrayList<>();
		for (JsonObject follow : rows("follows")) {
			if (intOf(follow, "user_id") != userId)
				continue;
			JsonObject friend = userById(intOf(follow, "friend_id"));
			if (friend != null)
				friends.add(friend);
		}
		return friends;
	}

	private boolean follows(int userId, int friendId) {
		for (JsonObject follow : rows("follows"))
			if (intOf(follow, "user_id") == userId && intOf(follow, "friend_id") == friendId)
				return true;
		return false;
	}

	private JsonObject userById(int id) {
		return rowById("users", id);
	}

	private JsonObject userByEmail(String email) {
		if (email == null || email.trim().isEmpty())
			return null;
		for (JsonObject u : rows("users"))
			if (textOf(u, "email").equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	private JsonObject rowById(String table, int id) {
		for (JsonObject row : rows(table))
			if (intOf(row, "id") == id)
				return row;
		return null;
	}

	private boolean appKeyOk(String appKey) {
		JsonObject project = data.getAsJsonObject("project");
		return project != null && !appKey.isEmpty() && appKey.equals(textOf(project, "app_key"));
	}

	private JsonObject facebook() {
		JsonObject facebook = data.getAsJsonObject("facebook");
		return facebook != null ? facebook : new JsonObject();
	}

	private String facebookIdOfToken(String token) {
		JsonObject tokens = facebook().getAsJsonObject("tokens");
		if (token == null || tokens == null || !tokens.has(token))
			return null;
		return tokens.get(token).getAsString();
	}

	private JsonObject facebookProfile(String facebookId) {
		if (facebookId == null)
			return null;
		JsonArray profiles = facebook().getAsJsonArray("profiles");
		if (profiles != null)
			for (JsonElement profile : profiles)
				if (facebookId.equals(textOf(profile.getAsJsonObject(), "id")))
					return profile.getAsJsonObject();
		return null;
	}

	private List<String> facebookFriendsOf(String facebookId) {
		List<String> friends = new ArrayList<>();
		JsonArray friendships = facebook().getAsJsonArray("friendships");
		if (friendships != null) {
			for (JsonElement friendship : friendships) {
				JsonArray pair = friendship.getAsJsonArray();
				String a = pair.get(0).getAsString();
				String b = pair.get(1).getAsString();
				if (a.equals(facebookId) && !friends.contains(b))
					friends.add(b);
				else if (b.equals(facebookId) && !friends.contains(a))
					friends.add(a);
			}
		}
		return friends;
	}

	/** Saves an uploaded user[picture] under a new path and gives the path, or null without one. */
	private String storePicture(Request r, int userId) {
		byte[] picture = r.files.get("user[picture]");
		if (picture == null || picture.length == 0)
			return null;
		String path = "/uploads/users/" + userId + "/picture-" + tick() + ".jpg";
		uploads.put(path, picture);
		return path;
	}

	// ---------------------------------------------------------------- updated-at and deletions

	/** A new updated-at value, greater than every one given out or found in the data. */
	int tick() {
		clock = Math.max(clock + 1, (int) (System.currentTimeMillis() / 1000L));
		return clock;
	}

	/**
	 * Rows that left a table since the last look (a test removing them from data()) are written to
	 * "<table>_deleteds" as {"id", "deleted_at"} (user feature values also with "user_id").
	 */
	synchronized void noteDeletions() {
		List<String> tables = new ArrayList<>();
		for (String table : CONTENT_TABLES)
			tables.add(table);
		tables.add(USER_FEATURE_VALUES);

		for (String table : tables) {
			Map<Integer, JsonObject> now = new HashMap<>();
			for (JsonObject row : rows(table))
				now.put(intOf(row, "id"), row);
			Map<Integer, JsonObject> before = known.get(table);
			if (before != null) {
				for (Map.Entry<Integer, JsonObject> entry : before.entrySet()) {
					if (now.containsKey(entry.getKey()))
						continue;
					JsonObject deleted = new JsonObject();
					deleted.addProperty("id", entry.getKey());
					if (table.equals(USER_FEATURE_VALUES))
						deleted.addProperty("user_id", intOf(entry.getValue(), "user_id"));
					deleted.addProperty("deleted_at", tick());
					array(table + "_deleteds").add(deleted);
				}
			}
			known.put(table, now);
		}
	}

	/** Ids deleted from the table after the marker (of one user's rows when userId >= 0). */
	private JsonArray deletedIds(String table, int marker, int userId) {
		JsonArray ids = new JsonArray();
		for (JsonObject deleted : rows(table + "_deleteds"))
			if (intOf(deleted, "deleted_at") > marker && (userId < 0 || intOf(deleted, "user_id") == userId))
				ids.add(intOf(deleted, "id"));
		return ids;
	}

	// ---------------------------------------------------------------- helpers

	private static Answer ok(JsonObject body) {
		return new Answer(200, body);
	}

	private static Answer error(int status, int code) {
		JsonObject body = new JsonObject();
		body.addProperty("error", code);
		body.addProperty("status", status);
		return new Answer(status, body);
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		return token.toString();
	}

	private JsonArray array(String name) {
		JsonElement element = data.get(name);
		if (element == null || !element.isJsonArray()) {
			element = new JsonArray();
			data.add(name, element);
		}
		return element.getAsJsonArray();
	}

	private List<JsonObject> rows(String table) {
		List<JsonObject> rows = new ArrayList<>();
		JsonElement element = data.get(table);
		if (element != null && element.isJsonArray())
			for (JsonElement row : element.getAsJsonArray())
				if (row.isJsonObject())
					rows.add(row.getAsJsonObject());
		return rows;
	}

	private static int nextId(List<JsonObject> rows) {
		int max = 0;
		for (JsonObject row : rows)
			max = Math.max(max, intOf(row, "id"));
		return max + 1;
	}

	private static boolean isActive(JsonObject value) {
		JsonElement active = value.get("active");
		return active != null && !active.isJsonNull() && active.getAsBoolean();
	}

	static int intOf(JsonObject row, String key) {
		JsonElement value = row.get(key);
		if (value == null || value.isJsonNull())
			return 0;
		try {
			return value.getAsInt();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String textOf(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** The greatest int_updated_at / deleted_at in a part of the data. */
	private static int maxStamp(JsonElement element) {
		int max = 0;
		if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray())
				max = Math.max(max, maxStamp(child));
		}
		else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			max = Math.max(intOf(object, "int_updated_at"), intOf(object, "deleted_at"));
		}
		return max;
	}
}
