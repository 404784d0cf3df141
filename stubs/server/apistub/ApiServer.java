/*
 * Stand-in for the app's own HTTP API (which can't be had here): a small in-memory server that
 * answers the endpoints the app calls, from state loaded out of a plain-text seed file
 * (stubs/seed.txt), and serves uploaded/seeded media files from a storage folder.
 *
 * - Every API endpoint lives under "/api" (the app's BASE_URL is http://127.0.0.1:PORT/api).
 *   Requests are form-encoded POSTs (Volley); query-string parameters are accepted too.
 *   Answers are JSON (application/json) or plain text ("200", "end", errors), UTF-8.
 *   Unknown route: 404. Missing parameter: 400.
 * - GET /storage/<relative path> serves files read live from the storage folder (the app's
 *   Firebase Storage stand-in writes and deletes files there).
 * - All writes change only the in-memory state; reset() reloads the seed and drops them.
 *
 * JDK only (com.sun.net.httpserver). Run alone: java apistub.ApiServer [port] [seed] [storageDir]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * All mutable state below is guarded by this object's monitor: handle runs every route inside
 * synchronized(this), and reset is synchronized, so a reload never interleaves with a request.
 */
public final class ApiServer {

    // ---------------------------------------------------------------- state

    static final class User {
        /**
         * referredBy holds the uid of the inviting user and is matched by referred(); cash is only
         * the seeded starting balance, and totalCash derives the rest.
         */
        String uid, name, userid, profileUrl, token, pOption, pAddress, referredBy;
        BigDecimal cash;
    }

    static final class Post {
        /**
         * time is a "yyyy-MM-dd HH:mm:ss" string; posts are ordered by comparing it as text, with
         * seq breaking ties between posts stamped in the same second.
         */
        String id, authId, type, time, url, thumbnail, interest, caption;
        long views, share, seq;
    }

    static final class Comment {
        String id, postId, authId, time, text;
        long seq;
    }

    static final class Notif {
        /**
         * type is "1" for a like, "2" for a comment and "3" for a follow. commentId is set only by
         * insertComment, so only those notifications are removed by deleteComment.
         */
        String id, to, actor, type, postId, thumbnail, time, commentId;
        long seq;
    }

    static final class Txn {
        /**
         * status is "p" for every request made through paymentRequest; totalCash subtracts amount
         * whatever the status is.
         */
        String id, authId, pOption, pAddress, date, status;
        BigDecimal amount;
        long seq;
    }

    /**
     * Fixed-width, most significant field first, so string order equals time order; the
     * comparators below depend on that for seeded and generated times alike.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Example: 2 invited users and 1500 views on own posts add 2 × 0.5 + 1500 × 0.001 = 2.5 to the
     * balance.
     */
    private static final BigDecimal PER_INVITE = new BigDecimal("0.5");
    private static final BigDecimal PER_VIEW = new BigDecimal("0.001");
    private static final int FEED_PAGE = 10, COMMENT_PAGE = 20, FAV_PAGE = 20;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    /**
     * "a\nb" means that a follows b; the set keeps each pair once.
     */
    private final Set<String> follows = new LinkedHashSet<>();      // "follower\nfollowed"
    /**
     * List order is the order of liking, which favourite walks backwards to list the most recent
     * likes first.
     */
    private final List<String[]> likes = new ArrayList<>();          // {uid, postId}, oldest first
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final List<Txn> txns = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    /**
     * One counter shared by posts, comments, notifications and transactions; load restarts it at
     * 0.
     */
    private long seq;     // insertion order, breaks ties between equal timestamps
    /**
     * Pre-incremented by newId, so the first id handed out after a load is "1001".
     */
    private long nextId;  // ids for new posts/comments/notifications/transactions

    private final Path seedFile;
    private final Path storageDir;
    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * Keyed by the path after "/api" with any trailing slash removed, e.g. "/feed".
     */
    private final Map<String, Function<Map<String, String>, Reply>> routes = new HashMap<>();

    // ---------------------------------------------------------------- public API

    /** Loads the seed and starts serving on 127.0.0.1:port (port 0 picks a free port). */
    public static ApiServer start(int port, Path seedFile, Path storageDir) throws IOException {
        ApiServer s = new ApiServer(port, seedFile, storageDir);
        // The seed is already loaded and the routes are registered by the constructor before the
        // server accepts requests.
        s.http.start();
        return s;
    }

    /** Stops serving; the server cannot be restarted. */
    public void stop() {
        // Delay 0 closes the listener at once; shutdownNow then interrupts any handler still
        // running.
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed file into memory, dropping every change made since. */
    public synchronized void reset() {
        try {
            // load clears everything before it parses, so a bad seed line leaves the records above
            // it loaded and the ones after it missing.
            load(Files.readAllLines(seedFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The port actually bound. */
    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        // Defaults: port 18080, seed stubs/seed.txt, storage stubs/storage, each resolved against
        // the working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.txt");
        Path storage = Paths.get(args.length > 2 ? args[2] : "stubs/storage");
        ApiServer s = start(port, seed, storage);
        System.out.println("API stand-in on http://127.0.0.1:" + s.port() + "/api , storage at /storage/");
    }

    private ApiServer(int port, Path seedFile, Path storageDir) throws IOException {
        this.seedFile = seedFile;
        // Absolute and normalized so that serveFile's startsWith check compares two normalized
        // absolute paths.
        this.storageDir = storageDir.toAbsolutePath().normalize();
        // State is filled before the server exists, so no request can see an empty model.
        reset();
        registerRoutes();
        // Bound to loopback only; backlog 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Four worker threads take requests in parallel, but the lock in handle lets only one
        // route body run at a time; the threads are daemons, so they do not by themselves keep the
        // JVM running.
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single root context makes handle do all routing, including the 404 for paths it
        // doesn't know.
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- seed

    private void load(List<String> lines) {
        users.clear(); posts.clear(); follows.clear(); likes.clear(); comments.clear();
        // reports have no seed record kind, so they always start empty after a load.
        notifs.clear(); txns.clear(); reports.clear();
        seq = 0;
        nextId = 1000;
        int n = 0;
        for (String line : lines) {
            // n counts every physical line, blanks and comments included, so error messages point
            // at the real line of the file.
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            // A line with no '|' gives indexOf −1, clamped to 0, so kind is "" and the default
            // case rejects it.
            String kind = line.substring(0, Math.max(0, line.indexOf('|')));
            try {
                String[] f;
                switch (kind) {
                    case "user": {
                        // Seed order is
                        // user|uid|name|userid|profileUrl|token|cash|pOption|referredBy|pAddress;
                        // note that referredBy comes before the address.
                        f = fields(line, 10);
                        User u = new User();
                        u.uid = f[1]; u.name = f[2]; u.userid = f[3]; u.profileUrl = f[4]; u.token = f[5];
                        // A cash value that isn't a decimal number throws NumberFormatException,
                        // which the catch below reports with the line number.
                        u.cash = new BigDecimal(f[6]); u.pOption = f[7]; u.referredBy = f[8]; u.pAddress = f[9];
                        users.put(u.uid, u);
                        break;
                    }
                    case "post": {
                        f = fields(line, 11);
                        Post p = new Post();
                        p.id = f[1]; p.authId = f[2]; p.type = f[3]; p.time = f[4]; p.url = f[5];
                        p.thumbnail = f[6]; p.views = Long.parseLong(f[7]); p.share = Long.parseLong(f[8]);
                        // seq follows file order, so among seeded posts with equal times the later
                        // line sorts as newer.
                        p.interest = f[9]; p.caption = f[10]; p.seq = ++seq;
                        posts.put(p.id, p);
                        break;
                    }
                    case "follow":
                        f = fields(line, 3);
                        // follow|follower|followed.
                        follows.add(f[1] + "\n" + f[2]);
                        break;
                    case "like":
                        f = fields(line, 3);
                        // like|uid|postId; seed likes are appended in file order, so the last like
                        // line counts as the most recent.
                        likes.add(new String[]{f[1], f[2]});
                        break;
                    case "comment": {
                        f = fields(line, 6);
                        Comment c = new Comment();
                        // The text is the last field, so it may itself contain '|'.
                        c.id = f[1]; c.postId = f[2]; c.authId = f[3]; c.time = f[4]; c.text = f[5]; c.seq = ++seq;
                        comments.put(c.id, c);
                        break;
                    }
                    case "notif": {
                        // Seeded notifications have no commentId field, so deleteComment never
                        // removes them.
                        f = fields(line, 8);
                        Notif x = new Notif();
                        x.id = f[1]; x.to = f[2]; x.actor = f[3]; x.type = f[4]; x.postId = f[5];
                        x.thumbnail = f[6]; x.time = f[7]; x.seq = ++seq;
                        notifs.add(x);
                        break;
                    }
                    case "txn": {
                        // txn|id|authId|amount|pOption|date|status|pAddress.
                        f = fields(line, 8);
                        Txn t = new Txn();
                        t.id = f[1]; t.authId = f[2]; t.amount = new BigDecimal(f[3]); t.pOption = f[4];
                        t.date = f[5]; t.status = f[6]; t.pAddress = f[7]; t.seq = ++seq;
                        txns.add(t);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown record kind '" + kind + "'");
                }
            } catch (RuntimeException e) {
                // Example message: "stubs/seed.txt:7: expected 3 fields"; the original exception
                // is kept as the cause.
                throw new IllegalArgumentException(seedFile + ":" + n + ": " + e.getMessage(), e);
            }
        }
    }

    /** Splits into exactly count fields; the last one keeps any further '|'. */
    private static String[] fields(String line, int count) {
        // A positive limit stops splitting after count−1 separators and keeps trailing empty
        // fields: "follow|a|" gives {"follow","a",""}, while "like|a" gives two fields and is
        // rejected.
        String[] f = line.split("\\|", count);
        if (f.length != count) throw new IllegalArgumentException("expected " + count + " fields");
        return f;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A response: status, content type, body. */
    record Reply(int status, String type, String body) {
        static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s); }
        /**
         * Json.write serialises the Maps and Lists built by the routes; values that are not Maps,
         * Lists, numbers or booleans become strings.
         */
        static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", Json.write(o)); }
        /**
         * Also used for success-free statuses such as 400, 404 and 500 from handle.
         */
        static Reply error(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s); }
    }

    /** Thrown by handlers to answer with an error status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * The HTTP status handle sends, e.g. 400 for a missing parameter or 404 for an unknown id.
         */
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        // try-with-resources closes the exchange on every path, including when send itself throws.
        try (ex) {
            String path = ex.getRequestURI().getPath();
            // Checked before the API routes and without regard to the method, so any method on
            // /storage/ reads a file.
            if (path.startsWith("/storage/")) {
                serveFile(ex, path.substring("/storage/".length()));
                return;
            }
            Reply r;
            // "/api/feed" gives "/feed"; "/api" gives "", which has no route and yields 404;
            // "/apix" fails the prefix test.
            Function<Map<String, String>, Reply> h = path.startsWith("/api/") || path.equals("/api")
                    ? routes.get(stripSlash(path.substring(4))) : null;
            if (h == null) {
                r = Reply.error(404, "no such endpoint: " + path);
            } else {
                try {
                    // Parameters are read before taking the lock, so a slow request body doesn't
                    // hold up other requests; a bad encoding throws Fail and becomes 400 below.
                    Map<String, String> params = params(ex);
                    synchronized (this) {
                        // The lock makes each route run alone against the shared maps and lists,
                        // which are not thread-safe collections.
                        r = h.apply(params);
                    }
                } catch (Fail f) {
                    r = Reply.error(f.status, f.getMessage());
                } catch (RuntimeException e) {
                    // Any other runtime failure in a route is printed and answered 500 with the
                    // exception text; IOExceptions from send are not caught here and leave handle.
                    e.printStackTrace();
                    r = Reply.error(500, "server error: " + e);
                }
            }
            send(ex, r.status(), r.type(), r.body().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String stripSlash(String p) {
        // A lone "/" is kept; "/feed/" becomes "/feed".
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        // Query string first, then body, so a key present in both takes the body's value.
        parseForm(ex.getRequestURI().getRawQuery(), m);
        try (InputStream in = ex.getRequestBody()) {
            // The body is read for every method; a GET with no body adds nothing.
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            // "a=1&&b=2" skips the empty pair; "flag" without '=' is stored with an empty value.
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                // malformed % escape, answered 400; a repeated key keeps its last value.
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "bad form encoding");
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // −1 tells HttpServer there is no body; a HEAD request and an empty body both use it, so
        // neither writes to the response stream.
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        // Decoded first so "%20" in a URL finds a file whose name has a space.
        String name = URLDecoder.decode(rel, StandardCharsets.UTF_8);
        Path f = storageDir.resolve(name).normalize();
        // After resolve and normalize, a name such as "../seed.txt" lands outside storageDir and
        // fails startsWith; an empty name would be the folder itself, and folders fail the
        // regular-file test.
        if (name.isEmpty() || !f.startsWith(storageDir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Lower-cased so "A.JPG" still maps to image/jpeg; other extensions are sent as
        // application/octet-stream.
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        byte[] data;
        try {
            // Read live on each request, so files written or deleted through StorageReference are
            // seen at once; the whole file is held in memory.
            data = Files.readAllBytes(f);
        } catch (IOException e) { // deleted meanwhile
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, data);
    }

    // ---------------------------------------------------------------- helpers

    private static String need(Map<String, String> p, String key) {
        // Only an absent key fails; a key sent with an empty value passes as "".
        String v = p.get(key);
        if (v == null) throw new Fail(400, "missing parameter: " + key);
        return v;
    }

    private static int offset(Map<String, String> p) {
        try {
            // Trimmed, then parsed: " 10 " gives 10, while "-1" or "abc" give 400 "bad offset"; an
            // absent offset gets need's own "missing parameter" message, since Fail is not a
            // NumberFormatException.
            int o = Integer.parseInt(need(p, "offset").trim());
            if (o < 0) throw new NumberFormatException();
            return o;
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad offset");
        }
    }

    private static String now() {
        // UTC in the same pattern as TIME, so new records sort against seeded ones by text.
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    /**
     * Lookup that answers 404 through Fail instead of returning null.
     */
    private Post post(String id) {
        Post p = posts.get(id);
        if (p == null) throw new Fail(404, "no such post: " + id);
        return p;
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) throw new Fail(404, "no such user: " + uid);
        return u;
    }

    private boolean isFollowing(String follower, String followed) {
        return follows.contains(follower + "\n" + followed);
    }

    private boolean liked(String uid, String postId) {
        // Linear scan over all likes.
        for (String[] l : likes) if (l[0].equals(uid) && l[1].equals(postId)) return true;
        return false;
    }

    private long likeCount(String postId) {
        return likes.stream().filter(l -> l[1].equals(postId)).count();
    }

    private long commentCount(String postId) {
        return comments.values().stream().filter(c -> c.postId.equals(postId)).count();
    }

    private static String attr(User u, Function<User, String> f) {
        // A missing user gives the text "null", not a JSON null, matching how the other absent
        // fields are sent.
        return u == null ? "null" : f.apply(u);
    }

    /** Strips a full storage URL down to the relative path the app expects. */
    private static String relativePath(String s) {
        if (s == null) return "null";
        int i = s.indexOf("/storage/");
        if (i >= 0) return s.substring(i + "/storage/".length());
        if (s.startsWith("http://") || s.startsWith("https://")) { // e.g. https://storage.host/thumbs/x.png
            int slash = s.indexOf('/', s.indexOf("//") + 2);
            return slash < 0 ? "" : s.substring(slash + 1);
        }
        return s;
    }

    /**
     * reversed() applies to the whole chain: newest time first and, at equal times, higher seq
     * first.
     */
    private static final Comparator<Post> NEWEST_POST =
            Comparator.comparing((Post p) -> p.time).thenComparingLong(p -> p.seq).reversed();

    /** Newest first, then the page [offset, offset+size). */
    private static <T> List<T> page(List<T> all, int offset, int size) {
        // With 25 items, offset 20 and size 10 the page is items 20–24; an offset of 25 or more
        // gives an empty page, which callers answer with "end".
        if (offset >= all.size()) return List.of();
        return all.subList(offset, Math.min(all.size(), offset + size));
    }

    /** A post as the feed/favourite screens read it, seen by viewer. */
    private Map<String, Object> postItem(Post p, String viewer) {
        // The author may be absent from users; attr then yields "null" for the author fields.
        User a = users.get(p.authId);
        // This local shadows the follows field for the rest of the method.
        boolean follows = isFollowing(viewer, p.authId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("auth_id", p.authId);
        m.put("post_id", p.id);
        // Counts are sent as JSON strings, not numbers.
        m.put("views", String.valueOf(p.views));
        m.put("type", p.type);
        m.put("caption", p.caption);
        m.put("time", p.time);
        m.put("share", String.valueOf(p.share));
        m.put("url", p.url);
        m.put("thumbnail", p.thumbnail);
        m.put("interest", p.interest);
        m.put("Comments", String.valueOf(commentCount(p.id)));
        m.put("Likes", String.valueOf(likeCount(p.id)));
        m.put("profile_url", attr(a, u -> u.profileUrl));
        m.put("name", attr(a, u -> u.name));
        m.put("post_liked", liked(viewer, p.id) ? "1" : "0");
        // Both keys carry the same value.
        m.put("following_feed", String.valueOf(follows));
        m.put("following", String.valueOf(follows));
        m.put("self", String.valueOf(p.authId.equals(viewer)));
        m.put("token", attr(a, u -> u.token));
        return m;
    }

    private static Map<String, Object> userItem(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.name);
        m.put("userid", u.userid);
        m.put("auth_id", u.uid);
        m.put("profile_url", u.profileUrl);
        return m;
    }

    /** seed cash + 0.5 per invite + 0.001 per view of own posts - requested payments. */
    private BigDecimal totalCash(String uid) {
        User u = users.get(uid);
        // An unknown uid starts from zero rather than failing.
        BigDecimal t = u == null ? BigDecimal.ZERO : u.cash;
        t = t.add(PER_INVITE.multiply(BigDecimal.valueOf(referred(uid).size())));
        t = t.add(PER_VIEW.multiply(BigDecimal.valueOf(ownViews(uid))));
        for (Txn x : txns) if (x.authId.equals(uid)) t = t.subtract(x.amount);
        // Example: seed 1.25, 3 invites, 1234 views and one 2.00 request give 1.25 + 1.5 + 1.234 −
        // 2 = 1.984, returned as 1.9840.
        return t.setScale(4, RoundingMode.HALF_UP);
    }

    private long ownViews(String uid) {
        return posts.values().stream().filter(p -> p.authId.equals(uid)).mapToLong(p -> p.views).sum();
    }

    private List<User> referred(String uid) {
        // Matches referredBy by exact string; users with a null referredBy never match.
        return users.values().stream().filter(u -> uid.equals(u.referredBy)).toList();
    }

    private void notify(String to, String actor, String type, String postId, String thumbnail, String commentId) {
        // No notification to oneself, and none when there is no recipient.
        if (to == null || to.equals(actor)) return;
        Notif n = new Notif();
        n.id = newId(); n.to = to; n.actor = actor; n.type = type; n.postId = postId;
        n.thumbnail = thumbnail; n.time = now(); n.commentId = commentId; n.seq = ++seq;
        notifs.add(n);
    }

    // ---------------------------------------------------------------- endpoints

    private void registerRoutes() {
        // The same handler serves both routes; the flag picks followed authors or the rest.
        routes.put("/feed", p -> postPage(p, true));
        routes.put("/post/recommend", p -> postPage(p, false));
        routes.put("/post/interest", this::interest);
        routes.put("/post/favourite", this::favourite);
        routes.put("/post/view", this::view);
        routes.put("/post/delete", this::deletePost);
        routes.put("/post", this::newPost);
        routes.put("/comment", this::listComments);
        routes.put("/comment/insert", this::insertComment);
        routes.put("/comment/delete", this::deleteComment);
        routes.put("/like/insert", this::insertLike);
        routes.put("/like/delete", this::deleteLike);
        routes.put("/report", p -> report(p, "post_id"));
        routes.put("/report/comment", p -> report(p, "comment_id"));
        routes.put("/users/follow", this::follow);
        routes.put("/users/earnings", this::earnings);
        routes.put("/users/search", this::search);
        routes.put("/users/getprofile", this::profile);
        // The users whose referredBy is auth_id, each in the userItem shape.
        routes.put("/refered", p -> Reply.json(referred(need(p, "auth_id")).stream().map(ApiServer::userItem).toList()));
        routes.put("/notification/get", this::notifications);
        routes.put("/paymentrequest", this::paymentRequest);
        routes.put("/paymentrequest/get", this::transactions);
    }

    /** /feed (followed authors) and /post/recommend (neither own nor followed authors). */
    private Reply postPage(Map<String, String> p, boolean following) {
        // The requester need not exist; isFollowing and totalCash simply find nothing for an
        // unknown uid.
        String me = need(p, "auth_id");
        int offset = offset(p);
        List<Post> all = posts.values().stream()
                .filter(x -> following ? isFollowing(me, x.authId) : !x.authId.equals(me) && !isFollowing(me, x.authId))
                .sorted(NEWEST_POST).toList();
        List<Post> pg = page(all, offset, FEED_PAGE);
        // "end" also answers a first page that has no posts at all.
        if (pg.isEmpty()) return Reply.text("end");
        Map<String, Object> m = new LinkedHashMap<>();
        // Balance is recomputed on every page, so it reflects views and requests made since.
        m.put("coin", totalCash(me).toPlainString());
        m.put("feed", pg.stream().map(x -> postItem(x, me)).toList());
        return Reply.json(m);
    }

    private Reply interest(Map<String, String> p) {
        String me = need(p, "auth_id");
        String interest = need(p, "interest");
        int offset = offset(p);
        List<Post> all = posts.values().stream()
                .filter(x -> !x.authId.equals(me) && x.interest.equalsIgnoreCase(interest))
                .sorted(NEWEST_POST).toList();
        List<Post> pg = page(all, offset, FEED_PAGE);
        if (pg.isEmpty()) return Reply.text("end");
        return Reply.json(pg.stream().map(x -> postItem(x, me)).toList());
    }

    /** Posts auth_id liked, most recently liked first; flags are for current_user. */
    private Reply favourite(Map<String, String> p) {
        String who = need(p, "auth_id");
        // Liked-flags and follow-flags are computed for current_user when sent, otherwise for the
        // user whose likes are listed.
        String viewer = p.getOrDefault("current_user", who);
        int offset = offset(p);
        List<Post> all = new ArrayList<>();
        // Walking from the end lists the latest likes first; likes whose post is gone are skipped.
        for (int i = likes.size() - 1; i >= 0; i--) {
            String[] l = likes.get(i);
            Post x = posts.get(l[1]);
            if (l[0].equals(who) && x != null) all.add(x);
        }
        List<Post> pg = page(all, offset, FAV_PAGE);
        if (pg.isEmpty()) return Reply.text("end");
        return Reply.json(pg.stream().map(x -> postItem(x, viewer)).toList());
    }

    private Reply view(Map<String, String> p) {
        // Each call adds one view with no per-user check, and each view adds 0.001 to the author's
        // balance through totalCash.
        post(need(p, "post_id")).views++;
        return Reply.text("200");
    }

    private Reply deletePost(Map<String, String> p) {
        String id = need(p, "post_id");
        // Called for its 404 on an unknown id before anything is removed.
        post(id);
        posts.remove(id);
        likes.removeIf(l -> l[1].equals(id));
        comments.values().removeIf(c -> c.postId.equals(id));
        // Removes like and comment notifications for the post; follow notifications carry the
        // postId "null" and stay.
        notifs.removeIf(n -> id.equals(n.postId));
        return Reply.text("200");
    }

    private Reply newPost(Map<String, String> p) {
        Post x = new Post();
        x.authId = need(p, "auth_id");
        // The author must exist, otherwise 404 before the post is built.
        user(x.authId);
        x.type = need(p, "type");
        // Only "i" or "v" are accepted, the same letters seeded posts use in their type field.
        if (!x.type.equals("i") && !x.type.equals("v")) throw new Fail(400, "type must be i or v");
        x.url = need(p, "url");
        x.thumbnail = need(p, "thumbnail");
        String caption = p.get("caption");
        // A missing or blank caption is stored as the text "null".
        x.caption = caption == null || caption.isBlank() ? "null" : caption;
        // Defaults to "" so the interest filter's equalsIgnoreCase always has a value to compare.
        x.interest = p.getOrDefault("interest", "");
        x.id = newId(); x.time = now(); x.seq = ++seq;
        posts.put(x.id, x);
        return Reply.text("200");
    }

    private Reply listComments(Map<String, String> p) {
        String postId = need(p, "post_id");
        String me = need(p, "auth_id");
        int offset = offset(p);
        List<Comment> all = comments.values().stream().filter(c -> c.postId.equals(postId))
                .sorted(Comparator.comparing((Comment c) -> c.time).thenComparingLong(c -> c.seq).reversed())
                .toList();
        List<Comment> pg = page(all, offset, COMMENT_PAGE);
        if (pg.isEmpty()) return Reply.text("end");
        List<Object> out = new ArrayList<>();
        for (Comment c : pg) {
            User w = users.get(c.authId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comment", c.text);
            m.put("profile_url", attr(w, u -> u.profileUrl));
            m.put("name", attr(w, u -> u.name));
            m.put("time", c.time);
            // Tells the app whether the requester wrote the comment, as "true" or "false".
            m.put("curr_user", String.valueOf(c.authId.equals(me)));
            m.put("comments_id", c.id);
            m.put("auth_id", c.authId);
            out.add(m);
        }
        return Reply.json(out);
    }

    private Reply insertComment(Map<String, String> p) {
        // post_id is checked first, so an unknown post answers 404 before auth_id or comment are
        // looked at.
        Post x = post(need(p, "post_id"));
        String me = need(p, "auth_id");
        String text = need(p, "comment");
        User w = user(me);
        Comment c = new Comment();
        c.id = newId(); c.postId = x.id; c.authId = me; c.time = now(); c.text = text; c.seq = ++seq;
        comments.put(c.id, c);
        // Type "2"; the request's thumbnail is used when given, otherwise the post's; no
        // notification when commenting on one's own post.
        notify(x.authId, me, "2", x.id, p.getOrDefault("thumbnail", x.thumbnail), c.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("profile_url", w.profileUrl);
        m.put("name", w.name);
        m.put("comments_id", c.id);
        m.put("auth_id", me);
        return Reply.json(m);
    }

    private Reply deleteComment(Map<String, String> p) {
        String id = need(p, "comment_id");
        // Unknown ids answer 404; the comment's notification is removed with it.
        if (comments.remove(id) == null) throw new Fail(404, "no such comment: " + id);
        notifs.removeIf(n -> id.equals(n.commentId));
        return Reply.text("200");
    }

    private Reply insertLike(Map<String, String> p) {
        String me = need(p, "auth_id");
        Post x = post(need(p, "post_id"));
        // Liking twice is a no-op: no duplicate entry and no second notification.
        if (!liked(me, x.id)) {
            likes.add(new String[]{me, x.id});
            notify(x.authId, me, "1", x.id, p.getOrDefault("thumbnail", x.thumbnail), null);
        }
        return Reply.text("200");
    }

    private Reply deleteLike(Map<String, String> p) {
        String me = need(p, "auth_id");
        String postId = need(p, "post_id");
        // Removes the like and the matching like notification; an unknown post or a missing like
        // still answers 200.
        likes.removeIf(l -> l[0].equals(me) && l[1].equals(postId));
        notifs.removeIf(n -> n.type.equals("1") && n.actor.equals(me) && postId.equals(n.postId));
        return Reply.text("200");
    }

    private Reply report(Map<String, String> p, String idKey) {
        // Reports are kept only in memory; no route reads them back.
        Map<String, String> r = new LinkedHashMap<>();
        r.put("auth_id", need(p, "auth_id"));
        r.put(idKey, need(p, idKey));
        r.put("report_type", need(p, "report_type"));
        r.put("report_feedback", p.getOrDefault("report_feedback", ""));
        r.put("time", now());
        reports.add(r);
        return Reply.text("200");
    }

    /** auth_id = the user being followed, follower = the requester. */
    private Reply follow(Map<String, String> p) {
        String followed = need(p, "auth_id");
        String follower = need(p, "follower");
        user(followed);
        // Self-follows are ignored, and Set.add returns false for an existing pair, so a repeat
        // makes no second notification; the follower itself is not checked to exist.
        if (!followed.equals(follower) && follows.add(follower + "\n" + followed)) {
            // Follow notifications have no post, so postId and thumbnail are the text "null".
            notify(followed, follower, "3", "null", "null", null);
        }
        return Reply.text("200");
    }

    private Reply earnings(Map<String, String> p) {
        User u = user(need(p, "auth_id"));
        boolean hasPosts = posts.values().stream().anyMatch(x -> x.authId.equals(u.uid));
        int refs = referred(u.uid).size();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_cash", totalCash(u.uid).toPlainString());
        m.put("p_option", u.pOption);
        m.put("address", u.pAddress);
        m.put("name", u.name);
        // Zero referrals are sent as "null", not "0".
        m.put("refer_count", refs == 0 ? "null" : String.valueOf(refs));
        m.put("profile_url", u.profileUrl);
        // "null" when the user has no posts at all; with posts it is the summed view count, which
        // may be "0".
        m.put("Views", hasPosts ? String.valueOf(ownViews(u.uid)) : "null");
        return Reply.json(m);
    }

    private Reply search(Map<String, String> p) {
        // An empty or blank search matches every user, since every string contains "".
        String q = need(p, "search").trim().toLowerCase(Locale.ROOT);
        return Reply.json(users.values().stream()
                .filter(u -> u.name.toLowerCase(Locale.ROOT).contains(q) || u.userid.toLowerCase(Locale.ROOT).contains(q))
                .map(ApiServer::userItem).toList());
    }

    private Reply profile(Map<String, String> p) {
        User u = user(need(p, "auth_id"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("auth_id", u.uid);
        m.put("name", u.name);
        m.put("userid", u.userid);
        m.put("profile_url", u.profileUrl);
        return Reply.json(m);
    }

    private Reply notifications(Map<String, String> p) {
        String me = need(p, "auth_id");
        List<Notif> mine = notifs.stream().filter(n -> n.to.equals(me))
                .sorted(Comparator.comparing((Notif n) -> n.time).thenComparingLong(n -> n.seq).reversed())
                .toList();
        List<Object> out = new ArrayList<>();
        for (Notif n : mine) {
            User actor = users.get(n.actor);
            // Follow notifications skip the post lookup; a like or comment notification whose post
            // is gone also gets null, and every post field becomes "null".
            Post x = n.type.equals("3") ? null : posts.get(n.postId);
            User author = x == null ? null : users.get(x.authId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("notification_type", n.type);
            m.put("name", attr(actor, u -> u.name));
            m.put("profile_url", attr(actor, u -> u.profileUrl));
            m.put("user_auth_id", n.actor);
            m.put("notification_time", n.time);
            m.put("post_id", x == null ? "null" : x.id);
            m.put("auth_id", x == null ? "null" : x.authId);
            m.put("post_username", attr(author, u -> u.name));
            m.put("post_userdp", attr(author, u -> u.profileUrl));
            m.put("caption", x == null ? "null" : x.caption);
            m.put("Likes", x == null ? "null" : String.valueOf(likeCount(x.id)));
            m.put("Comments", x == null ? "null" : String.valueOf(commentCount(x.id)));
            m.put("post_liked", x == null ? "null" : liked(me, x.id) ? "1" : "0");
            // The notification's own thumbnail wins unless it is null, empty or "null", in which
            // case the post's is used; either way it is cut down to a storage-relative path.
            m.put("thumbnail", x == null ? "null" : relativePath(n.thumbnail == null || n.thumbnail.isEmpty()
                    || n.thumbnail.equals("null") ? x.thumbnail : n.thumbnail));
            m.put("time", x == null ? "null" : x.time);
            m.put("type", x == null ? "null" : x.type);
            m.put("views", x == null ? "null" : String.valueOf(x.views));
            m.put("url", x == null ? "null" : x.url);
            m.put("token", attr(author, u -> u.token));
            out.add(m);
        }
        return Reply.json(out);
    }

    private Reply paymentRequest(Map<String, String> p) {
        Txn t = new Txn();
        t.authId = need(p, "auth_id");
        user(t.authId);
        try {
            // Any BigDecimal syntax is accepted, so "1e2" is 100; zero and negative amounts are
            // answered 400 below.
            t.amount = new BigDecimal(need(p, "amount").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad amount");
        }
        if (t.amount.signum() <= 0) throw new Fail(400, "bad amount");
        t.pOption = need(p, "p_option");
        t.pAddress = need(p, "p_address");
        // New requests start with status "p" and lower the balance at once through totalCash.
        t.id = newId(); t.date = now(); t.status = "p"; t.seq = ++seq;
        txns.add(t);
        return Reply.text("200");
    }

    private Reply transactions(Map<String, String> p) {
        String me = need(p, "auth_id");
        return Reply.json(txns.stream().filter(t -> t.authId.equals(me))
                .sorted(Comparator.comparing((Txn t) -> t.date).thenComparingLong(t -> t.seq).reversed())
                .map(t -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", t.id);
                    m.put("payment_option", t.pOption);
                    m.put("payment_address", t.pAddress);
                    m.put("amount", t.amount.toPlainString());
                    m.put("date", t.date);
                    m.put("status", t.status);
                    return m;
                }).toList());
    }

    // ---------------------------------------------------------------- JSON output

    /** Writes Maps (objects), Lists (arrays), Strings and numbers/booleans. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            // Only a real Java null becomes the JSON literal; the "null" strings used by the
            // routes are written as quoted text.
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    // Keys go through String.valueOf, so a non-string key is written as its text.
                    str(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List<?> l) {
                sb.append('[');
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) sb.append(',');
                    write(l.get(i), sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                // Written via toString without quotes; the routes themselves pass counts and
                // amounts as strings.
                sb.append(o);
            } else {
                // Any other object is quoted from its toString.
                str(o.toString(), sb);
            }
        }

        private static void str(String s, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
