// Stand-in for the app's game/social backend: the route table and one handler per route of
// the backend contract (api.md in the shared notes) (numbers E-xx refer to its section 2), plus the JSON views of the
// models (section 3). Every answer is computed from the Store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.ApiError;
import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Res;
import backend.Store.*;

class Routes {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int JOKER_POINTS_PER_DAY = 20;
    static final int MAX_ROOM_PARTICIPANTS = 20;

    private final Store st;
    private final MatchSocket socket;
    private final String base;

    Routes(Store st, MatchSocket socket, String base) {
        this.st = st;
        this.socket = socket;
        this.base = base;
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Res json(int status, Object o) {
        return new Res(status, GSON.toJson(o));
    }

    static Res ok(Object o) {
        return json(200, o);
    }

    static Res status(int code) {
        return new Res(code, null);
    }

    static Res error(int code, String message) {
        return json(code, obj("code", code, "message", message));
    }

    static ApiError fail(int code, String message) {
        return new ApiError(code, message);
    }

    /** The captured "*" segments when method and path fit the template, else null. */
    private static String[] match(Req r, String method, String template) {
        if (!r.method.equals(method)) return null;
        String[] t = template.split("/"), p = r.path.split("/");
        if (t.length != p.length) return null;
        List<String> caught = new ArrayList<>();
        for (int i = 0; i < t.length; i++) {
            if (t[i].equals("*")) caught.add(p[i]);
            else if (!t[i].equals(p[i])) return null;
        }
        return caught.toArray(new String[0]);
    }

    private static boolean is(Req r, String method, String path) {
        return match(r, method, path) != null;
    }

    private static long num(String s, String what) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw fail(400, "Neispravan parametar: " + what);
        }
    }

    private static long numOr(String s, long dflt) {
        return s == null || s.trim().isEmpty() ? dflt : num(s, "broj");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String name(User u) {
        return blank(u.name) ? "Neko" : u.name;
    }

    /** Items of a newest-first list older than the cursor (id < after), at most n. */
    private static <T> List<T> page(List<T> newestFirst, java.util.function.ToLongFunction<T> id, long after, int n) {
        List<T> out = new ArrayList<>();
        for (T t : newestFirst) {
            if (after > 0 && id.applyAsLong(t) >= after) continue;
            if (out.size() == n) break;
            out.add(t);
        }
        return out;
    }

    private static <T> List<T> pageNo(List<T> list, long page, int n) {
        int from = (int) Math.min(list.size(), Math.max(0, page) * n);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + n)));
    }

    private User user(String idOrMe, Req r) {
        if ("me".equals(idOrMe)) return r.me;
        User u = st.users.get(num(idOrMe, "id"));
        if (u == null || u.deactivated) throw fail(404, "Korisnik ne postoji");
        return u;
    }

    /** Writes that need a registered (non-anonymous), not banned account. */
    private void needUser(Req r) {
        if ("ANONYMOUS".equals(r.me.role)) throw fail(403, "Potrebna je registracija");
        if (r.me.banned) throw fail(403, "Nalog je blokiran");
    }

    private void auth(Req r) {
        String token = r.headers.getFirst("session-id");
        r.session = blank(token) ? null : st.sessions.get(token.trim());
        r.me = r.session == null ? null : st.users.get(r.session.userId);
        if (r.me == null || r.me.deactivated) throw fail(401, "Sesija nije važeća");
        if (!"1".equals(r.headers.getFirst("api-version"))) throw fail(400, "Nepodržana verzija API-ja");
    }

    // ---------------------------------------------------------------- route table (api.md 2.I)

    Res handle(Req r) {
        synchronized (st) {
            return route(r);
        }
    }

    private Res route(Req r) {
        String[] a;
        // no session needed
        if (is(r, "GET", "version/android")) return ok(obj("version", st.version));
        if (is(r, "GET", "countries")) return ok(st.countries);
        if (is(r, "GET", "countries/user")) return ok(st.countryById(st.defaultCountry));
        if (is(r, "POST", "users/preregister")) return preregister(r);
        if (is(r, "GET", "servers")) {
            List<String> servers = new ArrayList<>(st.socketServers);
            servers.add(socket.url());
            return ok(obj("servers", servers));
        }
        if (is(r, "GET", "about")) return about();
        if ((a = match(r, "GET", "media/*")) != null) return media(a[0]);
        if ((a = match(r, "GET", "p/*")) != null) return publicPost(a[0]);

        auth(r);
        // A: registration, device
        if (is(r, "POST", "devices/user")) return device(r);
        if (is(r, "POST", "users/register/msisdn")) return registerMsisdn(r);
        if (is(r, "POST", "users/register/msisdn/activate")) return activate(r);
        if (is(r, "POST", "users/register/facebook")) return facebook(r);
        if (is(r, "POST", "users/update/name")) return updateName(r);
        if (is(r, "POST", "users/logout")) return logout(r);
        if (is(r, "POST", "engagement/actions/apprun")) return appRun(r);
        if (is(r, "POST", "users/deactivate")) return deactivate(r);
        // B: profile, settings, stats
        if (is(r, "POST", "users/update/profile")) return updateProfile(r);
        if (is(r, "GET", "users/settings")) return ok(r.me.settings);
        if (is(r, "POST", "users/settings/update")) return updateSettings(r);
        if (is(r, "POST", "users/update/profilephoto/upload")) return uploadPhoto(r, false);
        if (is(r, "POST", "users/update/coverphoto/upload")) return uploadPhoto(r, true);
        // C: social graph
        if (is(r, "GET", "users/relationship")) return relationships(r);
        if (is(r, "POST", "users/follow")) return follow(r);
        if (is(r, "POST", "users/unfollow")) return unfollow(r);
        if (is(r, "GET", "users/suggestions/recommended")) return recommended(r);
        if (is(r, "GET", "users/suggestions/phonebook")) return phonebookSuggestions(r);
        if (is(r, "POST", "phonebook/upload")) return phonebookUpload(r);
        if (is(r, "GET", "users/search")) return search(r, allUsers(r), r.q("query"));
        if (is(r, "GET", "users/me/following/search")) return search(r, following(r.me), r.q("query"));
        if (is(r, "GET", "users/me/followers/search")) return search(r, followers(r.me), r.q("query"));
        if (is(r, "GET", "users/me/followeachother")) return search(r, mutual(r.me), null);
        if (is(r, "GET", "users/me/followeachother/search")) return search(r, mutual(r.me), r.q("query"));
        if (is(r, "GET", "followrequests/count")) return followRequestCount(r);
        if (is(r, "GET", "followrequests")) return followRequests(r);
        if (is(r, "POST", "followrequests/approve")) return answerFollowRequest(r, true);
        if (is(r, "POST", "followrequests/denied")) return answerFollowRequest(r, false);
        if (is(r, "POST", "users/block")) return moderation(r, st.blocks, true);
        if (is(r, "POST", "users/unblock")) return moderation(r, st.blocks, false);
        if (is(r, "POST", "users/mute")) return moderation(r, st.mutes, true);
        if (is(r, "POST", "users/unmute")) return moderation(r, st.mutes, false);
        if ((a = match(r, "GET", "users/*/stats")) != null) return stats(r, a[0]);
        if ((a = match(r, "GET", "users/*/relationship")) != null) return ok(relationship(r.me, user(a[0], r)));
        if ((a = match(r, "GET", "users/*/followers")) != null) return userPage(r, followers(user(a[0], r)));
        if ((a = match(r, "GET", "users/*/following")) != null) return userPage(r, following(user(a[0], r)));
        if ((a = match(r, "GET", "users/*")) != null) return ok(userView(user(a[0], r), r.me, true));
        // D: posts, ups, news, comments
        if (is(r, "GET", "posts/timeline")) return feed(r, "timeline", null);
        if (is(r, "GET", "posts/trending")) return feed(r, "trending", null);
        if (is(r, "GET", "topics")) return feed(r, "topics", null);
        if ((a = match(r, "GET", "posts/*/timeline")) != null) return feed(r, "user", user(a[0], r));
        if (is(r, "GET", "posts/check")) return checkPosts(r);
        if (is(r, "POST", "posts/create")) return createPost(r);
        if ((a = match(r, "GET", "posts/*")) != null) return ok(postView(visiblePost(r, a[0]), r.me));
        if ((a = match(r, "DELETE", "posts/*")) != null) return deletePost(r, a[0]);
        if ((a = match(r, "POST", "posts/*/offensive")) != null) return report(r, "post " + visiblePost(r, a[0]).id);
        if (is(r, "GET", "ups/check")) return checkUps(r);
        if (is(r, "GET", "ups")) return ups(r);
        if (is(r, "POST", "ups/create")) return up(r);
        if (is(r, "DELETE", "ups")) return unUp(r);
        if (is(r, "GET", "news")) return news(r);
        if (is(r, "DELETE", "news")) return clearNews(r);
        if (is(r, "POST", "comments/create")) return comment(r);
        if ((a = match(r, "GET", "comments/*")) != null) return comments(r, a[0]);
        if ((a = match(r, "DELETE", "comments/*")) != null) return deleteComment(r, a[0]);
        if ((a = match(r, "POST", "comments/*/offensive")) != null) return reportComment(r, a[0]);
        // E: play
        if (is(r, "GET", "play/events/latest")) return latestEvents(r);
        if ((a = match(r, "GET", "play/events/*")) != null) return ok(eventView(event(a[0])));
        if (is(r, "GET", "play/questions/timeline")) return questionTimeline(r);
        if (is(r, "POST", "play/answers")) return answer(r);
        if (is(r, "GET", "play/broadcast")) return broadcasts(r);
        if (is(r, "GET", "play/rankings/archive")) return archive(r);
        if (is(r, "GET", "play/competitions/active")) return activeCompetitions();
        if (r.method.equals("GET") && r.path.matches("play/(events/\\d+/|competitions/\\d+/)?rankings(/following|/count)?"))
            return rankings(r);
        // F: chat
        if (is(r, "GET", "chat/messages/public")) return publicChat(r);
        if (is(r, "GET", "chat/messages/private")) return privateChat(r);
        if (is(r, "POST", "chat/messages/public")) return sendPublicChat(r);
        if (is(r, "POST", "chat/messages/private")) return sendPrivateChat(r);
        if (is(r, "GET", "chat/rooms/checkcreator")) return checkCreator(r);
        if (is(r, "GET", "chat/rooms")) return rooms(r);
        if (is(r, "POST", "chat/rooms")) return createRoom(r);
        if ((a = match(r, "POST", "chat/rooms/*/participants")) != null) return addParticipants(r, a[0]);
        if ((a = match(r, "GET", "chat/rooms/*/participants")) != null) return participants(r, a[0]);
        if ((a = match(r, "DELETE", "chat/rooms/*/participants")) != null) return leaveRoom(r, a[0]);
        // G: direct messages
        if (is(r, "GET", "direct/messages")) return directMessages(r);
        if (is(r, "POST", "direct/messages")) return sendDirectMessage(r);
        if (is(r, "GET", "direct/conversations")) return conversations(r);
        if ((a = match(r, "DELETE", "direct/conversations/*")) != null) return hideConversation(r, a[0]);
        // H: misc
        if (is(r, "POST", "feedback")) return feedback(r);
        throw fail(404, "Nepoznata adresa: " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- views (api.md 3)

    Map<String, Object> userView(User u, User viewer, boolean withRelationship) {
        Map<String, Object> m = obj("id", u.id, "name", u.name, "joinDate", u.joinDate, "vip", u.vip,
                "unfollowable", u.unfollowable, "role", u.role, "promoted", u.promoted, "bio", u.bio,
                "website", u.website, "profilePhotoUrl", u.profilePhotoUrl, "coverPhotoUrl", u.coverPhotoUrl,
                "language", u.language, "banned", u.banned, "publicProfile", u.publicProfile,
                "badges", new ArrayList<>(), "privilegedCoefficient", u.privilegedCoefficient,
                "country", st.countryByCode(u.countryCode));
        if (viewer != null && viewer.id == u.id) {
            m.put("email", u.email);
            if (u.hni != null) m.put("hni", u.hni);
        } else if (withRelationship && viewer != null) {
            m.put("relationship", relationship(viewer, u));
        }
        return m;
    }

    Map<String, Object> relationship(User viewer, User u) {
        return obj("following", st.follows(viewer.id, u.id), "followed", st.follows(u.id, viewer.id),
                "followedPending", st.pendingRequest(viewer.id, u.id) != null,
                "followingPending", st.pendingRequest(u.id, viewer.id) != null,
                "blocking", st.blocks.contains(Store.pair(viewer.id, u.id)),
                "blocked", st.blocks.contains(Store.pair(u.id, viewer.id)),
                "muting", st.mutes.contains(Store.pair(viewer.id, u.id)),
                "muted", st.mutes.contains(Store.pair(u.id, viewer.id)));
    }

    private List<Map<String, Object>> userViews(List<User> users, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : users) out.add(userView(u, viewer, true));
        return out;
    }

    Map<String, Object> postView(Post p, User viewer) {
        long upCount = 0, commentCount = 0;
        boolean upped = false;
        for (Up u : st.ups) {
            if (u.postId != p.id) continue;
            upCount++;
            upped |= viewer != null && u.userId == viewer.id;
        }
        for (Comment c : st.comments.values()) if (c.postId == p.id) commentCount++;
        return obj("id", p.id, "token", p.token, "user", userView(st.users.get(p.userId), viewer, false),
                "date", p.date, "photoUrl", p.photoUrl, "text", p.text,
                "stats", obj("commentCount", commentCount, "upCount", upCount, "wishCount", 0),
                "publicUrl", base + "p/" + p.token, "type", p.type, "copyright", p.copyright, "upped", upped);
    }

    Map<String, Object> eventView(Event e) {
        return obj("id", e.id, "token", e.token, "host", e.host, "guest", e.guest, "startDate", e.startDate,
                "stadium", e.stadium, "hostScore", e.hostScore, "guestScore", e.guestScore, "finished", e.finished,
                "time", e.time, "additionalScore", e.additionalScore, "scoreDetails", e.scoreDetails,
                "prizeUrl", e.prizeUrl, "prizeDescription", e.prizeDescription,
                "publicChatAvailable", e.publicChatAvailable, "type", e.type,
                "numberOfQuestions", e.numberOfQuestions, "numberOfQuestionsAnswered", e.numberOfQuestionsAnswered,
                "jokerAvailable", e.jokerAvailable);
    }

    Map<String, Object> answerView(Answer a) {
        return a == null ? null : obj("id", a.id, "text", a.text, "points", a.points, "joker", false);
    }

    Map<String, Object> questionView(Question q) {
        List<Object> answers = new ArrayList<>();
        for (Answer a : q.answers) answers.add(answerView(a));
        long left = (q.endMillis - System.currentTimeMillis() + 999) / 1000;
        return obj("id", q.id, "text", q.text, "publishDate", q.publishDate, "endDate", q.endDate,
                "timeout", q.timeout, "relativeTimeout", q.correctAnswerId != 0 ? 0 : Math.max(0, left), "answers", answers);
    }

    Map<String, Object> competitionView(Competition c) {
        return obj("id", c.id, "name", c.name, "description", c.description, "type", c.type,
                "startDate", c.startDate, "endDate", c.endDate, "photoUrl", c.photoUrl, "termsUrl", c.termsUrl,
                "active", c.active);
    }

    Map<String, Object> chatView(ChatMessage m) {
        return obj("id", String.valueOf(m.id), "roomToken", m.roomToken, "user", userView(st.users.get(m.userId), null, false),
                "text", m.text, "date", m.date, "type", m.type, "approved", true, "deleted", m.deleted);
    }

    Map<String, Object> roomView(Room room) {
        return obj("id", room.id, "token", room.token, "name", room.name, "dateCreated", room.dateCreated,
                "creator", userView(st.users.get(room.creatorId), null, false), "channelName", room.token);
    }

    Map<String, Object> dmView(DirectMessage m) {
        return obj("id", String.valueOf(m.id), "conversationToken", m.conversationToken,
                "user", userView(st.users.get(m.userId), null, false), "text", m.text, "date", m.date);
    }

    // ---------------------------------------------------------------- A: bootstrap, registration (E-01..E-14)

    private Res about() {
        Res res = new Res(200, "<html><body><h1>Eldaren</h1><p>Fudbalski kviz uživo i društvena mreža navijača.</p>"
                + "<p>Verzija " + st.version + "</p></body></html>");
        res.contentType = "text/html; charset=UTF-8";
        return res;
    }

    /** The page behind Post.publicUrl (shared links open it in a browser, without a session). */
    private Res publicPost(String token) {
        Post p = st.postByToken(token);
        if (p == null || st.users.get(p.userId).deactivated) throw fail(404, "Objava ne postoji");
        String esc = p.text == null ? "" : p.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Res res = new Res(200, "<html><body><p><b>" + name(st.users.get(p.userId)).replace("<", "&lt;") + "</b></p><p>" + esc + "</p>"
                + (p.photoUrl == null ? "" : "<img src=\"" + p.photoUrl + "\">") + "</body></html>");
        res.contentType = "text/html; charset=UTF-8";
        return res;
    }

    private Res media(String file) {
        Media m = st.media.get(numOr(file.replaceAll("\\..*$", ""), -1));
        if (m == null) throw fail(404, "Nema slike");
        Res res = new Res(200, null);
        res.body = m.bytes;
        res.contentType = m.contentType;
        return res;
    }

    /** Stores uploaded bytes and returns their public URL (a new one for every upload). */
    String storeMedia(Part part) {
        Media m = new Media();
        m.bytes = part.bytes;
        boolean png = m.bytes.length > 3 && (m.bytes[0] & 0xff) == 0x89 && m.bytes[1] == 'P';
        m.contentType = part.contentType != null && part.contentType.startsWith("image/") ? part.contentType
                : png ? "image/png" : "image/jpeg";
        long id = st.id();
        st.media.put(id, m);
        return base + "media/" + id + (m.contentType.equals("image/png") ? ".png" : ".jpg");
    }

    private Res preregister(Req r) {
        User u = st.newUser("ANONYMOUS");
        u.language = blank(r.f("language")) ? "sr" : r.f("language");
        u.countryCode = r.f("countryCode");
        u.appToken = blank(r.f("appToken")) ? null : r.f("appToken");
        u.udid = r.f("udid");
        u.hni = blank(r.f("hni")) ? null : r.f("hni");
        return ok(st.newSession(u.id).token);
    }

    private Res device(Req r) {
        r.me.device.put("manufacturer", r.f("manufacturer"));
        r.me.device.put("model", r.f("model"));
        r.me.device.put("os", r.f("os"));
        return status(200);
    }

    private Res registerMsisdn(Req r) {
        String msisdn = Store.digits(r.f("msisdn"));
        if (msisdn.length() < 6) throw fail(400, "Neispravan broj telefona");
        r.session.pendingMsisdn = msisdn;
        r.session.pendingCode = Store.activationCode(msisdn);
        r.session.requestId = "r" + st.id();
        if (!blank(r.f("countryCode"))) r.me.countryCode = r.f("countryCode");
        st.activationCodes.put(msisdn, r.session.pendingCode);
        return ok(r.session.requestId);
    }

    private Res activate(Req r) {
        Session s = r.session;
        if (s.pendingCode == null) throw fail(404, "Nema zahteva za aktivaciju");
        if (!s.pendingCode.equals(String.valueOf(r.f("activationCode")).trim())) throw fail(400, "Pogrešan kod");
        User existing = st.userByMsisdn(s.pendingMsisdn);
        if (existing != null && existing.id != r.me.id) {
            if (r.me.appToken != null) existing.appToken = r.me.appToken;
            if (r.me.hni != null) existing.hni = r.me.hni;
            s.userId = existing.id;
        } else {
            User u = r.me;
            u.msisdn = s.pendingMsisdn;
            if ("ANONYMOUS".equals(u.role)) u.role = "USER";
            friendJoined(u);
        }
        s.pendingMsisdn = s.pendingCode = null;
        return ok(s.token);
    }

    /** News + push FRIEND_JOINED to everyone whose uploaded phonebook holds the new user's number. */
    private void friendJoined(User joined) {
        for (User u : st.users.values()) {
            if (u.phonebook == null || u.id == joined.id) continue;
            for (Contact c : u.phonebook) {
                if (!normalize(c.msisdn, u).equals(joined.msisdn)) continue;
                st.addNews(u.id, joined.id, "FRIEND_JOINED", "user", joined.id);
                st.push(u.id, "pushNotificationFriendJoin", "FRIEND_JOINED", String.valueOf(joined.id),
                        (blank(c.name) ? joined.msisdn : c.name) + " je novi član.");
                break;
            }
        }
    }

    private Res facebook(Req r) {
        String fbId = r.f("facebookId");
        if (blank(fbId) || blank(r.f("accessToken"))) throw fail(400, "Nedostaje Facebook nalog");
        User found = null;
        for (User u : st.users.values()) if (!u.deactivated && fbId.equals(u.facebookId)) found = u;
        if (found != null && found.id != r.me.id) {
            if (r.me.appToken != null) found.appToken = r.me.appToken;
            r.session.userId = found.id;
        } else {
            r.me.facebookId = fbId;
            if ("ANONYMOUS".equals(r.me.role)) r.me.role = "USER";
        }
        return ok(r.session.token);
    }

    private Res updateName(Req r) {
        if (blank(r.f("name"))) throw fail(400, "Ime je prazno");
        r.me.name = r.f("name").trim();
        return status(200);
    }

    private Res logout(Req r) {
        st.sessions.remove(r.session.token);
        return status(200);
    }

    private Res deactivate(Req r) {
        r.me.deactivated = true;
        r.me.device.put("deactivationNote", r.f("email"));
        st.sessions.values().removeIf(s -> s.userId == r.me.id);
        st.follows.removeIf(f -> f.startsWith(r.me.id + ">") || f.endsWith(">" + r.me.id));
        return status(200);
    }

    /** E-12: the first app run of a (UTC) day earns joker points; 100 points make a joker. */
    private Res appRun(Req r) {
        User u = r.me;
        String day = Store.now().substring(0, 10);
        if (!day.equals(u.lastRunDay) && !"ANONYMOUS".equals(u.role)) {
            u.lastRunDay = day;
            long points = u.currentJokerPoints + JOKER_POINTS_PER_DAY;
            setJokers(u, u.privilegedStartPoints, points % 100, u.jokers + points / 100);
        }
        return status(200);
    }

    void setJokers(User u, long privilegedStartPoints, long currentJokerPoints, long jokers) {
        u.privilegedStartPoints = privilegedStartPoints;
        u.currentJokerPoints = currentJokerPoints;
        u.jokers = jokers;
        st.push(u.id, null, "ENGAGEMENT_ACTION", null, null, "privilegedStartPoints", String.valueOf(privilegedStartPoints),
                "currentJokerPoints", String.valueOf(currentJokerPoints), "jokers", String.valueOf(jokers));
    }

    // ---------------------------------------------------------------- B: profile, settings, stats (E-15..E-18)

    private Res updateProfile(Req r) {
        User u = r.me;
        if (!blank(r.f("name"))) u.name = r.f("name").trim();
        if (r.f("email") != null) u.email = r.f("email");
        if (r.f("website") != null) u.website = r.f("website");
        if (r.f("bio") != null) u.bio = r.f("bio");
        if (!blank(r.f("language"))) u.language = r.f("language");
        if (r.f("publicProfile") != null) u.publicProfile = Boolean.parseBoolean(r.f("publicProfile"));
        if (!blank(r.f("appToken"))) u.appToken = r.f("appToken");
        if (!blank(r.f("hni"))) u.hni = r.f("hni");
        return ok(userView(u, u, false));
    }

    private Res updateSettings(Req r) {
        for (String s : Store.SETTINGS) r.me.settings.put(s, Boolean.parseBoolean(r.f(s)));
        return ok(r.me.settings);
    }

    private Res stats(Req r, String id) {
        User u = user(id, r);
        long posts = 0;
        for (Post p : st.posts.values()) if (p.userId == u.id && !p.deleted) posts++;
        return ok(obj("followersCount", (long) followers(u).size(), "followingCount", (long) following(u).size(),
                "postCount", posts, "privilegedStartPoints", u.privilegedStartPoints,
                "currentJokerPoints", u.currentJokerPoints, "jokers", u.jokers));
    }

    private Res uploadPhoto(Req r, boolean cover) {
        Part photo = r.parts.get("photo");
        if (photo == null || photo.bytes.length == 0) throw fail(400, "Nema slike");
        if (r.me.banned) throw fail(403, "Nalog je blokiran");
        String url = storeMedia(photo);
        if (cover) r.me.coverPhotoUrl = url;
        else r.me.profilePhotoUrl = url;
        return ok(url);
    }

    // ---------------------------------------------------------------- C: social graph (E-19..E-40)

    private List<User> allUsers(Req r) {
        List<User> list = new ArrayList<>();
        for (User u : st.users.values())
            if (!u.deactivated && !"ANONYMOUS".equals(u.role) && !st.blocks.contains(Store.pair(u.id, r.me.id))) list.add(u);
        return list;
    }

    /** Users following u, newest follow first. */
    private List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (String f : st.follows) if (f.endsWith(">" + u.id)) list.add(0, st.users.get(Long.parseLong(f.split(">")[0])));
        return list;
    }

    /** Users u follows, newest follow first. */
    private List<User> following(User u) {
        List<User> list = new ArrayList<>();
        for (String f : st.follows) if (f.startsWith(u.id + ">")) list.add(0, st.users.get(Long.parseLong(f.split(">")[1])));
        return list;
    }

    private List<User> mutual(User u) {
        List<User> list = following(u);
        list.removeIf(o -> !st.follows(o.id, u.id));
        return list;
    }

    private Res search(Req r, List<User> users, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User u : users)
            if (u.name != null && u.name.toLowerCase(Locale.ROOT).contains(q) && found.size() < 50) found.add(u);
        return ok(userViews(found, r.me));
    }

    private Res userPage(Req r, List<User> users) {
        return ok(userViews(pageNo(users, numOr(r.q("page"), 0), 20), r.me));
    }

    private Res relationships(Req r) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String id : r.qs("users")) {
            User u = st.users.get(numOr(id, -1));
            if (u != null && !u.deactivated) map.put(String.valueOf(u.id), relationship(r.me, u));
        }
        return ok(map);
    }

    private User target(Req r, String key) {
        User t = st.users.get(numOr(r.f(key), -1));
        if (t == null || t.deactivated) throw fail(404, "Korisnik ne postoji");
        if (t.id == r.me.id) throw fail(400, "To si ti");
        return t;
    }

    private Res follow(Req r) {
        needUser(r);
        return status(doFollow(r.me, target(r, "userId")));
    }

    /** 200 = now following, 202 = request waiting for approval (private profile). */
    int doFollow(User me, User t) {
        if (st.blocked(me.id, t.id) || t.unfollowable) throw fail(403, "Praćenje nije dozvoljeno");
        if (st.follows(me.id, t.id)) return 200;
        if (!t.publicProfile) {
            if (st.pendingRequest(me.id, t.id) == null) {
                FollowRequest fr = new FollowRequest();
                fr.id = st.id();
                fr.requesterId = me.id;
                fr.targetId = t.id;
                fr.date = Store.now();
                st.followRequests.add(fr);
                st.addNews(t.id, me.id, "FOLLOW_REQUEST", "user", t.id);
                st.push(t.id, "pushNotificationFollow", "FOLLOW_REQUEST", String.valueOf(me.id), name(me) + " želi da te prati");
            }
            return 202;
        }
        st.follows.add(Store.pair(me.id, t.id));
        st.addNews(t.id, me.id, "FOLLOW", "user", t.id);
        st.push(t.id, "pushNotificationFollow", "FOLLOW", String.valueOf(me.id), name(me) + " te sada prati");
        return 200;
    }

    private Res unfollow(Req r) {
        User t = target(r, "userId");
        st.follows.remove(Store.pair(r.me.id, t.id));
        st.followRequests.removeIf(fr -> fr.requesterId == r.me.id && fr.targetId == t.id && fr.status.equals("WAITING_FOR_APPROVAL"));
        return status(200);
    }

    private Res recommended(Req r) {
        List<User> list = allUsers(r);
        list.removeIf(u -> u.id == r.me.id || st.follows(r.me.id, u.id) || st.blocked(r.me.id, u.id));
        list.sort(Comparator.comparingInt((User u) -> -followers(u).size()).thenComparingLong(u -> u.id));
        return userPage(r, list);
    }

    /** A phonebook number as stored msisdns are (digits with the calling code). */
    private String normalize(String msisdn, User owner) {
        String d = Store.digits(msisdn);
        if (d.startsWith("00")) return d.substring(2);
        if (d.startsWith("0")) {
            Map<String, Object> c = st.countryByCode(owner.countryCode);
            return (c == null ? "381" : c.get("callingCode")) + d.substring(1);
        }
        return d;
    }

    private Res phonebookUpload(Req r) {
        needUser(r);
        List<Contact> contacts = GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), new TypeToken<List<Contact>>() {}.getType());
        if (contacts == null) throw fail(400, "Prazan imenik");
        r.me.phonebook = contacts;
        if ("true".equals(r.q("autofollow"))) {
            for (Contact c : contacts) {
                User u = st.userByMsisdn(normalize(c.msisdn, r.me));
                if (u != null && u.id != r.me.id && !st.blocked(u.id, r.me.id) && !u.unfollowable) doFollow(r.me, u);
            }
        }
        return status(200);
    }

    private Res phonebookSuggestions(Req r) {
        if (r.me.phonebook == null) throw fail(404, "Imenik nije poslat");
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (Contact c : r.me.phonebook) {
            User u = st.userByMsisdn(normalize(c.msisdn, r.me));
            if (u == null || u.id == r.me.id || st.blocked(u.id, r.me.id) || !seen.add(u.id)) continue;
            out.add(obj("msisdn", c.msisdn, "name", name(u), "contactId", c.contactId,
                    "user", userView(u, r.me, true), "following", st.follows(r.me.id, u.id),
                    "request_pending", st.pendingRequest(r.me.id, u.id) != null));
        }
        out.sort(Comparator.comparing(m -> ((String) m.get("name")).toLowerCase(Locale.ROOT)));
        return ok(out);
    }

    private Res followRequestCount(Req r) {
        int n = 0;
        for (FollowRequest fr : st.followRequests) if (fr.targetId == r.me.id && fr.status.equals("WAITING_FOR_APPROVAL")) n++;
        return ok(n);
    }

    private Res followRequests(Req r) {
        List<Object> out = new ArrayList<>();
        for (FollowRequest fr : st.followRequests) {
            User u = st.users.get(fr.requesterId);
            if (fr.targetId == r.me.id && !u.deactivated)
                out.add(0, obj("id", fr.id, "follower", userView(u, r.me, true), "status", fr.status));
        }
        return ok(out);
    }

    private Res answerFollowRequest(Req r, boolean approve) {
        FollowRequest fr = st.pendingRequest(numOr(r.f("followUserId"), -1), r.me.id);
        if (fr == null) throw fail(404, "Zahtev ne postoji");
        if (approve) {
            fr.status = "APPROVED";
            st.follows.add(Store.pair(fr.requesterId, r.me.id));
        } else {
            st.followRequests.remove(fr);
        }
        return status(200);
    }

    private Res moderation(Req r, Set<String> set, boolean on) {
        User t = target(r, "userId");
        String key = Store.pair(r.me.id, t.id);
        if (!on) {
            set.remove(key);
        } else {
            set.add(key);
            if (set == st.blocks) {
                st.follows.remove(key);
                st.follows.remove(Store.pair(t.id, r.me.id));
                st.followRequests.removeIf(fr -> fr.requesterId == t.id && fr.targetId == r.me.id
                        || fr.requesterId == r.me.id && fr.targetId == t.id);
            }
        }
        return status(200);
    }

    // ---------------------------------------------------------------- D: posts, ups, news, comments (E-41..E-59)

    private boolean visible(Post p, User viewer) {
        User author = st.users.get(p.userId);
        return !p.deleted && !author.deactivated && !st.blocked(viewer.id, author.id);
    }

    private Res feed(Req r, String kind, User owner) {
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) {
            if (!visible(p, r.me)) continue;
            boolean topic = "TOPIC".equals(p.type);
            boolean muted = st.mutes.contains(Store.pair(r.me.id, p.userId));
            boolean mine = p.userId == r.me.id;
            User author = st.users.get(p.userId);
            boolean take;
            if (kind.equals("topics")) take = topic;
            else if (kind.equals("user")) take = p.userId == owner.id && !topic
                    && (owner.publicProfile || owner.id == r.me.id || st.follows(r.me.id, owner.id));
            else if (kind.equals("timeline")) take = !topic && !muted && (mine || st.follows(r.me.id, p.userId));
            else take = !topic && !muted && (author.publicProfile || mine || st.follows(r.me.id, p.userId));
            if (take) list.add(0, p);
        }
        long since = numOr(r.q("since"), 0);
        if (since > 0) list.removeIf(p -> p.id <= since);
        List<Object> out = new ArrayList<>();
        for (Post p : page(list, p -> p.id, numOr(r.q("after"), 0), 10)) out.add(postView(p, r.me));
        return ok(out);
    }

    private Post visiblePost(Req r, String token) {
        Post p = st.postByToken(token);
        if (p == null || !visible(p, r.me)) throw fail(404, "Objava ne postoji");
        return p;
    }

    private Post postById(String id) {
        Post p = st.posts.get(numOr(id, -1));
        if (p == null || p.deleted) throw fail(404, "Objava ne postoji");
        return p;
    }

    private Res createPost(Req r) {
        needUser(r);
        Part text = r.parts.get("text"), photo = r.parts.get("photo");
        if ((text == null || blank(text.text())) && (photo == null || photo.bytes.length == 0))
            throw fail(400, "Objava je prazna");
        Post p = new Post();
        p.id = st.id();
        p.token = st.token("p");
        p.userId = r.me.id;
        p.date = Store.now();
        p.text = text == null ? null : text.text().trim();
        if (photo != null && photo.bytes.length > 0) p.photoUrl = storeMedia(photo);
        st.posts.put(p.id, p);
        for (User f : followers(r.me))
            st.push(f.id, "pushNotificationPost", "POST", p.token, name(r.me) + " je objavio novu objavu");
        return json(201, postView(p, r.me));
    }

    String createTopic(String text, String photoUrl) {
        User editor = null;
        for (User u : st.users.values()) if ("ADMIN".equals(u.role)) editor = u;
        if (editor == null) {
            editor = st.newUser("ADMIN");
            editor.name = "Eldaren";
        }
        Post p = new Post();
        p.id = st.id();
        p.token = st.token("p");
        p.userId = editor.id;
        p.date = Store.now();
        p.text = text;
        p.photoUrl = photoUrl;
        p.type = "TOPIC";
        st.posts.put(p.id, p);
        return p.token;
    }

    private Res deletePost(Req r, String token) {
        Post p = visiblePost(r, token);
        if (p.userId != r.me.id && !r.me.role.endsWith("ADMIN")) throw fail(403, "Nije tvoja objava");
        p.deleted = true;
        return status(200);
    }

    private Res report(Req r, String what) {
        st.reports.add(r.me.id + " " + what);
        return status(200);
    }

    private Res checkPosts(Req r) {
        return ok(obj("upped", uppedIds(r), "wished", new ArrayList<>()));
    }

    private List<Long> uppedIds(Req r) {
        List<Long> out = new ArrayList<>();
        for (String id : r.qs("posts")) {
            long postId = numOr(id, -1);
            for (Up u : st.ups) if (u.postId == postId && u.userId == r.me.id) out.add(postId);
        }
        return out;
    }

    private Res checkUps(Req r) {
        return ok(uppedIds(r));
    }

    private Res ups(Req r) {
        Post p = postById(r.q("post"));
        List<Up> list = new ArrayList<>();
        for (Up u : st.ups) if (u.postId == p.id && !st.users.get(u.userId).deactivated) list.add(0, u);
        List<Object> out = new ArrayList<>();
        for (Up u : page(list, u -> u.id, numOr(r.q("after"), 0), 20))
            out.add(obj("id", u.id, "author", userView(st.users.get(u.userId), r.me, true), "date", u.date));
        return ok(out);
    }

    private Res up(Req r) {
        needUser(r);
        Post p = postById(r.f("post"));
        if (st.blocked(r.me.id, p.userId)) throw fail(403, "Nije dozvoljeno");
        Up up = null;
        for (Up u : st.ups) if (u.postId == p.id && u.userId == r.me.id) up = u;
        if (up == null) {
            up = new Up();
            up.id = st.id();
            up.postId = p.id;
            up.userId = r.me.id;
            up.date = Store.now();
            st.ups.add(up);
            if (p.userId != r.me.id) {
                st.addNews(p.userId, r.me.id, "UP", "post", p.id);
                st.push(p.userId, "pushNotificationUp", "UP", p.token, name(r.me) + " je podržao tvoju objavu");
            }
        }
        return ok(obj("id", up.id, "author", userView(r.me, r.me, false), "date", up.date));
    }

    private Res unUp(Req r) {
        Post p = postById(r.q("post"));
        if (!st.ups.removeIf(u -> u.postId == p.id && u.userId == r.me.id)) throw fail(404, "Objava nije podržana");
        return status(200);
    }

    private Res news(Req r) {
        List<Object> out = new ArrayList<>();
        for (News n : st.news) {
            User who = st.users.get(n.whoId);
            if (n.recipientId != r.me.id || who.deactivated || st.blocked(r.me.id, who.id)) continue;
            Object what = newsSubject(n);
            if (what != null) out.add(0, obj("id", n.id, "who", userView(who, r.me, false), "action", n.action, "what", what, "when", n.when));
        }
        return ok(out);
    }

    private Object newsSubject(News n) {
        if (n.whatKind.equals("post")) {
            Post p = st.posts.get(n.whatId);
            return p.deleted ? null : obj("id", p.id, "token", p.token, "user", userView(st.users.get(p.userId), null, false),
                    "photoUrl", p.photoUrl, "type", p.type);
        }
        if (n.whatKind.equals("event")) {
            Event e = st.events.get(n.whatId);
            return obj("id", e.id, "token", e.token, "host", e.host, "guest", e.guest, "type", e.type,
                    "name", e.host.get("name") + " - " + e.guest.get("name"));
        }
        User u = st.users.get(n.whatId);
        return obj("id", u.id, "name", u.name, "photoUrl", u.profilePhotoUrl, "publicProfile", u.publicProfile,
                "user", userView(u, null, false));
    }

    private Res clearNews(Req r) {
        st.news.removeIf(n -> n.recipientId == r.me.id);
        return status(200);
    }

    private Res comments(Req r, String postId) {
        Post p = postById(postId);
        List<Comment> list = new ArrayList<>();
        for (Comment c : st.comments.values())
            if (c.postId == p.id && !st.users.get(c.userId).deactivated && !st.blocked(r.me.id, c.userId)) list.add(0, c);
        List<Comment> pageList = page(list, c -> c.id, numOr(r.q("after"), 0), 20);
        Collections.reverse(pageList); // each page oldest first (api.md 1.6)
        List<Object> out = new ArrayList<>();
        for (Comment c : pageList) out.add(commentView(c, r.me));
        return ok(out);
    }

    private Map<String, Object> commentView(Comment c, User viewer) {
        return obj("id", c.id, "date", c.date, "author", userView(st.users.get(c.userId), viewer, false), "text", c.text);
    }

    private static final Pattern MENTION = Pattern.compile("\\[user id=\"(\\d+)\"\\]");

    private Res comment(Req r) {
        if (blank(r.f("text"))) throw fail(400, "Komentar je prazan");
        needUser(r);
        Post p = postById(r.f("post"));
        if (st.blocked(r.me.id, p.userId)) throw fail(403, "Nije dozvoljeno");
        Comment c = new Comment();
        c.id = st.id();
        c.postId = p.id;
        c.userId = r.me.id;
        c.text = r.f("text").trim();
        c.date = Store.now();
        Set<Long> told = new HashSet<>(Collections.singleton(r.me.id));
        if (told.add(p.userId)) {
            st.addNews(p.userId, r.me.id, "COMMENT", "post", p.id);
            st.push(p.userId, "pushNotificationComment", "COMMENT", p.token, name(r.me) + " je komentarisao tvoju objavu");
        }
        Matcher m = MENTION.matcher(c.text);
        while (m.find()) {
            long id = Long.parseLong(m.group(1));
            if (st.users.containsKey(id) && told.add(id))
                st.push(id, "pushNotificationMention", "MENTION", p.token, name(r.me) + " te je pomenuo u komentaru");
        }
        for (Comment other : st.comments.values())
            if (other.postId == p.id && told.add(other.userId))
                st.push(other.userId, "pushNotificationCommentReply", "COMMENT", p.token, name(r.me) + " je takođe komentarisao objavu");
        st.comments.put(c.id, c);
        return ok(commentView(c, r.me));
    }

    private Res deleteComment(Req r, String id) {
        Comment c = st.comments.get(numOr(id, -1));
        if (c == null) throw fail(404, "Komentar ne postoji");
        if (c.userId != r.me.id && st.posts.get(c.postId).userId != r.me.id && !r.me.role.endsWith("ADMIN"))
            throw fail(403, "Nije dozvoljeno");
        st.comments.remove(c.id);
        return status(200);
    }

    private Res reportComment(Req r, String id) {
        if (!st.comments.containsKey(numOr(id, -1))) throw fail(404, "Komentar ne postoji");
        return report(r, "comment " + id);
    }

    // ---------------------------------------------------------------- E: play (E-60..E-71)

    private Event event(String id) {
        Event e = st.events.get(numOr(id, -1));
        if (e == null) throw fail(404, "Događaj ne postoji");
        return e;
    }

    private Event eventOfToken(String token) {
        Event e = token == null ? null : st.eventByToken(token);
        if (e == null) throw fail(404, "Događaj ne postoji");
        return e;
    }

    private static Map<String, Object> side(long id, String name) {
        String shortName = name.replaceAll("[^\\p{L}]", "").toUpperCase(Locale.ROOT);
        return obj("id", id, "name", name, "shortName", shortName.substring(0, Math.min(3, shortName.length())));
    }

    long createEvent(String host, String guest, String stadium, long startMillis, String type) {
        Event e = new Event();
        e.id = st.id();
        e.token = st.token("e");
        e.host = side(st.id(), host);
        e.guest = side(st.id(), guest);
        e.stadium = stadium == null ? null : obj("id", st.id(), "name", stadium, "photoCopyright", "");
        e.startMillis = startMillis;
        e.startDate = Store.date(startMillis);
        e.type = type == null ? "DEFAULT" : type;
        e.time = "";
        st.events.put(e.id, e);
        return e.id;
    }

    void startEvent(long eventId) {
        Event e = st.events.get(eventId);
        e.started = true;
        for (User u : st.users.values())
            if (!"ANONYMOUS".equals(u.role))
                st.push(u.id, "pushNotificationEventStart", "EVENT_START", String.valueOf(e.id),
                        "Počinje: " + e.host.get("name") + " - " + e.guest.get("name"));
    }

    long publishQuestion(long eventId, String text, int timeoutSeconds, String[] answers, int[] points) {
        Event e = st.events.get(eventId);
        Question q = new Question();
        q.id = st.id();
        q.eventId = eventId;
        q.text = text;
        q.timeout = timeoutSeconds;
        long now = System.currentTimeMillis();
        q.publishDate = Store.date(now);
        q.endMillis = now + timeoutSeconds * 1000L;
        q.endDate = Store.date(q.endMillis);
        for (int i = 0; i < answers.length; i++) {
            Answer a = new Answer();
            a.id = st.id();
            a.text = answers[i];
            a.points = points[i];
            q.answers.add(a);
        }
        st.questions.put(q.id, q);
        e.numberOfQuestions++;
        socket.emit(e.token, "NEW_QUESTION", questionView(q));
        return q.id;
    }

    void resolveQuestion(long questionId, int answerIndex) {
        Question q = st.questions.get(questionId);
        Event e = st.events.get(q.eventId);
        Answer correct = q.answers.get(answerIndex);
        long now = System.currentTimeMillis();
        if (q.endMillis > now) {
            q.endMillis = now;
            q.endDate = Store.date(now);
        }
        if (q.correctAnswerId == 0) e.numberOfQuestionsAnswered++;
        q.correctAnswerId = correct.id;
        for (UserAnswer ua : st.answers)
            if (ua.questionId == q.id)
                ua.credited = ua.joker || ua.answerId == correct.id
                        ? Math.round(correct.points * st.users.get(ua.userId).privilegedCoefficient) : 0;
        socket.emit(e.token, "CORRECT_ANSWER", obj("question", q.id, "answer", correct.id));
    }

    void setScore(long eventId, int hostScore, int guestScore, String scoreDetails) {
        Event e = st.events.get(eventId);
        e.hostScore = hostScore;
        e.guestScore = guestScore;
        e.scoreDetails = scoreDetails;
        socket.emit(e.token, "EVENT_SCORE_UPDATE", obj("hostScore", String.valueOf(hostScore),
                "guestScore", String.valueOf(guestScore), "scoreDetails", scoreDetails));
    }

    String addBroadcast(long eventId, String text, long minute, String actionName, String actionPhotoUrl) {
        Broadcast b = new Broadcast();
        b.id = st.id();
        b.eventId = eventId;
        b.text = text;
        b.time = minute;
        b.actionName = actionName;
        b.actionPhotoUrl = actionPhotoUrl;
        st.broadcasts.add(b);
        if (minute > 0) st.events.get(eventId).time = String.valueOf(minute);
        socket.emit(st.events.get(eventId).token, "BROADCAST_COMMENT", broadcastView(b));
        return String.valueOf(b.id);
    }

    private Map<String, Object> broadcastView(Broadcast b) {
        return obj("id", String.valueOf(b.id), "text", b.text, "time", b.time,
                "action", b.actionName == null ? null : obj("id", b.id, "name", b.actionName, "photoUrl", b.actionPhotoUrl));
    }

    void finishEvent(long eventId) {
        Event e = st.events.get(eventId);
        e.finished = true;
        socket.emit(e.token, "EVENT_FINISHED", obj("id", e.id));
        for (Map<String, Object> entry : ranking(Collections.singleton(eventId))) {
            if ((Integer) entry.get("position") != 1 || (Long) entry.get("points") <= 0) break;
            long winner = (Long) entry.get("userId");
            st.addNews(winner, winner, "EVENT_WINNER", "event", e.id);
            st.push(winner, null, "EVENT_WINNER", String.valueOf(e.id),
                    "Pobedio si u kvizu " + e.host.get("name") + " - " + e.guest.get("name") + "!");
        }
    }

    long createCompetition(String name, String type, boolean active, long[] eventIds) {
        Competition c = new Competition();
        c.id = st.id();
        c.name = name;
        c.type = type;
        c.active = active;
        long first = Long.MAX_VALUE, last = 0;
        for (long id : eventIds) {
            c.eventIds.add(id);
            first = Math.min(first, st.events.get(id).startMillis);
            last = Math.max(last, st.events.get(id).startMillis);
        }
        if (eventIds.length > 0) {
            c.startDate = Store.date(first);
            c.endDate = Store.date(last);
        }
        st.competitions.put(c.id, c);
        return c.id;
    }

    private Res latestEvents(Req r) {
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        List<Event> list = new ArrayList<>();
        for (Event e : st.events.values()) if (!e.finished || e.startMillis > dayAgo) list.add(e);
        list.sort(Comparator.comparingLong(e -> e.startMillis));
        List<Object> out = new ArrayList<>();
        for (Event e : list) out.add(eventView(e));
        return ok(out);
    }

    private Res questionTimeline(Req r) {
        Event e = event(r.q("event"));
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<>();
        for (Question q : st.questions.values()) {
            if (q.eventId != e.id) continue;
            UserAnswer ua = st.answer(r.me.id, q.id);
            Answer correct = q.correctAnswerId == 0 ? null : st.option(q, q.correctAnswerId);
            Answer mine = ua == null ? null : ua.joker ? correct : st.option(q, ua.answerId);
            String state;
            if (ua == null) state = now < q.endMillis && correct == null ? "NEW" : "MISSED";
            else if (correct == null) state = "ANSWERED";
            else state = ua.joker || ua.answerId == correct.id ? "CORRECT_ANSWER" : "WRONG_ANSWER";
            out.add(0, obj("question", questionView(q), "state", state, "correctAnswer", answerView(correct),
                    "userAnswer", answerView(mine), "joker", ua != null && ua.joker));
        }
        return ok(out);
    }

    private Res answer(Req r) {
        Question q = st.questions.get(numOr(r.f("question"), -1));
        if (q == null) throw fail(404, "Pitanje ne postoji");
        if (r.me.banned) throw fail(403, "Nalog je blokiran");
        if (q.correctAnswerId != 0 || System.currentTimeMillis() >= q.endMillis) throw fail(410, "Pitanje je zatvoreno");
        boolean joker = "true".equals(r.f("joker"));
        UserAnswer ua = st.answer(r.me.id, q.id);
        if (ua != null && ua.joker) throw fail(409, "Džoker je već iskorišćen");
        if (joker) {
            if (!st.events.get(q.eventId).jokerAvailable || r.me.jokers <= 0) throw fail(400, "Nema džokera");
            r.me.jokers--;
        } else if (st.option(q, numOr(r.f("answer"), -1)) == null) {
            throw fail(400, "Nepoznat odgovor");
        }
        if (ua == null) {
            ua = new UserAnswer();
            ua.userId = r.me.id;
            ua.questionId = q.id;
            st.answers.add(ua);
        }
        ua.joker = joker;
        ua.answerId = joker ? 0 : numOr(r.f("answer"), -1);
        return status(200);
    }

    private Res broadcasts(Req r) {
        Event e = event(r.q("event"));
        List<Broadcast> list = new ArrayList<>();
        for (Broadcast b : st.broadcasts) if (b.eventId == e.id) list.add(0, b);
        List<Object> out = new ArrayList<>();
        for (Broadcast b : page(list, b -> b.id, numOr(r.q("after"), 0), 20)) out.add(broadcastView(b));
        return ok(out);
    }

    /** Ranked entries (user, userId, points, position) over the events (null = all), best first. */
    private List<Map<String, Object>> ranking(Collection<Long> eventIds) {
        Map<Long, Long> points = new HashMap<>();
        for (UserAnswer ua : st.answers) {
            long eventId = st.questions.get(ua.questionId).eventId;
            User u = st.users.get(ua.userId);
            if ((eventIds == null || eventIds.contains(eventId)) && !u.deactivated) points.merge(ua.userId, ua.credited, Long::sum);
        }
        List<Long> users = new ArrayList<>(points.keySet());
        users.sort(Comparator.comparingLong((Long id) -> -points.get(id)).thenComparingLong(id -> id));
        List<Map<String, Object>> out = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < users.size(); i++) {
            long id = users.get(i);
            if (i == 0 || !points.get(id).equals(points.get(users.get(i - 1)))) position = i + 1;
            out.add(obj("userId", id, "points", points.get(id), "position", position));
        }
        return out;
    }

    private Map<String, Object> rankingView(Map<String, Object> entry, User viewer) {
        return obj("user", userView(st.users.get((Long) entry.get("userId")), viewer, false),
                "points", entry.get("points"), "position", entry.get("position"));
    }

    private Res rankings(Req r) {
        String[] p = r.path.split("/");
        Collection<Long> eventIds = null;
        if (p[1].equals("events")) eventIds = Collections.singleton(event(p[2]).id);
        if (p[1].equals("competitions")) {
            Competition c = st.competitions.get(num(p[2], "id"));
            if (c == null) throw fail(404, "Takmičenje ne postoji");
            eventIds = c.eventIds;
        }
        List<Map<String, Object>> all = ranking(eventIds);
        String last = p[p.length - 1];
        if (last.equals("count")) return ok(all.size());
        if (last.equals("following")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : all)
                if (st.follows(r.me.id, (Long) e.get("userId")) && out.size() < 20) out.add(rankingView(e, r.me));
            return ok(out);
        }
        if (r.q("user") != null) {
            User u = user(r.q("user"), r);
            for (Map<String, Object> e : all) if (e.get("userId").equals(u.id)) return ok(rankingView(e, r.me));
            return ok(obj("user", userView(u, r.me, false), "points", 0L, "position", 0));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : pageNo(all, numOr(r.q("page"), 0), 10)) out.add(rankingView(e, r.me));
        return ok(out);
    }

    private Res activeCompetitions() {
        List<Object> out = new ArrayList<>();
        for (Competition c : st.competitions.values()) if (c.active) out.add(competitionView(c));
        return ok(out);
    }

    private Res archive(Req r) {
        User u = user(r.q("user"), r);
        List<Object[]> rows = new ArrayList<>(); // {startMillis, json}
        for (Event e : st.events.values()) {
            if (!e.finished) continue;
            for (Map<String, Object> entry : ranking(Collections.singleton(e.id)))
                if (entry.get("userId").equals(u.id))
                    rows.add(new Object[]{e.startMillis, obj("id", "e" + e.id, "event", eventView(e),
                            "points", ((Long) entry.get("points")).intValue(), "position", ((Integer) entry.get("position")).longValue())});
        }
        for (Competition c : st.competitions.values()) {
            if (c.active) continue;
            long start = 0;
            for (long id : c.eventIds) start = Math.max(start, st.events.get(id).startMillis);
            for (Map<String, Object> entry : ranking(c.eventIds))
                if (entry.get("userId").equals(u.id))
                    rows.add(new Object[]{start, obj("id", "c" + c.id, "competition", competitionView(c),
                            "points", ((Long) entry.get("points")).intValue(), "position", ((Integer) entry.get("position")).longValue())});
        }
        rows.sort(Comparator.comparingLong(row -> -(Long) row[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] row : pageNo(rows, numOr(r.q("page"), 0), 20)) out.add(row[1]);
        return ok(out);
    }

    // ---------------------------------------------------------------- F: match chat (E-72..E-81)

    private Res chatPage(Req r, String key, boolean room) {
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage m : st.chat)
            if (!m.deleted && key.equals(room ? m.roomToken : m.roomToken == null ? m.eventToken : null)
                    && !st.blocked(r.me.id, m.userId)) list.add(0, m);
        List<Object> out = new ArrayList<>();
        for (ChatMessage m : page(list, m -> m.id, numOr(r.q("after"), 0), 20)) out.add(chatView(m));
        return ok(out);
    }

    private Res publicChat(Req r) {
        return chatPage(r, eventOfToken(r.q("event")).token, false);
    }

    private Res privateChat(Req r) {
        return chatPage(r, myRoom(r, r.q("room")).token, true);
    }

    private Room myRoom(Req r, String token) {
        Room room = token == null ? null : st.rooms.get(token);
        if (room == null) throw fail(404, "Soba ne postoji");
        if (!room.participants.contains(r.me.id)) throw fail(403, "Nisi u ovoj sobi");
        return room;
    }

    private ChatMessage chatMessage(Req r, String type, String eventToken, String roomToken) {
        needUser(r);
        if (r.me.chatBanned) throw fail(403, "Zabranjeno ti je ćaskanje");
        if (blank(r.f("text"))) throw fail(400, "Poruka je prazna");
        ChatMessage m = new ChatMessage();
        m.id = st.id();
        m.userId = r.me.id;
        m.eventToken = eventToken;
        m.roomToken = roomToken;
        m.text = r.f("text").trim();
        m.date = Store.now();
        m.type = type;
        st.chat.add(m);
        return m;
    }

    private Res sendPublicChat(Req r) {
        Event e = eventOfToken(r.f("event"));
        ChatMessage m = chatMessage(r, "PUBLIC", e.token, null);
        socket.emit(e.token, "MESSAGE", chatView(m));
        return ok(chatView(m));
    }

    private Res sendPrivateChat(Req r) {
        Room room = myRoom(r, r.f("room"));
        ChatMessage m = chatMessage(r, "PRIVATE", st.events.get(room.eventId).token, room.token);
        socket.emit(room.token, "MESSAGE", chatView(m));
        return ok(chatView(m));
    }

    void deletePublicChatMessage(long id) {
        for (ChatMessage m : st.chat) {
            if (m.id != id || m.roomToken != null) continue;
            m.deleted = true;
            socket.emit(m.eventToken, "DELETE_PUBLIC_CHAT_MESSAGE", chatView(m));
        }
    }

    private Room createdRoom(User u, Event e) {
        for (Room room : st.rooms.values()) if (room.eventId == e.id && room.creatorId == u.id) return room;
        return null;
    }

    private Res checkCreator(Req r) {
        Event e = eventOfToken(r.q("eventToken"));
        return ok(String.valueOf(!"ANONYMOUS".equals(r.me.role) && createdRoom(r.me, e) == null));
    }

    private Res rooms(Req r) {
        Event e = eventOfToken(r.q("event"));
        List<Object> out = new ArrayList<>();
        for (Room room : st.rooms.values())
            if (room.eventId == e.id && room.participants.contains(r.me.id)) out.add(roomView(room));
        return ok(out);
    }

    private Res createRoom(Req r) {
        needUser(r);
        if (r.me.chatBanned) throw fail(403, "Zabranjeno ti je ćaskanje");
        Event e = eventOfToken(r.f("event"));
        Room room = createdRoom(r.me, e); // a re-sent POST (client retry) gets the same room
        if (room == null) {
            room = new Room();
            room.id = st.id();
            room.token = st.token("r");
            room.eventId = e.id;
            room.creatorId = r.me.id;
            room.name = blank(r.f("name")) ? null : r.f("name").trim();
            room.dateCreated = Store.now();
            room.participants.add(r.me.id);
            st.rooms.put(room.token, room);
        }
        return ok(roomView(room));
    }

    private Res addParticipants(Req r, String token) {
        Room room = myRoom(r, token);
        Event e = st.events.get(room.eventId);
        List<User> invited = new ArrayList<>();
        for (String id : r.qs("user")) {
            User u = st.users.get(numOr(id, -1));
            if (u == null || u.deactivated) throw fail(404, "Korisnik ne postoji");
            if (st.blocked(r.me.id, u.id)) throw fail(403, "Nije dozvoljeno");
            if (!room.participants.contains(u.id)) invited.add(u);
        }
        if (room.participants.size() + invited.size() > MAX_ROOM_PARTICIPANTS) throw fail(401, "Soba je puna");
        for (User u : invited) {
            room.participants.add(u.id);
            st.push(u.id, null, "CHAT_ROOM_JOINED", String.valueOf(e.id), name(r.me) + " te je pozvao u privatnu sobu ("
                    + e.host.get("name") + " - " + e.guest.get("name") + ")");
        }
        return status(200);
    }

    private Res participants(Req r, String token) {
        Room room = myRoom(r, token);
        List<User> list = new ArrayList<>();
        for (long id : room.participants) list.add(st.users.get(id));
        return ok(userViews(list, r.me));
    }

    private Res leaveRoom(Req r, String token) {
        Room room = myRoom(r, token);
        room.participants.remove(r.me.id);
        if (room.participants.isEmpty()) st.rooms.remove(room.token);
        socket.emit(room.token, "CHAT_ROOM_LEFT", obj("roomToken", room.token, "user", userView(r.me, null, false)));
        return status(200);
    }

    // ---------------------------------------------------------------- G: direct messages (E-82..E-85)

    private Conversation conversationWith(long a, long b) {
        for (Conversation c : st.conversations.values())
            if (c.creatorId == a && c.otherId == b || c.creatorId == b && c.otherId == a) return c;
        return null;
    }

    private Conversation myConversation(Req r, String token) {
        Conversation c = st.conversations.get(token);
        if (c == null || c.creatorId != r.me.id && c.otherId != r.me.id) throw fail(404, "Razgovor ne postoji");
        return c;
    }

    private Res directMessages(Req r) {
        Conversation c;
        if (r.q("conversation") != null) c = myConversation(r, r.q("conversation"));
        else c = conversationWith(r.me.id, numOr(r.q("participant"), -1));
        List<DirectMessage> list = new ArrayList<>();
        if (c != null) for (DirectMessage m : st.directMessages) if (m.conversationToken.equals(c.token)) list.add(0, m);
        List<Object> out = new ArrayList<>();
        for (DirectMessage m : page(list, m -> m.id, numOr(r.q("after"), 0), 20)) out.add(dmView(m));
        return ok(out);
    }

    private Res sendDirectMessage(Req r) {
        needUser(r);
        if (blank(r.f("text"))) throw fail(400, "Poruka je prazna");
        Conversation c;
        if (r.f("conversation") != null) {
            c = myConversation(r, r.f("conversation"));
        } else {
            User other = target(r, "participant");
            c = conversationWith(r.me.id, other.id);
            if (c == null) {
                c = new Conversation();
                c.id = st.id();
                c.token = st.token("c");
                c.creatorId = r.me.id;
                c.otherId = other.id;
                st.conversations.put(c.token, c);
            }
        }
        long otherId = c.creatorId == r.me.id ? c.otherId : c.creatorId;
        if (st.blocked(r.me.id, otherId) || !st.follows(r.me.id, otherId) || !st.follows(otherId, r.me.id))
            throw fail(403, "Poruke su moguće samo između korisnika koji se međusobno prate");
        DirectMessage m = new DirectMessage();
        m.id = st.id();
        m.userId = r.me.id;
        m.conversationToken = c.token;
        m.text = r.f("text").trim();
        m.date = Store.now();
        st.directMessages.add(m);
        c.hiddenFor.clear();
        st.push(otherId, null, "DIRECT_MESSAGE", c.token, name(r.me) + ": " + m.text);
        return ok(dmView(m));
    }

    /** Hook: another user's message, by the same rules as E-83 by participant. */
    String sendDirectMessage(long fromId, long toId, String text) {
        Req r = new Req();
        r.me = st.users.get(fromId);
        r.form.put("participant", List.of(String.valueOf(toId)));
        r.form.put("text", List.of(text));
        sendDirectMessage(r);
        return conversationWith(fromId, toId).token;
    }

    private Res conversations(Req r) {
        List<Object[]> rows = new ArrayList<>(); // {last message id, json}
        for (Conversation c : st.conversations.values()) {
            if (c.creatorId != r.me.id && c.otherId != r.me.id || c.hiddenFor.contains(r.me.id)) continue;
            DirectMessage last = null;
            for (DirectMessage m : st.directMessages) if (m.conversationToken.equals(c.token)) last = m;
            if (last == null) continue;
            User other = st.users.get(c.creatorId == r.me.id ? c.otherId : c.creatorId);
            rows.add(new Object[]{last.id, obj("id", c.id, "token", c.token,
                    "creator", userView(st.users.get(c.creatorId), null, false),
                    "participants", Arrays.asList(userView(other, r.me, false), userView(r.me, r.me, false)),
                    "lastMessage", dmView(last))});
        }
        rows.sort(Comparator.comparingLong(row -> -(Long) row[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] row : rows) out.add(row[1]);
        return ok(out);
    }

    private Res hideConversation(Req r, String token) {
        myConversation(r, token).hiddenFor.add(r.me.id);
        return status(200);
    }

    // ---------------------------------------------------------------- H: misc (E-86)

    private Res feedback(Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", String.valueOf(r.me.id));
        for (String k : new String[]{"email", "subject", "text"}) if (r.f(k) != null) f.put(k, r.f(k));
        st.feedback.add(f);
        return status(200);
    }
}
