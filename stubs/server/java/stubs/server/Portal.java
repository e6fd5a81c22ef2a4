/*
 * Stand-in for the portal (sign-in tokens, users, folders, groups, item search, items and their
 * data, thumbnails, sign-up), the account service and the mobile content server, all over one
 * in-memory store seeded from stubs/server/data/portal.json.
 */
package stubs.server;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer.Answer;
import stubs.server.StubServer.Req;

/**
 * Answers portal, account and mobile content requests from lists held only in memory. load
 * replaces the users, groups, items and web maps from one JSON file. Sign-ups, new accounts and
 * tokens live in static fields and are never written back, so they last only as long as the
 * process, unlike the real services, which keep what is created.
 */
final class Portal {

	private static List<Map<String, Object>> users;
	private static List<Map<String, Object>> groups;
	private static List<Map<String, Object>> items;
	private static Map<String, Object> webMaps;
	/** token -> { user name, expiry in ms } */
	private static final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	private static final Pattern TERM = Pattern.compile("([+-]?)(?:(\\w+):)?(\"[^\"]*\"|\\([^)]*\\)|[^\\s\"()]+)");

	private Portal() {
	}

	@SuppressWarnings("unchecked")
	static synchronized void load(File file) throws Exception {
		Map<String, Object> store = StubServer.JSON.readValue(file, Map.class);
		users = (List<Map<String, Object>>) store.get("users");
		groups = (List<Map<String, Object>>) store.get("groups");
		items = (List<Map<String, Object>>) store.get("items");
		webMaps = (Map<String, Object>) store.get("webmaps");
	}

	static synchronized boolean signedIn(String token) {
		Object[] t = token == null ? null : tokens.get(token);
		return t != null && (Long) t[1] >= System.currentTimeMillis();
	}

	static synchronized Answer handle(Req r, String path) {
		if (path.equals("/sharing/generateToken"))
			return generateToken(r);
		if (path.equals("/sharing/community/signup"))
			return signup(r);
		String me = null;
		String token = r.get("token", null);
		if (token != null) {
			Object[] t = tokens.get(token);
			if (t == null || (Long) t[1] < System.currentTimeMillis())
				return StubServer.error(498, "Invalid token.");
			me = (String) t[0];
		}
		String[] s = path.substring("/sharing/".length()).split("/");
		if (path.equals("/sharing/search"))
			return page(r, search(items, r.get("q", ""), me, false), me);
		if (path.equals("/sharing/community/groups"))
			return page(r, search(groups, r.get("q", ""), me, true), me);
		if (s.length >= 3 && s[0].equals("content") && s[1].equals("users"))
			return content(s, me);
		if (path.equals("/sharing/community/users")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : users)
				if (("public".equals(u.get("privacy")) || u.get("username").equals(me)) && matches(u, r.get("q", ""), null))
					found.add(user(u, me));
			return page(r, found, me);
		}
		if (s.length == 4 && s[0].equals("community") && s[1].equals("groups") && s[3].equals("users")) {
			Map<String, Object> g = find(groups, "id", s[2]);
			if (g == null || !visible(g, me, true))
				return StubServer.error(400, "Group does not exist or is inaccessible.");
			List<Object> others = new ArrayList<Object>(list(g.get("members")));
			others.remove(g.get("owner"));
			return StubServer.json(StubServer.map("owner", g.get("owner"), "admins", Collections.singletonList(g.get("owner")),
					"users", others));
		}
		if (s.length == 3 && s[0].equals("community") && s[1].equals("users")) {
			Map<String, Object> u = find(users, "username", s[2]);
			return u == null ? StubServer.error(400, "User not found.") : StubServer.json(user(u, me));
		}
		if (s.length >= 5 && s[3].equals("info"))
			return thumbnail(path, me);
		if (s.length >= 3 && s[0].equals("content") && s[1].equals("items")) {
			Map<String, Object> item = find(items, "id", s[2]);
			if (item == null || !visible(item, me, false))
				return item == null || me != null ? StubServer.error(400, "Item does not exist or is inaccessible.")
						: StubServer.error(403, "You do not have permissions to access this resource or perform this operation.");
			if (s.length == 3)
				return StubServer.json(publicItem(item));
			if (s.length == 4 && s[3].equals("data"))
				return StubServer.json(webMaps.get(item.get("data")));
			if (s.length == 4 && s[3].equals("relatedItems"))
				return relatedItems(r, item, me);
		}
		return StubServer.error(400, "Invalid URL");
	}

	/** The mobile content server: the same store under .../mobile/content and .../mobile/sharing. */
	static synchronized Answer mobile(Req r, String path) {
		if (path.startsWith("/sharing/"))
			return handle(r, path);
		if (!path.equals("/content/allItems"))
			return handle(r, "/sharing" + path);
		List<Object> folders = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			List<Object> ids = new ArrayList<Object>();
			ids.add(null);
			for (Map<String, Object> f : list(u.get("folders")))
				ids.add(f.get("id"));
			for (Object id : ids) {
				List<Object> found = new ArrayList<Object>();
				for (Map<String, Object> item : items)
					if (item.get("owner").equals(u.get("username")) && same(item.get("folder"), id) && visible(item, null, false)
							&& (r.get("type", null) == null || r.get("type", null).equalsIgnoreCase((String) item.get("type"))))
						found.add(publicItem(item));
				if (!found.isEmpty())
					folders.add(StubServer.map("currentFolder", StubServer.map("username", u.get("username"), "title",
							id == null ? "root" : find(list(u.get("folders")), "id", (String) id).get("title"), "id", id), "items", found));
			}
		}
		return StubServer.json(StubServer.map("itemFolders", folders));
	}

	private static Answer generateToken(Req r) {
		Map<String, Object> u = find(users, "username", r.get("username", ""));
		if (u == null || !u.get("password").equals(r.get("password", null)))
			return StubServer.error(400, "Unable to generate token.", "Invalid username or password.");
		if (Boolean.FALSE.equals(u.get("registered")))
			return StubServer.error(400, "Unable to generate token.", "The terms of use have not been accepted for this account.");
		long minutes = Math.max(1, r.num("expiration", 60));
		String token = UUID.randomUUID().toString().replace("-", "");
		long expires = System.currentTimeMillis() + minutes * 60000L;
		tokens.put(token, new Object[] { u.get("username"), expires });
		return StubServer.json(StubServer.map("token", token, "expires", expires, "ssl", false));
	}

	private static Answer signup(Req r) {
		String name = r.get("username", null);
		String password = r.get("password", null);
		if (name == null || password == null)
			return StubServer.error(400, "Username and password are required.");
		Map<String, Object> u = find(users, "username", name);
		if (u != null && !(Boolean.FALSE.equals(u.get("registered")) && password.equals(u.get("password"))))
			return StubServer.error(400, "The username " + name + " is already taken.");
		if (u == null)
			users.add(newUser(name, password, name, null, null));
		else
			u.put("registered", true);
		return StubServer.json(StubServer.map("success", true, "username", name));
	}

	static synchronized Answer createAccount(Req r) {
		String[] required = { "firstName", "lastName", "email", "username", "password", "confirmationPassword", "identifyAnswer" };
		String problem = null;
		for (String k : required)
			if (problem == null && r.get(k, "").trim().length() == 0)
				problem = "The field " + k + " is required.";
		if (problem == null && !r.get("password", "").equals(r.get("confirmationPassword", "")))
			problem = "The passwords do not match.";
		if (problem == null && !r.get("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			problem = "The email address is not valid.";
		if (problem == null && find(users, "username", r.get("username", "")) != null)
			problem = "The username " + r.get("username", "") + " is already taken.";
		if (problem != null)
			return StubServer.json(StubServer.map("status", "error", "errormessage", problem));
		Map<String, Object> u = newUser(r.get("username", ""), r.get("password", ""),
				r.get("firstName", "") + " " + r.get("lastName", ""), r.get("email", ""), r.get("organization", null));
		u.put("registered", false);
		u.put("identifyQuestion", r.get("identifyQuestion", null));
		u.put("identifyQuestionID", r.get("identifyQuestionID", null));
		users.add(u);
		return StubServer.json(StubServer.map("status", "success"));
	}

	private static Map<String, Object> newUser(String name, String password, String fullName, String email, String org) {
		long now = System.currentTimeMillis();
		return StubServer.map("username", name, "password", password, "fullName", fullName, "email", email, "organization", org,
				"privacy", "public", "clientApps", "", "tags", new ArrayList<Object>(), "created", now, "modified", now,
				"folders", new ArrayList<Object>());
	}

	private static Answer content(String[] s, String me) {
		Map<String, Object> u = find(users, "username", s[2]);
		if (me == null)
			return StubServer.error(499, "Token Required.");
		if (u == null || !me.equals(s[2]))
			return StubServer.error(403, "You do not have permissions to access this resource or perform this operation.");
		Map<String, Object> folder = s.length > 3 && !s[3].equals("null") ? find(list(u.get("folders")), "id", s[3]) : null;
		if (s.length > 3 && !s[3].equals("null") && folder == null)
			return StubServer.error(400, "Folder does not exist.");
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> item : items)
			if (me.equals(item.get("owner")) && same(item.get("folder"), folder == null ? null : folder.get("id")))
				found.add(publicItem(item));
		Map<String, Object> answer = StubServer.map("username", me, "total", found.size(), "start", 1, "num", found.size(),
				"nextStart", -1, "currentFolder", folder == null ? null : folderJson(me, folder), "items", found);
		if (s.length == 3) {
			List<Object> folders = new ArrayList<Object>();
			for (Map<String, Object> f : list(u.get("folders")))
				folders.add(folderJson(me, f));
			answer.put("folders", folders);
		}
		return StubServer.json(answer);
	}

	private static Map<String, Object> folderJson(String owner, Map<String, Object> f) {
		return StubServer.map("username", owner, "id", f.get("id"), "title", f.get("title"), "created", f.get("created"));
	}

	private static Map<String, Object> user(Map<String, Object> u, String me) {
		boolean self = u.get("username").equals(me);
		Map<String, Object> out = strip(u, "password", "folders", "registered");
		if (!self) {
			out.remove("email");
			out.remove("identifyQuestion");
			out.remove("identifyQuestionID");
		}
		List<Object> gl = new ArrayList<Object>();
		for (Map<String, Object> g : groups)
			if (list(g.get("members")).contains(u.get("username")) && (self || Boolean.TRUE.equals(g.get("isPublic"))))
				gl.add(strip(g, "members"));
		out.put("groups", gl);
		return out;
	}

	private static Answer relatedItems(Req r, Map<String, Object> item, String me) {
		List<Object> found = new ArrayList<Object>();
		// Only the forward FeaturedItems2Item relationship yields items. Any other relationship
		// type, or the reverse direction, gives an empty list, whereas the real portal answers
		// many relationship types.
		if ("FeaturedItems2Item".equals(r.get("relationshipType", null)) && !"reverse".equals(r.get("direction", null)))
			for (Object id : list(item.get("related"))) {
				Map<String, Object> other = find(items, "id", (String) id);
				if (other != null && visible(other, me, false) && matches(other, r.get("q", ""), null))
					found.add(publicItem(other));
			}
		return StubServer.json(StubServer.map("relatedItems", found));
	}

	private static Answer thumbnail(String path, String me) {
		Matcher m = Pattern.compile("/sharing/(content/items|community/groups|community/users)/([^/]+)/info/(.+)").matcher(path);
		if (!m.matches())
			return StubServer.notFound();
		Map<String, Object> o = m.group(1).endsWith("items") ? find(items, "id", m.group(2))
				: m.group(1).endsWith("groups") ? find(groups, "id", m.group(2)) : find(users, "username", m.group(2));
		if (o == null || !m.group(3).equals(o.get("thumbnail")) || (m.group(1).endsWith("items") && !visible(o, me, false)))
			return StubServer.notFound();
		// Once the asked file name equals the stored thumbnail name, the answer is always a 200 by
		// 133 PNG of one flat colour, taken from the low 24 bits of the id's or user name's hash.
		// It is not a stored picture, as the real portal returns.
		int h = o.get(m.group(1).endsWith("users") ? "username" : "id").hashCode();
		return StubServer.image(200, 133, new Color(h & 0xffffff), null, "png");
	}

	private static Map<String, Object> publicItem(Map<String, Object> item) {
		return strip(item, "folder", "groups", "data", "related");
	}

	private static Map<String, Object> strip(Map<String, Object> o, String... hidden) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(o);
		for (String h : hidden)
			copy.remove(h);
		return copy;
	}

	private static boolean visible(Map<String, Object> o, String me, boolean group) {
		if (group)
			return Boolean.TRUE.equals(o.get("isPublic")) || list(o.get("members")).contains(me);
		if ("public".equals(o.get("access")) || (me != null && me.equals(o.get("owner"))))
			return true;
		if ("shared".equals(o.get("access")))
			for (Object gid : list(o.get("groups")))
				if (list(find(groups, "id", (String) gid).get("members")).contains(me))
					return true;
		return false;
	}

	private static List<Map<String, Object>> search(List<Map<String, Object>> all, String q, String me, boolean group) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : all)
			if (visible(o, me, group) && matches(o, q, null))
				found.add(o);
		return found;
	}

	/** Query terms: words and "phrases" (title, tags, snippet, description, owner, user names), field:value, AND/OR/NOT, +/-, (groups). */
	private static boolean matches(Map<String, Object> o, String q, String field) {
		Matcher m = TERM.matcher(q);
		boolean result = true;
		boolean or = false;
		boolean not = false;
		while (m.find()) {
			String f = m.group(2) != null ? m.group(2).toLowerCase() : field;
			String v = m.group(3);
			if (m.group(1).length() == 0 && m.group(2) == null && (v.equals("AND") || v.equals("OR") || v.equals("NOT"))) {
				or = v.equals("OR");
				not = v.equals("NOT");
				continue;
			}
			boolean t = v.startsWith("(") ? matches(o, v.substring(1, v.length() - 1), f) : term(o, f, v.replace("\"", "").toLowerCase());
			if (not || m.group(1).equals("-"))
				t = !t;
			result = or ? result || t : result && t;
			or = not = false;
		}
		return result;
	}

	private static boolean term(Map<String, Object> o, String field, String v) {
		if (field == null) {
			String text = o.get("title") + " " + o.get("snippet") + " " + o.get("description") + " " + o.get("tags") + " " + o.get("owner")
					+ " " + o.get("username") + " " + o.get("fullName");
			return text.toLowerCase().contains(v);
		}
		if (field.equals("group"))
			return list(o.get("groups")).contains(v);
		Object value = o.get(key(o, field));
		if (value instanceof List) {
			for (Object e : (List<?>) value)
				if (String.valueOf(e).equalsIgnoreCase(v))
					return true;
			return false;
		}
		String s = String.valueOf(value).toLowerCase();
		return field.equals("title") || field.equals("snippet") || field.equals("description") ? s.contains(v) : s.equals(v);
	}

	private static Answer page(Req r, List<Map<String, Object>> found, String me) {
		final String sortKey = r.get("sortField", null);
		if (sortKey != null) {
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					Object x = a.get(key(a, sortKey));
					Object y = b.get(key(b, sortKey));
					if (x instanceof Number && y instanceof Number)
						return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
					return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
				}
			});
			if ("desc".equalsIgnoreCase(r.get("sortOrder", "asc")))
				Collections.reverse(found);
		}
		int total = found.size();
		int start = Math.max(1, r.num("start", 1));
		int num = Math.min(100, Math.max(1, r.num("num", 10)));
		List<Object> results = new ArrayList<Object>();
		for (int i = start - 1; i < Math.min(total, start - 1 + num); i++) {
			Map<String, Object> o = found.get(i);
			results.add(o.containsKey("members") ? strip(o, "members") : publicItem(o));
		}
		return StubServer.json(StubServer.map("query", r.get("q", ""), "total", total, "start", start, "num", num,
				"nextStart", start - 1 + num < total ? start + num : -1, "results", results));
	}

	private static String key(Map<String, Object> o, String name) {
		for (String k : o.keySet())
			if (k.equalsIgnoreCase(name))
				return k;
		return name;
	}

	static Map<String, Object> find(List<Map<String, Object>> all, String key, String value) {
		for (Map<String, Object> o : all)
			if (String.valueOf(o.get(key)).equalsIgnoreCase(value))
				return o;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
