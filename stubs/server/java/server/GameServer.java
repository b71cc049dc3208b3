/*
 * A stand-in for the game server, for tests and manual runs on this machine only.
 *
 * It speaks the same HTTP API the client uses (see MediaHandler, GameListController, UserAccount,
 * FrontendView, PurchaseManager, Analytics and Catalog) and answers only from the data files it
 * ships (stubs/server/data, on the test classpath under /server/) and from what it has been sent
 * since it started (registrations, purchases, plays, sessions and metrics, all kept in memory).
 *
 * Endpoints, relative to baseUrl():
 *   GET  gamelist.php?version=app[&user=U][&group=G][&lat=..&long=..&radius=km]
 *   POST checkCredentials.php   username, password, mode
 *   POST register.php           username, password, email
 *   GET  purchaseReality.php?list=1[&username=U]
 *   GET  purchaseReality.php?list=0&isPurchasing=1[&productID=SKU&username=U]
 *   GET  getSessionID.php
 *   POST postMetrics.php        sessionID, data (a JSON array)
 *   GET  load/game.php?game=&gameID=N[&version=V][&user=U]
 *   GET  cdn/<gameID>/<gameVersion or w>/thumb.<iconType>
 *   GET  cdn/<gameID>/w/<file>      game media, e.g. pic.png, pic_m.png, pic_t.png, x.wav
 *   GET  cdn/featured/<file>        featured carousel images
 * Anything else answers 404.
 *
 * Use from a test: GameServer s = GameServer.start(); ... s.baseUrl() ...; s.stop();
 * Manual run: java -Dserver.data=stubs/server/data -cp <classes> server.GameServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {

	/** Game list format version; GameListLoader parses only versions up to 20120625. A test may serve another. */
	public volatile int listVersion = 20120625;
	/** Prefix of purchase SKUs, as PurchaseManager.buildProductId makes them. */
	static final String SKU_PREFIX = "com.pellefen.vstemystery.";

	private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");
	private static final Pattern SKU = Pattern.compile(Pattern.quote(SKU_PREFIX) + "(\\d+)");
	private static final Pattern USERNAME = Pattern.compile("[\\p{L}\\p{N}._-]{3,32}");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final File dataDir; // null: read from the classpath under /server/

	// ---- loaded from the data files
	private final List<Map<String, Object>> games = new ArrayList<>();
	private final Map<String, Map<String, Object>> gamesById = new LinkedHashMap<>();
	private final List<Map<String, Object>> featured = new ArrayList<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>(); // key: lower-case name
	private final Map<String, List<String>> groups = new LinkedHashMap<>(); // key: lower-case name

	// ---- learnt while running
	private final Map<String, Set<String>> purchases = new HashMap<>(); // user key -> SKUs
	private final Map<String, List<Map<String, Object>>> recent = new HashMap<>(); // user key -> plays
	private final Set<String> sessions = new LinkedHashSet<>();
	private final List<String> metrics = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();

	private static final class Account {
		final String username, password, email;
		final boolean admin;
		final List<String> games;

		Account(String username, String password, String email, boolean admin, List<String> games) {
			this.username = username;
			this.password = password;
			this.email = email;
			this.admin = admin;
			this.games = games;
		}
	}

	// ------------------------------------------------------------------ lifecycle

	/** Starts a server on 127.0.0.1 at a free port. */
	public static GameServer start() {
		return start(0);
	}

	/** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
	public static GameServer start(int port) {
		try {
			return new GameServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("Could not start the stand-in game server: " + e.getMessage(), e);
		}
	}

	private GameServer(int port) throws IOException {
		dataDir = findDataDir();
		loadData();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-game-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** "http://127.0.0.1:PORT/", the client's default URL. */
	public String baseUrl() {
		return base;
	}

	/** The media base URL sent as "cdn" in the game list (no trailing slash). */
	public String cdnUrl() {
		return base + "cdn";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ what tests can look at

	/** Every "data" value accepted by postMetrics.php, in arrival order. */
	public synchronized List<String> metrics() {
		return new ArrayList<>(metrics);
	}

	/** Session ids handed out by getSessionID.php. */
	public synchronized List<String> sessionIds() {
		return new ArrayList<>(sessions);
	}

	/** SKUs recorded for a user (case-insensitive), from the users file and purchaseReality.php. */
	public synchronized List<String> purchasesOf(String username) {
		Set<String> s = purchases.get(key(username));
		return s == null ? new ArrayList<String>() : new ArrayList<>(s);
	}

	/** Whether an account with this name exists (from the users file or registered). */
	public synchronized boolean hasAccount(String username) {
		return accounts.containsKey(key(username));
	}

	/** Every request seen, as "METHOD /path?query", in arrival order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	// ------------------------------------------------------------------ data files

	private static File findDataDir() {
		String prop = System.getProperty("server.data");
		if (prop != null)
			return new File(prop);
		if (GameServer.class.getResource("/server/games.json") != null)
			return null;
		File local = new File("stubs/server/data");
		if (new File(local, "games.json").isFile())
			return local;
		throw new IllegalStateException("Stand-in game server: no data found on the classpath under /server/ "
				+ "nor in ./stubs/server/data; set -Dserver.data=<dir>");
	}

	/** Opens a data file by its path under the data folder, or returns null if there is none. */
	private InputStream open(String path) throws IOException {
		if (dataDir == null)
			return GameServer.class.getResourceAsStream("/server/" + path);
		File f = new File(dataDir, path);
		return f.isFile() ? new FileInputStream(f) : null;
	}

	private byte[] readBytes(String path) throws IOException {
		try (InputStream in = open(path)) {
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	private Object readJson(String path) throws IOException {
		byte[] b = readBytes(path);
		if (b == null)
			throw new IOException("missing data file " + path);
		return Json.parse(new String(b, StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private void loadData() throws IOException {
		Map<String, Object> g = (Map<String, Object>) readJson("games.json");
		for (Object o : (List<Object>) g.get("games")) {
			Map<String, Object> game = (Map<String, Object>) o;
			games.add(game);
			gamesById.put(String.valueOf(game.get("gameID")), game);
		}
		Map<String, Object> f = (Map<String, Object>) readJson("featured.json");
		for (Object o : (List<Object>) f.get("featured"))
			featured.add((Map<String, Object>) o);
		Map<String, Object> u = (Map<String, Object>) readJson("users.json");
		for (Object o : (List<Object>) u.get("users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			String name = (String) m.get("username");
			accounts.put(key(name), new Account(name, (String) m.get("password"), (String) m.get("email"),
					Boolean.TRUE.equals(m.get("admin")), ids(m.get("games"))));
			Set<String> bought = new LinkedHashSet<>();
			for (String id : ids(m.get("purchased")))
				bought.add(SKU_PREFIX + id);
			purchases.put(key(name), bought);
		}
		Map<String, Object> gr = (Map<String, Object>) readJson("groups.json");
		for (Object o : (List<Object>) gr.get("groups")) {
			Map<String, Object> m = (Map<String, Object>) o;
			groups.put(key((String) m.get("name")), ids(m.get("games")));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> ids(Object list) {
		List<String> out = new ArrayList<>();
		if (list != null)
			for (Object o : (List<Object>) list)
				out.add(String.valueOf(o));
		return out;
	}

	private static String key(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
			}
			Map<String, String> p = params(ex, rawQuery);
			if (path.startsWith("/cdn/")) {
				serveMedia(ex, path.substring("/cdn/".length()));
				return;
			}
			Object answer;
			switch (path) {
			case "/gamelist.php": answer = gameList(p); break;
			case "/checkCredentials.php": answer = checkCredentials(p); break;
			case "/register.php": answer = register(p); break;
			case "/purchaseReality.php": answer = purchase(p); break;
			case "/getSessionID.php": answer = newSession(); break;
			case "/postMetrics.php": answer = postMetrics(p); break;
			case "/load/game.php": answer = loadGame(p); break;
			default:
				send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Query parameters merged with a URL-encoded form body (the body wins). */
	private static Map<String, String> params(HttpExchange ex, String rawQuery) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decodeForm(rawQuery, StandardCharsets.UTF_8, p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			Charset cs = StandardCharsets.UTF_8;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null) {
				Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
				if (m.find()) {
					try {
						cs = Charset.forName(m.group(1));
					} catch (Exception ignored) {
						// keep UTF-8
					}
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					body.write(buf, 0, n);
			}
			// Percent-escapes are plain ASCII, so the bytes read as ASCII first, then decode.
			decodeForm(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), cs, p);
		}
		return p;
	}

	private static void decodeForm(String s, Charset cs, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
			} catch (IllegalArgumentException bad) {
				into.put(k, v);
			}
		}
	}

	// ------------------------------------------------------------------ gamelist.php

	/** A game as the lists send it: only the keys GameListLoader reads. */
	private static Map<String, Object> listEntry(Map<String, Object> g) {
		return Json.obj("gameID", String.valueOf(g.get("gameID")), "gameVersion", g.get("gameVersion"),
				"title", g.get("title"), "desc", g.get("desc"), "author", g.get("author"),
				"location", g.get("location"), "modDate", g.get("modDate"), "iconType", g.get("iconType"),
				"dynamic", g.get("dynamic"), "isValid", g.get("isValid"), "price", g.get("price"));
	}

	private List<Object> entries(List<String> ids) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			Map<String, Object> g = gamesById.get(id);
			if (g != null)
				out.add(listEntry(g));
		}
		return out;
	}

	private synchronized Map<String, Object> gameList(Map<String, String> p) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("version", listVersion);
		out.put("cdn", cdnUrl());

		List<Object> feat = new ArrayList<>();
		for (Map<String, Object> f : featured) {
			if (!gamesById.containsKey(String.valueOf(f.get("gameID"))))
				continue;
			feat.add(Json.obj("gameID", f.get("gameID"), "panelSize", f.get("panelSize"),
					"titleBannerColor", f.get("titleBannerColor"), "titleColor", f.get("titleColor"),
					"image", cdnUrl() + "/featured/" + f.get("image")));
		}
		out.put("featured", feat);

		Double lat = number(p.get("lat")), lng = number(p.get("long")), radius = number(p.get("radius"));
		if (lat != null && lng != null) {
			List<Map<String, Object>> near = new ArrayList<>();
			for (Map<String, Object> f : featured) {
				Map<String, Object> g = gamesById.get(String.valueOf(f.get("gameID")));
				if (g == null || !(g.get("lat") instanceof Number) || !(g.get("long") instanceof Number))
					continue;
				double glat = ((Number) g.get("lat")).doubleValue(), glng = ((Number) g.get("long")).doubleValue();
				double km = distanceKm(lat, lng, glat, glng);
				if (radius != null && km > radius)
					continue;
				near.add(Json.obj("gameID", f.get("gameID"), "titleBannerColor", f.get("titleBannerColor"),
						"titleColor", f.get("titleColor"), "image", cdnUrl() + "/featured/" + f.get("image"),
						"lat", glat, "long", glng, "distance", Math.round(km * 1000) / 1000.0));
			}
			near.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
			out.put("featured_near", near);
		}

		List<Object> published = new ArrayList<>();
		for (Map<String, Object> g : games)
			if (!Boolean.FALSE.equals(g.get("published")))
				published.add(listEntry(g));
		out.put("experiences", published);

		String group = p.get("group");
		if (group != null && !group.isEmpty()) {
			List<String> ids = groups.get(key(group));
			out.put("group", ids == null ? new ArrayList<>() : entries(ids));
		}

		String user = p.get("user");
		if (user != null && !user.isEmpty()) {
			Account a = accounts.get(key(user));
			out.put("user", a == null ? new ArrayList<>() : entries(a.games));

			List<String> bought = new ArrayList<>();
			for (String sku : purchasesOf(user)) {
				Matcher m = SKU.matcher(sku);
				if (m.matches())
					bought.add(m.group(1));
			}
			out.put("purchasedRealities", entries(bought));

			if (a != null && a.admin) {
				List<Object> all = new ArrayList<>();
				for (Map<String, Object> g : games)
					all.add(listEntry(g));
				out.put("admin", all);
			}

			List<Object> plays = new ArrayList<>();
			List<Map<String, Object>> r = recent.get(key(user));
			if (r != null)
				for (Map<String, Object> play : r) {
					Map<String, Object> e = listEntry(gamesById.get(play.get("gameID")));
					e.put("playDate", play.get("playDate"));
					plays.add(e);
				}
			out.put("recent", plays);
		}
		return out;
	}

	private static Double number(String s) {
		if (s == null || s.isEmpty())
			return null;
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------ accounts

	private synchronized Map<String, Object> checkCredentials(Map<String, String> p) {
		String user = p.getOrDefault("username", "").trim(), pass = p.getOrDefault("password", "");
		if (user.isEmpty() || pass.isEmpty())
			return Json.obj("credentialsValidated", false, "error", "Please enter both a username and a password.");
		Account a = accounts.get(key(user));
		if (a == null)
			return Json.obj("credentialsValidated", false, "error", "No account exists with the username '" + user + "'.");
		if (!a.password.equals(pass))
			return Json.obj("credentialsValidated", false, "error", "The password is incorrect for '" + a.username + "'.");
		return Json.obj("credentialsValidated", true, "validatedUsername", a.username);
	}

	private synchronized Map<String, Object> register(Map<String, String> p) {
		String user = p.getOrDefault("username", "").trim(), pass = p.getOrDefault("password", "");
		String email = p.getOrDefault("email", "").trim();
		String error = null;
		if (user.isEmpty())
			error = "Please choose a username.";
		else if (!USERNAME.matcher(user).matches())
			error = "Usernames are 3 to 32 letters, digits, dots, dashes or underscores.";
		else if (accounts.containsKey(key(user)))
			error = "The username '" + user + "' is already taken.";
		else if (pass.length() < 4)
			error = "Passwords must be at least 4 characters long.";
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			error = "Please enter a valid email address.";
		if (error != null)
			return Json.obj("registrationSuccessful", false, "error", error);
		accounts.put(key(user), new Account(user, pass, email, false, new ArrayList<String>()));
		purchases.put(key(user), new LinkedHashSet<String>());
		return Json.obj("registrationSuccessful", true,
				"successMessage", "Welcome, " + user + "! Your account has been created and you can now log in.");
	}

	// ------------------------------------------------------------------ purchases

	private synchronized Object purchase(Map<String, String> p) {
		String user = p.getOrDefault("username", "").trim();
		if ("1".equals(p.get("list")))
			return new ArrayList<Object>(purchasesOf(user));
		if (!"1".equals(p.get("isPurchasing")))
			return Json.obj("error", "Nothing to do: send list=1 or isPurchasing=1.");
		String sku = p.getOrDefault("productID", "").trim();
		if (user.isEmpty() || sku.isEmpty())
			return Json.obj("error", "A purchase needs both a productID and a username.");
		Account a = accounts.get(key(user));
		if (a == null)
			return Json.obj("error", "No account exists with the username '" + user + "'.");
		Matcher m = SKU.matcher(sku);
		if (!m.matches() || !gamesById.containsKey(m.group(1)))
			return Json.obj("error", "Unknown product '" + sku + "'.");
		boolean added = purchases.computeIfAbsent(key(user), k -> new LinkedHashSet<>()).add(sku);
		return Json.obj("response001", added ? "Purchase recorded" : "Purchase already recorded",
				"success004", sku + " belongs to " + a.username);
	}

	// ------------------------------------------------------------------ analytics

	private synchronized Map<String, Object> newSession() {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.add(id);
		return Json.obj("sessionID", id);
	}

	private synchronized Map<String, Object> postMetrics(Map<String, String> p) {
		String session = p.get("sessionID"), data = p.get("data");
		if (session == null || !sessions.contains(session))
			return Json.obj("success", false, "error", "Unknown sessionID.");
		if (data == null)
			return Json.obj("success", false, "error", "No data sent.");
		Object parsed;
		try {
			parsed = Json.parse(data);
		} catch (IllegalArgumentException e) {
			return Json.obj("success", false, "error", "data is not JSON: " + e.getMessage());
		}
		if (!(parsed instanceof List))
			return Json.obj("success", false, "error", "data must be a JSON array of events.");
		metrics.add(data);
		return Json.obj("success", true, "received", ((List<?>) parsed).size());
	}

	// ------------------------------------------------------------------ load/game.php

	@SuppressWarnings("unchecked")
	private Map<String, Object> loadGame(Map<String, String> p) throws IOException {
		String id = p.getOrDefault("gameID", "").trim();
		Map<String, Object> g = gamesById.get(id);
		if (g == null)
			return Json.obj("error", "No Reality with gameID '" + id + "'.");
		String version = p.get("version");
		if (version != null && !version.isEmpty() && !version.equals("w") && !version.equals(g.get("gameVersion")))
			return Json.obj("error", "Version " + version + " of Reality " + id + " does not exist.");
		Map<String, Object> file = (Map<String, Object>) readJson("games/" + id + ".json");
		file.remove("_comment");
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("version", file.remove("version"));
		Map<String, Object> info = listEntry(g);
		info.put("gameID", Long.valueOf(id));
		out.put("gameInfo", info);
		out.putAll(file);
		String user = p.get("user");
		if (user != null && !user.trim().isEmpty())
			recordPlay(user, id);
		return (Map<String, Object>) withCdn(out);
	}

	private synchronized void recordPlay(String user, String id) {
		List<Map<String, Object>> plays = recent.computeIfAbsent(key(user), k -> new ArrayList<>());
		for (Iterator<Map<String, Object>> it = plays.iterator(); it.hasNext();)
			if (id.equals(it.next().get("gameID")))
				it.remove();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		plays.add(0, Json.obj("gameID", id, "playDate", now));
	}

	/** Copies a parsed value with every "{{CDN}}" in its strings replaced by this server's cdn URL. */
	@SuppressWarnings("unchecked")
	private Object withCdn(Object v) {
		if (v instanceof String)
			return ((String) v).replace("{{CDN}}", cdnUrl());
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				m.put(e.getKey(), withCdn(e.getValue()));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) v)
				l.add(withCdn(o));
			return l;
		}
		return v;
	}

	// ------------------------------------------------------------------ media

	/** rest is the path after "/cdn/". */
	private void serveMedia(HttpExchange ex, String rest) throws IOException {
		String[] parts = rest.split("/", -1);
		String file = null;
		if (parts.length == 2 && parts[0].equals("featured") && safe(parts[1])) {
			file = "media/featured/" + parts[1];
		} else if (parts.length == 3 && gamesById.containsKey(parts[0]) && safe(parts[2])) {
			Map<String, Object> g = gamesById.get(parts[0]);
			boolean thumb = parts[2].equals("thumb." + g.get("iconType"));
			if (parts[1].equals("w") || (thumb && parts[1].equals(g.get("gameVersion"))))
				file = "media/" + parts[0] + "/" + parts[2];
		}
		byte[] body = file == null ? null : readBytes(file);
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: /cdn/" + rest).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(file), body);
	}

	private static boolean safe(String name) {
		return SAFE_NAME.matcher(name).matches() && !name.contains("..");
	}

	private static String contentType(String file) {
		String f = file.toLowerCase(Locale.ROOT);
		if (f.endsWith(".png")) return "image/png";
		if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
		if (f.endsWith(".gif")) return "image/gif";
		if (f.endsWith(".wav")) return "audio/wav";
		if (f.endsWith(".mp3")) return "audio/mpeg";
		if (f.endsWith(".mp4")) return "video/mp4";
		if (f.endsWith(".obj")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	@Override
	public String toString() {
		return "GameServer(stand-in) at " + base + " with " + games.size() + " games";
	}
}
