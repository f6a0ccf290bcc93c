// Stand-in for the app's game/social backend (the real server cannot be had): a plain HTTP server
// (com.sun.net.httpserver) on 127.0.0.1 answering the calls of the backend contract (api.md in the shared notes) from an
// in-memory Store, plus the socket.io 0.9 match socket (MatchSocket). Tests and the start command
// run it in-process; the admin/test hooks below stand in for the missing back office.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server runs per JVM. Every HTTP request comes through the single "/" context into exchange,
 * which parses it into a Req and hands it to the current Routes. The public hooks further down
 * reach the same Store and Routes directly, most of them while holding the store's monitor.
 * Because reset swaps both store and routes, a hook locks whichever Store is current at the moment
 * it reads the field.
 */
public class BackendServer {

    /** The system property the app reads for every backend URL (network/Api, UploadRequest, PublishPostTask). */
    public static final String PROPERTY = "eldaren.backend";

    /**
     * Guarded by the BackendServer.class monitor, which both start (static synchronized) and stop
     * hold; null means no server is running.
     */
    private static BackendServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final MatchSocket socket;
    /**
     * Replaced as a whole by reset rather than emptied; volatile so that handler threads and hooks
     * read the newest Store.
     */
    private volatile Store store = new Store();
    /**
     * Built over the Store it serves, so reset pairs a new Routes with every new Store and the two
     * are always swapped together.
     */
    private volatile Routes routes;
    /**
     * Read at the start of each exchange; volatile so that a change made on the caller's thread
     * reaches the handler threads without a lock.
     */
    private volatile boolean offline;

    /**
     * Starts the server once per JVM (later calls return the same instance): binds 127.0.0.1 on a
     * free port and sets the system property {@value #PROPERTY} to "http://127.0.0.1:PORT/".
     * The app reads that property only when its classes are initialised (Api.BASE_URL etc. are
     * static finals), so call start() BEFORE anything loads mobi.eldaren.network.Api (or
     * UploadRequest / PublishPostTask) — e.g. first thing in a test's static setup — and keep
     * the server for the whole JVM; use reset() to empty the store between tests.
     */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                // An IOException here, such as the loopback bind failing, becomes unchecked so
                // callers of start() need no throws clause; instance stays null and a later call
                // tries again.
                throw new IllegalStateException("backend stand-in cannot start", e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back; a backlog of 0 takes
        // the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon threads stop a server that was never stopped from holding the JVM open; the
        // cached pool adds a thread for each concurrent request.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // One context takes every path: the path is trimmed in exchange and dispatched by Routes,
        // not by HttpServer.
        http.createContext("/", this::exchange);
        http.start();
        // Set only after the server is bound, so the URL carries the real port; the app's static
        // finals copy it once.
        System.setProperty(PROPERTY, url());
        socket = new MatchSocket();
        // The same MatchSocket is handed to every later Routes by reset, so sockets that have
        // joined a channel stay connected across resets.
        routes = new Routes(store, socket, url());
    }

    /** Stops both listeners and clears the property; a later start() makes a new server. */
    public void stop() {
        synchronized (BackendServer.class) {
            // stop(0) waits for no exchange in progress; shutdownNow then interrupts the handler
            // threads.
            http.stop(0);
            executor.shutdownNow();
            socket.stop();
            // Cleared so that code reading the property after stop does not get the closed port;
            // classes already initialised keep their own copy.
            System.clearProperty(PROPERTY);
            instance = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" — the value of the property. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The socket.io server URL that GET /servers hands out. */
    public String socketUrl() {
        return socket.url();
    }

    /** Lists the socket server URL (one that may be down) in GET servers before the stand-in's own socket. */
    public void addSocketServerFirst(String url) {
        // Taken under the store lock because request threads read this list while building the
        // servers answer.
        synchronized (store) {
            store.socketServers.add(url);
        }
    }

    /** While offline, every connection is closed unanswered, as when the network drops. */
    public void setOffline(boolean offline) {
        // Takes effect for the next connection; an exchange that is already past the check still
        // answers normally.
        this.offline = offline;
    }

    /** Forgets every user, session, post, event … (countries and version stay). */
    public void reset() {
        // Routes is rebuilt over the fresh store before the store field changes, and the socket is
        // reused, so joined sockets stay connected while all server data starts over.
        Store fresh = new Store();
        routes = new Routes(fresh, socket, url());
        store = fresh;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class ApiError extends RuntimeException {
        /**
         * The HTTP status of the answer. exchange and callAs turn the exception into
         * Routes.error(code, message), while act lets it propagate to its caller.
         */
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One multipart section: name and filename come from Content-Disposition (filename is null for
     * plain fields), and bytes hold the raw content. act also builds these for plain string
     * values.
     */
    static class Part {
        String name, filename, contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * The parsed request that Routes works on; query and form keep every value of a repeated key
     * in arrival order, while parts keeps one Part per name.
     */
    static class Req {
        String method, path;
        Headers headers;
        byte[] body;
        Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        Map<String, Part> parts = new LinkedHashMap<>();
        /**
         * Not set by exchange, act or callAs; both stay null as they build the Req.
         */
        Store.Session session;
        Store.User me;

        /**
         * q and f give the first value of a repeated key and null when the key is absent; qs gives
         * every value, or an empty list when the key is absent.
         */
        String q(String key) {
            List<String> v = query.get(key);
            return v == null ? null : v.get(0);
        }

        List<String> qs(String key) {
            return query.getOrDefault(key, Collections.emptyList());
        }

        String f(String key) {
            List<String> v = form.get(key);
            return v == null ? null : v.get(0);
        }
    }

    static class Res {
        int status;
        String contentType = "application/json; charset=UTF-8";
        byte[] body;

        /**
         * A null json leaves body null, which exchange sends as a reply without a body and callAs
         * returns as "".
         */
        Res(int status, String json) {
            this.status = status;
            this.body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs on a backend-http thread for each request. It builds a Req from the URI, the headers
     * and the whole body, routes it and writes the Res. An ApiError keeps its code; any other
     * RuntimeException becomes a 500.
     */
    private void exchange(HttpExchange ex) throws IOException {
        // Closing without sendResponseHeaders gives the client a dropped connection with no status
        // at all.
        if (offline) {
            ex.close();
            return;
        }
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            // Leading and trailing slashes are cut, so "/users/5/relationship/" reaches Routes as
            // "users/5/relationship"; inner slashes stay.
            req.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            req.headers = ex.getRequestHeaders();
            // The body is read in full before any parsing, so a multipart upload is held in memory
            // both as body and as its parts.
            req.body = readAll(ex.getRequestBody());
            // The raw query keeps its percent-encoding; parseForm decodes keys and values itself.
            parseForm(ex.getRequestURI().getRawQuery(), req.query);
            // String.valueOf turns a missing Content-Type into "null", which matches neither
            // branch, so such a body stays only in req.body.
            String type = String.valueOf(req.headers.getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.form);
            else if (type.startsWith("multipart/form-data"))
                parseMultipart(req.body, req.headers.getFirst("Content-Type"), req.parts);
            res = routes.handle(req);
        } catch (ApiError e) {
            res = Routes.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            // Printed so that a failure inside Routes shows in the output; the client only gets a
            // 500 whose message is the exception's toString, e.g.
            // "java.lang.NullPointerException".
            e.printStackTrace();
            res = Routes.error(500, String.valueOf(e));
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", res.contentType);
        h.set("Cache-Control", "no-cache");
        // HttpServer takes -1 to mean no body at all, while 0 would start a chunked body of
        // unknown length, so an empty body must go this way.
        if (res.body == null || res.body.length == 0) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.sendResponseHeaders(res.status, res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        // Closing ends the exchange in both branches; in the bodiless branch nothing else closes
        // it.
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // InputStream.read returns -1 at the end, which ends the loop; with a non-empty buffer it
        // never returns 0.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** key=value&… (form or query; repeated keys collect, a trailing '&' is fine). */
    static void parseForm(String s, Map<String, List<String>> into) {
        // getRawQuery gives null for a URI without a query, and that adds nothing.
        if (s == null) return;
        // Example: "a=1&a=2&b&x=a%20b+c" gives a=[1, 2], b=[""] and x=["a b c"], because
        // URLDecoder turns '+' into a space.
        for (String pair : s.split("&")) {
            // Empty pieces come from "&&" or a leading '&'; String.split already drops trailing
            // ones.
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // Each list keeps arrival order, so q and f see the first occurrence of a key.
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /**
     * Splits a multipart/form-data body on its boundary into named Parts. A section is taken only
     * when both its blank header line and the next delimiter are found, so a cut-off body simply
     * yields fewer parts.
     */
    static void parseMultipart(byte[] body, String contentType, Map<String, Part> into) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            // substring(9) skips "boundary=" but keeps the boundary's own case, which must match
            // the body byte for byte; surrounding quotes are dropped.
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new ApiError(400, "multipart without boundary");
        // ISO-8859-1 maps each char to one byte, so these bytes equal the delimiter exactly as it
        // appears in the body.
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by "--", as in "--B--", is the closing one and ends the loop.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            // If either search fails, the section is truncated; parts already parsed are kept and
            // the rest is ignored.
            if (headEnd < 0 || next < 0) break;
            Part part = new Part();
            // Example: the headers "Content-Disposition: form-data; name="photo";
            // filename="a.png"" and "Content-Type: image/png" give name photo, filename a.png and
            // contentType image/png.
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                // substring(13) drops "Content-Type:" in whatever case it was sent; the value
                // keeps its own case.
                if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                }
            }
            // headEnd + 4 skips the "\r\n\r\n" itself, so file bytes come out unchanged.
            part.bytes = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the boundary
            // A section without a name is dropped, and a later section with the same name replaces
            // an earlier one.
            if (part.name != null) into.put(part.name, part);
            // The next round starts at this delimiter, whose following bytes decide whether
            // another section comes.
            pos = next;
        }
    }

    private static String headerParam(String line, String name) {
        // The "[; ]" before the name keeps "name" from matching inside "filename=", since in ";
        // filename="a.png"" the character before "name" is 'e'. Only quoted values are found, so
        // an unquoted one gives null.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    /**
     * A plain scan for the first index of pattern at or after from, or -1. A negative from counts
     * as 0, and a pattern longer than what remains finds nothing.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- test / admin hooks (api.md 6.5)

    /** The 4-digit code the server "sent by SMS" for the latest users/register/msisdn of this number (any format). */
    public String lastActivationCode(String msisdn) {
        synchronized (store) {
            // Looked up by Store.digits of the number, so the number given here and the one the
            // app registered need only share the same digits.
            return store.activationCodes.get(Store.digits(msisdn));
        }
    }

    /** Every push the server would have sent so far (oldest first; a copy). */
    public List<Store.Push> pushOutbox() {
        synchronized (store) {
            return new ArrayList<>(store.pushOutbox);
        }
    }

    /** The pushes for one user (oldest first). */
    public List<Store.Push> pushesFor(long userId) {
        List<Store.Push> list = new ArrayList<>();
        // Filters a snapshot from pushOutbox, so the store lock is held only while the copy is
        // made.
        for (Store.Push p : pushOutbox()) if (p.userId == userId) list.add(p);
        return list;
    }

    /** The push registration id (appToken) the server keeps for the user, or null. */
    public String appToken(long userId) {
        synchronized (store) {
            // Unlike sessionFor, an unknown user id fails here with a NullPointerException from
            // the lookup, as it does in the other hooks that fetch store.users directly.
            return store.users.get(userId).appToken;
        }
    }

    /** A registered user (role USER) with this name and number; returns the user id. */
    public long createUser(String name, String msisdn, boolean publicProfile) {
        synchronized (store) {
            Store.User u = store.newUser("USER");
            u.name = name;
            u.msisdn = Store.digits(msisdn);
            u.publicProfile = publicProfile;
            // When several calling codes prefix the digits, the last one in store.countries wins,
            // not the longest; when none does, this loop sets no countryCode. For example, "+381
            // 64 111" becomes "38164111" and takes "381" if that code is listed.
            for (Map<String, Object> c : store.countries)
                if (u.msisdn.startsWith((String) c.get("callingCode"))) u.countryCode = (String) c.get("callingCode");
            return u.id;
        }
    }

    /** A new valid session token for the user (as the app would get from activation). */
    public String sessionFor(long userId) {
        synchronized (store) {
            if (!store.users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
            // Each call makes a further session through newSession, so act and callAs use a fresh
            // token on every call.
            return store.newSession(userId).token;
        }
    }

    /**
     * What another user does in their own app: the call (e.g. "POST", "posts/create", "text", "Gol!")
     * runs through the same routes with a session of theirs; form pairs (multipart parts for
     * posts/create). Returns the answer's body; an error answer throws.
     */
    public String act(long userId, String method, String path, String... formPairs) {
        // Calls Routes.handle without the store lock, as exchange does. The path should already
        // lack leading and trailing slashes, because exchange's trimming is not applied here.
        Req req = new Req();
        req.method = method;
        req.path = path;
        req.headers = new Headers();
        req.body = new byte[0];
        // These are the headers the app sends, with api-version fixed to 1.
        req.headers.set("session-id", sessionFor(userId));
        req.headers.set("api-version", "1");
        // Pairs are read two at a time, and an odd last key without a value is ignored.
        for (int i = 0; i + 1 < formPairs.length; i += 2) {
            req.form.computeIfAbsent(formPairs[i], x -> new ArrayList<>()).add(formPairs[i + 1]);
            // Each value also becomes a Part, so both a route that reads multipart parts
            // (posts/create) and one that reads form fields see it.
            Part part = new Part();
            part.name = formPairs[i];
            part.bytes = formPairs[i + 1].getBytes(StandardCharsets.UTF_8);
            req.parts.put(part.name, part);
        }
        // putAll copies the list references, so query and form share the same value lists here,
        // unlike callAs, which builds separate ones.
        req.query.putAll(req.form);
        Res res = routes.handle(req);
        String body = res.body == null ? "" : new String(res.body, StandardCharsets.UTF_8);
        // Any status from 400 up throws with the status and body, e.g. "403 {...}"; an ApiError
        // thrown inside Routes is not caught and reaches the caller unchanged.
        if (res.status >= 400) throw new IllegalStateException(res.status + " " + body);
        return body;
    }

    /** The user id behind a session token, or 0. */
    public long userOf(String token) {
        synchronized (store) {
            // A null or unknown token gives 0 instead of throwing.
            Store.Session s = token == null ? null : store.sessions.get(token);
            return s == null ? 0 : s.userId;
        }
    }

    /** The user as the server hands it to the user itself (name, email, msisdn, appToken ...). */
    public Map<String, Object> userView(long userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            // The user is passed as both parties, which gives the view a user has of their own
            // account.
            return routes.userView(u, u, false);
        }
    }

    /** The first user taps follow on the second: 200 followed, 202 a request the second must answer. */
    public int requestFollow(long userId, long targetId) {
        synchronized (store) {
            return routes.doFollow(store.users.get(userId), store.users.get(targetId));
        }
    }

    /** The relationship as the viewer's GET users/<id>/relationship reports it. */
    public Map<String, Object> relationship(long viewerId, long userId) {
        synchronized (store) {
            return routes.relationship(store.users.get(viewerId), store.users.get(userId));
        }
    }

    /** The user's server-side settings (GET users/settings). */
    public Map<String, Boolean> settings(long userId) {
        synchronized (store) {
            return new LinkedHashMap<>(store.users.get(userId).settings);
        }
    }

    public void setBanned(long userId, boolean banned) {
        synchronized (store) {
            store.users.get(userId).banned = banned;
            // Only banning pushes BANNED_USER; lifting the ban changes the flag alone.
            if (banned) store.push(userId, null, "BANNED_USER", null, "Tvoj nalog je blokiran.");
        }
    }

    public void setChatBanned(long userId, boolean banned) {
        synchronized (store) {
            store.users.get(userId).chatBanned = banned;
        }
    }

    /** A promoted user's posts take no comments. */
    public void setPromoted(long userId, boolean promoted) {
        synchronized (store) {
            store.users.get(userId).promoted = promoted;
        }
    }

    /** Sets the joker stats and pushes ENGAGEMENT_ACTION with them. */
    public void setJokers(long userId, long privilegedStartPoints, long currentJokerPoints, long jokers) {
        synchronized (store) {
            routes.setJokers(store.users.get(userId), privilegedStartPoints, currentJokerPoints, jokers);
        }
    }

    public void setPrivilegedCoefficient(long userId, double coefficient) {
        synchronized (store) {
            store.users.get(userId).privilegedCoefficient = coefficient;
        }
    }

    /** The version GET version/android reports (the app is 1.71). */
    public void setVersion(double version) {
        synchronized (store) {
            store.version = version;
        }
    }

    /** The country GET countries/user guesses (region code, e.g. "RS", "BA", "ME", "HR"). */
    public void setDefaultCountry(String regionCode) {
        synchronized (store) {
            store.defaultCountry = regionCode;
        }
    }

    /** An editorial "topic" post (feed GET topics) by an ADMIN user; returns the post token. */
    public String createTopic(String text, String photoUrl) {
        synchronized (store) {
            return routes.createTopic(text, photoUrl);
        }
    }

    /** A post the user publishes (text, optional photo URL); returns the post token. */
    public String createPost(long userId, String text, String photoUrl) {
        synchronized (store) {
            // The post goes straight into store.posts without passing through Routes, so this call
            // sends no push and emits no socket event.
            Store.Post p = new Store.Post();
            p.id = store.id();
            p.token = store.token("p");
            p.userId = userId;
            p.date = Store.now();
            p.text = text;
            p.photoUrl = photoUrl;
            store.posts.put(p.id, p);
            return p.token;
        }
    }

    /** The texts of the post's stored comments, oldest first. */
    public List<String> comments(String postToken) {
        synchronized (store) {
            List<String> texts = new ArrayList<>();
            long postId = store.postByToken(postToken).id;
            // Scans every stored comment for the post's numeric id; the order is the iteration
            // order of store.comments.
            for (Store.Comment c : store.comments.values()) if (c.postId == postId) texts.add(c.text);
            return texts;
        }
    }

    /** A comment the user writes on the post; returns the comment id. */
    public long addComment(long userId, String postToken, String text) {
        synchronized (store) {
            Store.Comment c = new Store.Comment();
            c.id = store.id();
            c.postId = store.postByToken(postToken).id;
            c.userId = userId;
            c.text = text;
            c.date = Store.now();
            store.comments.put(c.id, c);
            return c.id;
        }
    }

    /** The user ups the post. */
    public void upPost(long userId, String postToken) {
        synchronized (store) {
            Store.Up up = new Store.Up();
            up.id = store.id();
            up.postId = store.postByToken(postToken).id;
            up.userId = userId;
            up.date = Store.now();
            store.ups.add(up);
        }
    }

    /** The texts of the user's live (not deleted) posts, oldest first, and their photo URLs when they have one. */
    public List<String> postsOf(long userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            // A post with a photo reads as its text, a space and then the URL, so "Gol!" with
            // photo "p.png" gives "Gol! p.png".
            for (Store.Post p : store.posts.values())
                if (p.userId == userId && !p.deleted) out.add(p.photoUrl == null ? p.text : p.text + " " + p.photoUrl);
            return out;
        }
    }

    /** Every report so far, as "userId post|comment id" (a copy). */
    public List<String> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** userId follows targetId. */
    public void follow(long userId, long targetId) {
        synchronized (store) {
            // Recorded at once as the ordered pair (userId, targetId), with no request for the
            // target to answer, unlike requestFollow.
            store.follows.add(Store.pair(userId, targetId));
        }
    }

    /** The numeric id of the post behind a token (Post.id). */
    public long postId(String postToken) {
        synchronized (store) {
            return store.postByToken(postToken).id;
        }
    }

    /** A match (type "DEFAULT") or quiz ("LONG_TIME") starting at startMillis, with no stadium when stadium is null; returns the event id. */
    public long createEvent(String host, String guest, String stadium, long startMillis, String type) {
        synchronized (store) {
            return routes.createEvent(host, guest, stadium, startMillis, type);
        }
    }

    /** The event's token (socket channel, chat key). */
    public String eventToken(long eventId) {
        synchronized (store) {
            return store.events.get(eventId).token;
        }
    }

    /**
     * Only the two fields change; this hook pushes and emits nothing.
     */
    public void setPrize(long eventId, String prizeUrl, String prizeDescription) {
        synchronized (store) {
            Store.Event e = store.events.get(eventId);
            e.prizeUrl = prizeUrl;
            e.prizeDescription = prizeDescription;
        }
    }

    /** Marks the event started and pushes EVENT_START to registered users who want it. */
    public void startEvent(long eventId) {
        synchronized (store) {
            routes.startEvent(eventId);
        }
    }

    /** Publishes a question (socket NEW_QUESTION); points[i] belongs to answers[i]; returns the question id. */
    public long publishQuestion(long eventId, String text, int timeoutSeconds, String[] answers, int[] points) {
        synchronized (store) {
            return routes.publishQuestion(eventId, text, timeoutSeconds, answers, points);
        }
    }

    /** The answer ids of a question, in the order given to publishQuestion. */
    public long[] answerIds(long questionId) {
        synchronized (store) {
            // The list is in publishQuestion's order, so ids[i] belongs to answers[i] and
            // points[i].
            List<Store.Answer> list = store.questions.get(questionId).answers;
            long[] ids = new long[list.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = list.get(i).id;
            return ids;
        }
    }

    /** Another user's answer to an open question: answers[answerIndex] as given to publishQuestion. */
    public void answerAs(long userId, long questionId, int answerIndex) {
        synchronized (store) {
            Store.UserAnswer ua = new Store.UserAnswer();
            ua.userId = userId;
            ua.questionId = questionId;
            // answerIndex picks from the question's answers in publishing order; an index out of
            // range throws IndexOutOfBoundsException from List.get.
            ua.answerId = store.questions.get(questionId).answers.get(answerIndex).id;
            // Added straight to store.answers without going through Routes.
            store.answers.add(ua);
        }
    }

    /** What the user sent for the question: "joker", the answer's text, or null when nothing. */
    public String answerOf(long userId, long questionId) {
        synchronized (store) {
            Store.UserAnswer ua = store.answer(userId, questionId);
            // A joker answer reports "joker" whatever answerId holds; otherwise the text is looked
            // up by answerId among the question's options.
            return ua == null ? null : ua.joker ? "joker" : store.option(store.questions.get(questionId), ua.answerId).text;
        }
    }

    /** Whether follower follows followee. */
    public boolean follows(long follower, long followee) {
        synchronized (store) {
            return store.follows(follower, followee);
        }
    }

    /** Closes the question now (no more answers). */
    public void closeQuestion(long questionId) {
        synchronized (store) {
            Store.Question q = store.questions.get(questionId);
            // Math.min never moves the end later: a question due to end in 30 s ends now, while
            // one that has already ended keeps its earlier end. endDate is recomputed so that both
            // fields agree.
            q.endMillis = Math.min(q.endMillis, System.currentTimeMillis());
            q.endDate = Store.date(q.endMillis);
        }
    }

    /** Resolves the question with its answer number answerIndex: credits points, socket CORRECT_ANSWER. */
    public void resolveQuestion(long questionId, int answerIndex) {
        synchronized (store) {
            routes.resolveQuestion(questionId, answerIndex);
        }
    }

    /** Score change (socket EVENT_SCORE_UPDATE). */
    public void setScore(long eventId, int hostScore, int guestScore, String scoreDetails) {
        synchronized (store) {
            routes.setScore(eventId, hostScore, guestScore, scoreDetails);
        }
    }

    /** Match minute shown in the header (Event.time). */
    public void setMinute(long eventId, String minute) {
        synchronized (store) {
            // Only the field changes, so no socket event is emitted for the minute.
            store.events.get(eventId).time = minute;
        }
    }

    /** A live-blog entry (socket BROADCAST_COMMENT); actionName "Goal" plays the goal sound. Returns its id. */
    public String addBroadcast(long eventId, String text, long minute, String actionName, String actionPhotoUrl) {
        synchronized (store) {
            return routes.addBroadcast(eventId, text, minute, actionName, actionPhotoUrl);
        }
    }

    /** Finishes the event (socket EVENT_FINISHED; news + push EVENT_WINNER to the winners). */
    public void finishEvent(long eventId) {
        synchronized (store) {
            routes.finishEvent(eventId);
        }
    }

    /** A profile photo (PNG bytes) the user uploaded; returns its URL. */
    public String setProfilePhoto(long userId, byte[] png) {
        // The Part is built outside the lock because nothing shared is touched yet; it has no name
        // or filename.
        Part photo = new Part();
        photo.contentType = "image/png";
        photo.bytes = png;
        synchronized (store) {
            // The URL that storeMedia gives is both saved as the profile photo and returned.
            return store.users.get(userId).profilePhotoUrl = routes.storeMedia(photo);
        }
    }

    /** Takes the host (or guest) off the event, as an event whose team the backend no longer has. */
    public void dropTeam(long eventId, boolean host) {
        synchronized (store) {
            Store.Event e = store.events.get(eventId);
            // Null stands for the team the backend no longer has, so routes that read host or
            // guest will see null.
            if (host) e.host = null;
            else e.guest = null;
        }
    }

    /** Moderator deletion of a public chat message (socket DELETE_PUBLIC_CHAT_MESSAGE). */
    public void deletePublicChatMessage(String messageId) {
        synchronized (store) {
            // The id is parsed as a long, so a non-numeric message id throws
            // NumberFormatException.
            routes.deletePublicChatMessage(Long.parseLong(messageId));
        }
    }

    /**
     * What another user's app does: one call of the backend contract made with that user's session, the
     * key/value pairs sent as its query and form (e.g. POST chat/messages/public event=TOKEN text=…).
     * Returns the answer's JSON ("" when it has no body; an error is {"code":..,"message":..}).
     */
    public String callAs(long userId, String method, String path, String... keyValues) {
        // Unlike act, this builds no Parts, leaves body null and gives query and form separate
        // lists. An ApiError becomes its error JSON instead of throwing, and every status comes
        // back only as its body. Routes.handle runs without the store lock.
        Req req = new Req();
        req.method = method;
        req.path = path;
        req.headers = new Headers();
        req.headers.set("session-id", sessionFor(userId));
        req.headers.set("api-version", "1");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            req.query.computeIfAbsent(keyValues[i], k -> new ArrayList<>()).add(keyValues[i + 1]);
            req.form.computeIfAbsent(keyValues[i], k -> new ArrayList<>()).add(keyValues[i + 1]);
        }
        Res res;
        try {
            res = routes.handle(req);
        } catch (ApiError e) {
            res = Routes.error(e.code, e.getMessage());
        }
        // The status itself is not returned, so a caller can tell an error only by the code field
        // in the body.
        return res.body == null ? "" : new String(res.body, StandardCharsets.UTF_8);
    }

    /** A competition ("GAMEWEEK" / "TOURNAMENT") over the given events; returns its id. */
    public long createCompetition(String name, String type, boolean active, long... eventIds) {
        synchronized (store) {
            return routes.createCompetition(name, type, active, eventIds);
        }
    }

    /** A direct message from one user to another, as the app's E-83 by participant; returns the conversation token. */
    public String sendDirectMessage(long fromId, long toId, String text) {
        synchronized (store) {
            return routes.sendDirectMessage(fromId, toId, text);
        }
    }

    /** Posts a direct push for any action (e.g. APP_UPDATE with a URL target). */
    public void sendPush(long userId, String action, String target, String message) {
        synchronized (store) {
            // target may be null, as setBanned passes it.
            store.push(userId, null, action, target, message);
        }
    }

    /** How many sockets have joined the channel (an event token or a room token). */
    public int socketListeners(String channel) {
        // Answered by MatchSocket, which keeps the channel membership, so no store lock is taken.
        return socket.listeners(channel);
    }

    /** The feedback the app sent (POST feedback): user, email, subject, text; oldest first. */
    public List<Map<String, String>> feedback() {
        synchronized (store) {
            // The list is new, but the maps in it are the store's own, so changing one changes the
            // stored feedback.
            return new ArrayList<>(store.feedback);
        }
    }

    /** Every socket event emitted so far, as "channel name json" lines (oldest first; a copy). */
    public List<String> socketLog() {
        return socket.log();
    }
}
