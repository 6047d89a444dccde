/*
 * A stand-in for the app's backend, for tests and the start command: every tunnel-command
 * the app sends, answered from state kept in memory, plus the image and app
 * files its answers point to. The app reaches it through the JVM proxy setting
 * (http.proxyHost/http.proxyPort), so every request target is accepted, whatever its host.
 */
package stub.backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
	/** Page sizes: wallpapers (every list of them) and topics; recommended apps. */
	public static final int PAGE = 12, APP_PAGE = 10;
	/** Hosts of the URLs handed out; they reach this server through the same proxy. */
	public static final String IMG = "http://img.host.example:8081", DL = "http://dl.host.example:8081";

	public static final class User {
		public String userName, password, mail, nickName = "", sex = "1";
		/** The URL the uploaded icon is served at ("" when none) and its bytes (null when none). */
		public String iconUrl = "";
		public byte[] icon;
		public int points;
		/** channel ("1" WeChat, "2" QQ, "3" Weibo) to the third-party uid bound to it. */
		public final Map<String, String> uids = new TreeMap<>();
	}

	public static final class Wallpaper {
		public String contentId, type, classifyId = "", topicId = "";
		/** userName of the uploader, or null for the seeded ones nobody uploaded. */
		public String uploader;
		public byte[] image, thumb;
		public final List<String> labels = new ArrayList<>();
		public boolean selected;
		/** Upload time, ms since the epoch; unique per wallpaper. */
		public long time;
		public int collectSum;

		public String sourceUrl() { return IMG + "/img/" + contentId + "." + type; }
		public String thumbUrl() { return IMG + "/thumb/" + contentId + "." + type; }
	}

	public record Topic(String topicId, String name, String brief) {}
	public record Classify(String classifyId, String name) {}
	public record App(int appId, String title, String des, String version, int sizeMb, byte[] file) {}
	/** seq orders shares (and collects) in time. */
	public record Share(String userName, String contentId, String channel, long seq) {}

	private final List<User> users = new ArrayList<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final List<Wallpaper> wallpapers = new ArrayList<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Classify> classifies = new ArrayList<>();
	private final List<App> apps = new ArrayList<>();
	/** userName to (contentId to the sequence number of the collect). */
	private final Map<String, Map<String, Long>> collections = new HashMap<>();
	private final List<Share> shares = new ArrayList<>();
	/** Everything served by GET, by path. */
	private final Map<String, byte[]> files = new HashMap<>();
	private long seq;
	private int nextContentId = 1001;

	private ServerSocket socket;
	private ExecutorService pool;
	/** Log each request on stderr. */
	public volatile boolean verbose;

	/** A backend with its seed: 3 classifies, 3 topics, 30 wallpapers, 14 apps, 3 users. */
	public BackendServer() {
		classifies.addAll(List.of(new Classify("1", "Scenery"), new Classify("2", "Animals"), new Classify("3", "Abstract")));
		topics.addAll(List.of(new Topic("101", "Blue hour", "Cool colours for the evening"),
				new Topic("102", "Warm tones", "Reds, oranges and golds"), new Topic("103", "Quiet places", "Calm and simple")));
		for (int t = 0; t < topics.size(); t++)
			files.put("/topic/" + topics.get(t).topicId() + ".png", png(480, 240, colour(40 + t * 7)));
		String[][] labelSets = { { "nature", "sky" }, { "city" }, { "nature", "风景" }, { "cute" }, { "nature", "minimal" } };
		long newest = System.currentTimeMillis() / 1000 * 1000 - 60_000;
		for (int i = 0; i < 30; i++) {
			Wallpaper w = new Wallpaper();
			w.contentId = String.valueOf(nextContentId++);
			w.type = "png";
			w.image = png(480, 320, colour(i));
			w.thumb = png(240, 160, colour(i));
			w.time = newest - i * 3_600_000L;
			w.classifyId = String.valueOf(i % 3 + 1);
			w.topicId = i % 2 == 0 ? "101" : i % 4 == 1 ? "102" : "103";
			w.selected = i % 4 < 2;
			w.labels.addAll(Arrays.asList(labelSets[i % 5]));
			w.collectSum = i * 7 % 13;
			add(w);
		}
		user("13800000001", "123456", "tester1@mail.example", "Tester", "1");
		User second = user("13800000002", "654321", "tester2@mail.example", "Second", "2");
		second.uids.put("1", "wx-uid-2");
		User qq = user("ch2_qq-uid-3", null, "", "QQ user", "1");
		qq.uids.put("2", "qq-uid-3");
		for (String id : new String[] { "1003", "1010", "1017" }) {
			wallpaper(id).uploader = second.userName;
			second.points++;
		}
		collect(second, wallpaper("1001"));
		collect(second, wallpaper("1005"));
		share(second, wallpaper("1002"), "1");
		String[] names = { "Clock", "Notes", "Weather", "Radio", "Maps", "Camera", "Music", "Mail", "Chess",
				"Puzzle", "Reader", "Timer", "Paint", "Scanner" };
		for (int n = 1; n <= names.length; n++) {
			byte[] file = new byte[4096 + n * 256];
			new Random(n).nextBytes(file);
			System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, file, 0, 4);
			apps.add(new App(n, names[n - 1] + " Plus", "A handy " + names[n - 1].toLowerCase(Locale.ROOT) + " app",
					"1." + n + ".0", 2 + n % 9, file));
			files.put("/app/" + n + ".apk", file);
			files.put("/appicon/" + n + ".png", png(72, 72, colour(60 + n)));
		}
	}

	// ---- accessors for tests ----

	public synchronized User userByName(String userName) {
		return users.stream().filter(u -> u.userName.equals(userName)).findFirst().orElse(null);
	}

	/** The user bound to that uid on that channel, or null. */
	public synchronized User userByUid(String channel, String uid) {
		return users.stream().filter(u -> uid.equals(u.uids.get(channel))).findFirst().orElse(null);
	}

	public synchronized User userByToken(String token) { return tokens.get(token); }

	/** A new token for that user, as a login would give. */
	public synchronized String tokenFor(String userName) {
		return newToken(Objects.requireNonNull(userByName(userName), () -> "no user " + userName));
	}

	public synchronized Wallpaper wallpaper(String contentId) {
		return wallpapers.stream().filter(w -> w.contentId.equals(contentId)).findFirst().orElse(null);
	}

	/** All wallpapers, newest first. */
	public synchronized List<Wallpaper> wallpapers() {
		return newestFirst(w -> true);
	}

	/** The user's collected wallpapers, the last collected first. */
	public synchronized List<Wallpaper> collectionsOf(String userName) {
		return new ArrayList<>(collected(userName).keySet());
	}

	/** Every share by the user, oldest first. */
	public synchronized List<Share> sharesOf(String userName) {
		return shares.stream().filter(s -> s.userName().equals(userName)).toList();
	}

	/** The user's uploads, newest first. */
	public synchronized List<Wallpaper> uploadsOf(String userName) {
		return newestFirst(w -> userName.equals(w.uploader));
	}

	public synchronized List<Topic> topics() { return List.copyOf(topics); }
	public synchronized List<Classify> classifies() { return List.copyOf(classifies); }
	public synchronized List<App> apps() { return List.copyOf(apps); }

	// ---- the commands ----

	synchronized Map<String, Object> command(String command, Map<String, Object> q, byte[] file) {
		switch (command.toLowerCase(Locale.ROOT)) {
		case "0xff002001": return timePage(q, w -> w.selected);
		case "0xff002002": {
			String c = str(q, "classifyId");
			return timePage(q, w -> c.isEmpty() || c.equals(w.classifyId));
		}
		case "0xff002004": {
			String t = str(q, "topicId");
			return timePage(q, w -> t.equals(w.topicId));
		}
		case "0xff002003": return topicPage(str(q, "topicId"));
		case "0xff002005": return ok(classifies.stream().map(c -> map("classifyId", c.classifyId(), "name", c.name())).toList());
		case "0xff001022": return appPage(str(q, "id"));
		case "0xff002015": return labels();
		case "0xff00201a": {
			String label = str(q, "label").trim();
			return markPage(byTime(newestFirst(w -> w.labels.stream().anyMatch(l -> l.equalsIgnoreCase(label)))), str(q, "mark"), null);
		}
		case "0xff00200c": return signUp(str(q, "userName"), str(q, "userPassword"), str(q, "mailAddr"));
		case "0xff00200d": {
			User u = userByName(str(q, "userName"));
			if (u == null || u.password == null || !u.password.equals(str(q, "userPassword")))
				return answer("7");
			return map("code", "0", "message", "BZ_E_OK", "token", newToken(u));
		}
		case "0xff00201b": return thirdPartyLogin(str(q, "uid"), str(q, "channel"), str(q, "userName"));
		case "0xff002012", "0xff002013", "0xff002009", "0xff002014", "0xff002016", "0xff00200a", "0xff00200b",
				"0xff002017", "0xff002018", "0xff002019", "0xff00201d", "0xff00201e":
			break;
		default:
			return answer("1");
		}
		User u = tokens.get(str(q, "token"));
		if (u == null)
			return answer("3");
		switch (command.toLowerCase(Locale.ROOT)) {
		case "0xff002012": return personalInfo(u);
		case "0xff002013":
			if (q.get("nickName") != null)
				u.nickName = str(q, "nickName");
			if (q.get("sex") != null)
				u.sex = str(q, "sex");
			return answer("0");
		case "0xff002009": {
			Wallpaper w = wallpaper(str(q, "contentId"));
			return w == null ? answer("5") : collected(u.userName).containsKey(w) ? answer("11") : collect(u, w);
		}
		case "0xff002014": {
			Wallpaper w = wallpaper(str(q, "contentId"));
			if (w == null)
				return answer("5");
			if (collections.getOrDefault(u.userName, Map.of()).remove(w.contentId) == null)
				return answer("12");
			w.collectSum = Math.max(0, w.collectSum - 1);
			return answer("0");
		}
		case "0xff002016": {
			Wallpaper w = wallpaper(str(q, "contentId"));
			return w == null ? answer("5") : share(u, w, str(q, "channel"));
		}
		case "0xff00200a": return upload(u, str(q, "imageType"), str(q, "labels"), str(q, "classifyId"), file);
		case "0xff00200b": {
			if (file.length == 0)
				return answer("10");
			String path = "/icon/" + (++seq) + "." + extension(str(q, "imageType"));
			files.put(path, file);
			u.icon = file;
			u.iconUrl = IMG + path;
			return answer("0");
		}
		case "0xff002017": return markPage(collected(u.userName), str(q, "mark"), u);
		case "0xff002018": {
			Map<String, Long> latest = new HashMap<>();
			for (Share s : sharesOf(u.userName))
				latest.put(s.contentId(), s.seq());
			return markPage(byKey(latest), str(q, "mark"), u);
		}
		case "0xff002019": return markPage(byTime(uploadsOf(u.userName)), str(q, "mark"), u);
		case "0xff00201d": {
			String uid = str(q, "uid"), channel = str(q, "channel");
			if (uid.isEmpty() || channel.isEmpty())
				return answer("9");
			User other = userByUid(channel, uid);
			if (other != null && other != u)
				return answer("17");
			u.uids.put(channel, uid);
			return answer("0");
		}
		case "0xff00201e": {
			String channel = str(q, "channel");
			if (u.password == null && u.uids.size() == 1 && u.uids.containsKey(channel))
				return answer("16");
			u.uids.remove(channel);
			return answer("0");
		}
		default:
			throw new AssertionError(command);
		}
	}

	private Map<String, Object> timePage(Map<String, Object> q, Predicate<Wallpaper> filter) {
		String token = str(q, "token");
		User viewer = tokens.get(token);
		if (!token.isEmpty() && viewer == null)
			return answer("3");
		long start = number(str(q, "startTimestamp")), end = number(str(q, "endTimestamp"));
		List<Wallpaper> page = newestFirst(filter.and(w -> (start < 0 || w.time < start) && (end < 0 || w.time > end)));
		page = page.subList(0, Math.min(PAGE, page.size()));
		Map<String, Object> a = ok(items(page, viewer));
		a.put("startTimestamp", page.isEmpty() ? "" : String.valueOf(page.get(0).time));
		a.put("endTimestamp", page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).time));
		return a;
	}

	/** keyed: wallpapers in page order with a key that falls along it; mark = the key of a page's last one. */
	private Map<String, Object> markPage(Map<Wallpaper, Long> keyed, String mark, User viewer) {
		long after = number(mark);
		List<Wallpaper> page = keyed.entrySet().stream().filter(e -> after < 0 || e.getValue() < after)
				.limit(PAGE).map(Map.Entry::getKey).toList();
		Map<String, Object> a = ok(items(page, viewer));
		a.put("mark", page.isEmpty() ? "" : String.valueOf(keyed.get(page.get(page.size() - 1))));
		return a;
	}

	private Map<String, Object> topicPage(String after) {
		int from = 0;
		if (!after.isEmpty()) {
			from = topics.size();
			for (int t = 0; t < topics.size(); t++)
				if (topics.get(t).topicId().equals(after))
					from = t + 1;
		}
		return ok(topics.subList(from, Math.min(from + PAGE, topics.size())).stream().map(t -> map("contentId", t.topicId(),
				"topicUrl", IMG + "/topic/" + t.topicId() + ".png", "name", t.name(), "brief", t.brief())).toList());
	}

	private Map<String, Object> appPage(String after) {
		long last = number(after);
		return ok(apps.stream().filter(a -> a.appId() > last).limit(APP_PAGE).map(a -> map("appId", a.appId(),
				"appTitle", a.title(), "appDes", a.des(), "appIconUrl", IMG + "/appicon/" + a.appId() + ".png",
				"appSize", a.sizeMb(), "appVersion", a.version(), "appDownloadUrl", DL + "/app/" + a.appId() + ".apk")).toList());
	}

	private Map<String, Object> labels() {
		Map<String, Integer> count = new TreeMap<>(); // so that ties come in label order
		wallpapers.forEach(w -> w.labels.forEach(l -> count.merge(l, 1, Integer::sum)));
		return ok(count.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.map(e -> map("label", e.getKey())).toList());
	}

	private Map<String, Object> signUp(String userName, String password, String mail) {
		if (userName.isEmpty() || password.isEmpty())
			return answer("9");
		if (userByName(userName) != null)
			return answer("8");
		user(userName, password, mail, "", "1");
		return answer("0");
	}

	private Map<String, Object> thirdPartyLogin(String uid, String channel, String name) {
		if (uid.isEmpty() || channel.isEmpty())
			return answer("9");
		User u = userByUid(channel, uid);
		if (u == null) {
			String userName = "ch" + channel + "_" + uid;
			u = user(userByName(userName) == null ? userName : userName + "_" + users.size(), null, "", name, "1");
			u.uids.put(channel, uid);
		}
		return map("code", "0", "message", "BZ_E_OK", "token", newToken(u));
	}

	private Map<String, Object> personalInfo(User u) {
		return map("code", "0", "message", "BZ_E_OK", "userName", u.userName, "nickName", u.nickName, "sex", u.sex,
				"userPoint", String.valueOf(u.points), "userIconUrl", u.iconUrl,
				"collectSum", String.valueOf(collected(u.userName).size()), "shareSum", String.valueOf(sharesOf(u.userName).size()),
				"uploadSum", String.valueOf(uploadsOf(u.userName).size()), "isBindWeixin", u.uids.containsKey("1") ? "1" : "0",
				"isBindQq", u.uids.containsKey("2") ? "1" : "0", "isBindSina", u.uids.containsKey("3") ? "1" : "0");
	}

	private Map<String, Object> upload(User u, String imageType, String labels, String classifyId, byte[] file) {
		if (file.length == 0)
			return answer("10");
		Wallpaper w = new Wallpaper();
		w.contentId = String.valueOf(nextContentId++);
		w.type = extension(imageType);
		w.image = file;
		w.thumb = file;
		w.time = Math.max(System.currentTimeMillis(), wallpapers.stream().mapToLong(x -> x.time).max().orElse(0) + 1);
		w.uploader = u.userName;
		w.classifyId = classifyId;
		for (String l : labels.split(";"))
			if (!l.isBlank() && !w.labels.contains(l.trim()))
				w.labels.add(l.trim());
		add(w);
		u.points++;
		return answer("0");
	}

	private Map<String, Object> collect(User u, Wallpaper w) {
		collections.computeIfAbsent(u.userName, k -> new HashMap<>()).put(w.contentId, ++seq);
		w.collectSum++;
		return answer("0");
	}

	private Map<String, Object> share(User u, Wallpaper w, String channel) {
		shares.add(new Share(u.userName, w.contentId, channel, ++seq));
		u.points++;
		return answer("0");
	}

	// ---- state helpers ----

	private void add(Wallpaper w) {
		wallpapers.add(w);
		files.put("/img/" + w.contentId + "." + w.type, w.image);
		files.put("/thumb/" + w.contentId + "." + w.type, w.thumb);
	}

	private User user(String userName, String password, String mail, String nickName, String sex) {
		User u = new User();
		u.userName = userName;
		u.password = password;
		u.mail = mail;
		u.nickName = nickName;
		u.sex = sex;
		users.add(u);
		return u;
	}

	private String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	private List<Wallpaper> newestFirst(Predicate<Wallpaper> filter) {
		return wallpapers.stream().filter(filter).sorted(Comparator.comparingLong((Wallpaper w) -> w.time).reversed()).toList();
	}

	/** The user's collections with the collect's sequence number, the last collected first. */
	private Map<Wallpaper, Long> collected(String userName) {
		return byKey(collections.getOrDefault(userName, Map.of()));
	}

	private Map<Wallpaper, Long> byKey(Map<String, Long> keys) {
		Map<Wallpaper, Long> out = new LinkedHashMap<>();
		keys.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
				.forEach(e -> out.put(wallpaper(e.getKey()), e.getValue()));
		return out;
	}

	private static Map<Wallpaper, Long> byTime(List<Wallpaper> list) {
		Map<Wallpaper, Long> out = new LinkedHashMap<>();
		list.forEach(w -> out.put(w, w.time));
		return out;
	}

	private List<?> items(List<Wallpaper> page, User viewer) {
		Map<String, Long> mine = viewer == null ? Map.of() : collections.getOrDefault(viewer.userName, Map.of());
		return page.stream().map(w -> map("contentId", w.contentId, "thumbUrl", w.thumbUrl(), "sourceUrl", w.sourceUrl(),
				"collectSum", String.valueOf(w.collectSum), "ifCollect", mine.containsKey(w.contentId) ? "1" : "0")).toList();
	}

	private static Map<String, Object> answer(String code) {
		return map("code", code, "message", code.equals("0") ? "BZ_E_OK" : "BZ_E_FAIL");
	}

	private static Map<String, Object> ok(List<?> data) {
		Map<String, Object> a = answer("0");
		a.put("data", data);
		return a;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** A request field as a string: "" when absent or null; numbers as their text. */
	private static String str(Map<String, Object> q, String key) {
		Object v = q.get(key);
		return v == null ? "" : v.toString();
	}

	/** A non-negative number, or -1 when unset ("", null, absent) or not a number. */
	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String extension(String imageType) {
		String t = imageType.toLowerCase(Locale.ROOT).replaceAll("^.*[/.]", "").replaceAll("[^a-z0-9]", "");
		return t.isEmpty() ? "jpg" : t.equals("jpeg") ? "jpg" : t;
	}

	// ---- HTTP ----

	/** Starts serving on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public synchronized int start(int port) {
		try {
			socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		});
		ServerSocket server = socket;
		pool.execute(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					pool.execute(() -> serve(s));
				} catch (IOException | RuntimeException e) {
					if (!server.isClosed() && verbose)
						e.printStackTrace();
				}
			}
		});
		return socket.getLocalPort();
	}

	public synchronized void stop() {
		if (pool != null)
			pool.shutdownNow();
		try {
			if (socket != null)
				socket.close(); // ends the accept loop
		} catch (IOException ignored) {
		}
	}

	private void serve(Socket s) {
		try (s) {
			s.setSoTimeout(30_000);
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			Http r = Http.read(new BufferedInputStream(s.getInputStream()), out);
			String command = r.header("tunnel-command");
			if (verbose)
				System.err.println("stub-backend: " + r.method + " " + (command.isEmpty() ? r.path : command));
			if (r.method.equals("GET"))
				serveFile(r, out);
			else if (!r.method.equals("POST") || command.isEmpty())
				Http.answer(out, r.method.equals("POST") ? 400 : 405, "text/plain", "no tunnel-command".getBytes(StandardCharsets.UTF_8));
			else
				serveCommand(command, r.body, out);
		} catch (IOException | RuntimeException e) {
			if (verbose)
				e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void serveCommand(String command, byte[] body, OutputStream out) throws IOException {
		int nul = 0;
		while (nul < body.length && body[nul] != 0)
			nul++;
		String json = new String(body, 0, nul, StandardCharsets.UTF_8).trim();
		byte[] file = nul < body.length ? Arrays.copyOfRange(body, nul + 1, body.length) : new byte[0];
		Object q;
		try {
			q = json.isEmpty() ? Map.of() : Json.parse(json);
		} catch (RuntimeException e) {
			q = null;
		}
		if (!(q instanceof Map)) {
			Http.answer(out, 400, "text/plain", "body is not a JSON object".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer = Json.write(command(command, (Map<String, Object>) q, file));
		if (verbose)
			System.err.println("stub-backend:   -> " + (answer.length() > 300 ? answer.substring(0, 300) + "..." : answer));
		Http.answer(out, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(Http r, OutputStream out) throws IOException {
		byte[] f;
		synchronized (this) {
			f = files.get(r.path);
		}
		if (f == null) {
			Http.answer(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: f.length > 3 && f[0] == (byte) 0x89 && f[1] == 'P' ? "image/png"
				: f.length > 3 && f[0] == (byte) 0xFF && f[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.header("range").trim());
		if (!m.matches()) {
			Http.answer(out, 200, type, f, "Accept-Ranges: bytes");
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? f.length - 1 : Math.min(f.length - 1, Long.parseLong(m.group(2)));
		if (from >= f.length || to < from)
			Http.answer(out, 416, type, new byte[0], "Content-Range: bytes */" + f.length);
		else
			Http.answer(out, 206, type, Arrays.copyOfRange(f, (int) from, (int) to + 1), "Accept-Ranges: bytes",
					"Content-Range: bytes " + from + "-" + to + "/" + f.length);
	}

	// ---- generated files ----

	private static int colour(int i) {
		return (60 + i * 37 % 180) << 16 | (60 + i * 71 % 180) << 8 | (60 + i * 113 % 180);
	}

	/** A PNG of one solid colour, written by hand (no AWT needed). */
	static byte[] png(int width, int height, int rgb) {
		byte[] row = new byte[1 + width * 3]; // filter byte 0, then RGB
		for (int x = 1; x < row.length; x++)
			row[x] = (byte) (rgb >> 8 * (2 - (x - 1) % 3));
		ByteArrayOutputStream png = new ByteArrayOutputStream(), pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++)
				z.write(row);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		// width, height, 8 bits, RGB, deflate, no filter, no interlace
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(t).array());
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Starts the stand-in on the port given (default 0 = any free one), prints the port and runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		BackendServer server = new BackendServer();
		server.verbose = args.length > 1 && args[1].equals("-v");
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(port);
		System.out.flush();
		Thread.currentThread().join();
	}
}
