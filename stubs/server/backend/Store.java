// Stand-in for the app's game/social backend (no real server can be had): the in-memory store of
// the test server. Every answer of Routes is computed from these collections. All access happens
// while holding the store's monitor (Routes and the BackendServer hooks synchronize on it).
package backend;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.*;

public class Store {

    /** One date format for every date string the server sends (UTC, ISO-8601 with millis). */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    static final String[] SETTINGS = {"pushNotificationUp", "pushNotificationComment",
            "pushNotificationCommentReply", "pushNotificationMention", "pushNotificationFollow",
            "pushNotificationFriendJoin", "pushNotificationPost", "autoFollow", "pushNotificationEventStart"};

    static class User {
        long id;
        String name, email = "", bio = "", website = "", role = "ANONYMOUS", msisdn, facebookId;
        String profilePhotoUrl, coverPhotoUrl, language = "sr", hni, appToken, udid, countryCode, joinDate;
        boolean publicProfile = true, vip, promoted, unfollowable, banned, chatBanned, deactivated;
        double privilegedCoefficient = 1;
        long privilegedStartPoints, currentJokerPoints, jokers;
        String lastRunDay;
        Map<String, Boolean> settings = new LinkedHashMap<>();
        Map<String, String> device = new LinkedHashMap<>();
        List<Contact> phonebook;
    }

    static class Contact {
        String msisdn, name;
        long contactId;
    }

    static class Session {
        String token;
        long userId;
        String pendingMsisdn, pendingCode, requestId;
    }

    static class FollowRequest {
        long id, requesterId, targetId;
        String status = "WAITING_FOR_APPROVAL", date;
    }

    static class Post {
        long id, userId;
        String token, date, text, photoUrl, type, copyright;
        Long categoryId;
        boolean deleted;
    }

    static class Up {
        long id, postId, userId;
        String date;
    }

    static class Comment {
        long id, postId, userId;
        String text, date;
    }

    static class News {
        long id, recipientId, whoId, whatId;
        String action, whatKind, when;
    }

    static class Media {
        String contentType;
        byte[] bytes;
    }

    static class Event {
        long id;
        String token, startDate, type = "DEFAULT", time, additionalScore, scoreDetails, prizeUrl, prizeDescription;
        Map<String, Object> host, guest, stadium;
        int hostScore, guestScore, numberOfQuestions, numberOfQuestionsAnswered;
        boolean started, finished, publicChatAvailable = true, jokerAvailable = true;
        long startMillis;
    }

    static class Question {
        long id, eventId, endMillis, correctAnswerId;
        String text, publishDate, endDate;
        int timeout;
        List<Answer> answers = new ArrayList<>();
    }

    static class Answer {
        long id;
        String text;
        int points;
    }

    static class UserAnswer {
        long userId, questionId, answerId, credited;
        boolean joker;
    }

    static class Broadcast {
        long id, eventId, time;
        String text, actionName, actionPhotoUrl;
    }

    static class Competition {
        long id;
        String name, description, type, startDate, endDate, photoUrl, termsUrl;
        boolean active = true;
        List<Long> eventIds = new ArrayList<>();
    }

    static class ChatMessage {
        long id, userId;
        String roomToken, eventToken, text, date, type;
        boolean deleted;
    }

    static class Room {
        long id, eventId, creatorId;
        String token, name, dateCreated;
        LinkedHashSet<Long> participants = new LinkedHashSet<>();
    }

    static class Conversation {
        long id, creatorId, otherId;
        String token;
        Set<Long> hiddenFor = new HashSet<>();
    }

    static class DirectMessage {
        long id, userId;
        String conversationToken, text, date;
    }

    /** A push the server would have sent through GCM: the data keys of api.md section 5. */
    public static class Push {
        public final long userId;
        public final String appToken;
        public final Map<String, String> data;

        Push(long userId, String appToken, Map<String, String> data) {
            this.userId = userId;
            this.appToken = appToken;
            this.data = data;
        }

        public String toString() {
            return "Push{user=" + userId + ", " + data + "}";
        }
    }

    long nextId = 1;
    double version = 1.71;
    String defaultCountry = "RS";
    /** Socket server URLs GET servers lists before the stand-in's own socket. */
    final List<String> socketServers = new ArrayList<>();
    final List<Map<String, Object>> countries = new ArrayList<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> activationCodes = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>(), blocks = new HashSet<>(), mutes = new HashSet<>();
    final List<FollowRequest> followRequests = new ArrayList<>();
    final Map<Long, Post> posts = new TreeMap<>();
    final List<Up> ups = new ArrayList<>();
    final Map<Long, Comment> comments = new TreeMap<>();
    final List<String> reports = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final Map<Long, Media> media = new HashMap<>();
    final Map<Long, Event> events = new TreeMap<>();
    final Map<Long, Question> questions = new TreeMap<>();
    final List<UserAnswer> answers = new ArrayList<>();
    final List<Broadcast> broadcasts = new ArrayList<>();
    final Map<Long, Competition> competitions = new TreeMap<>();
    final List<ChatMessage> chat = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<DirectMessage> directMessages = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Push> pushOutbox = new ArrayList<>();

    Store() {
        country("RS", "Srbija", "381", "sr");
        country("BA", "Bosna i Hercegovina", "387", "bs");
        country("ME", "Crna Gora", "382", "sr");
        country("HR", "Hrvatska", "385", "hr");
        country("MK", "Severna Makedonija", "389", "mk");
        country("SI", "Slovenija", "386", "sl");
        country("AT", "Austrija", "43", "de");
        country("DE", "Nemačka", "49", "de");
        country("CH", "Švajcarska", "41", "de");
        country("HU", "Mađarska", "36", "hu");
        country("SE", "Švedska", "46", "sv");
        country("US", "Sjedinjene Američke Države", "1", "en");
        final Collator collator = Collator.getInstance(new Locale("hr"));
        countries.sort((a, b) -> collator.compare((String) a.get("name"), (String) b.get("name")));
    }

    private void country(String id, String name, String callingCode, String language) {
        countries.add(Routes.obj("id", id, "name", name, "callingCode", callingCode, "regionCode", id, "languageCode", language));
    }

    Map<String, Object> countryById(String id) {
        for (Map<String, Object> c : countries) if (c.get("id").equals(id)) return c;
        return null;
    }

    Map<String, Object> countryByCode(String callingCode) {
        String digits = callingCode == null ? "" : callingCode.replaceAll("\\D", "");
        for (Map<String, Object> c : countries) if (c.get("callingCode").equals(digits)) return c;
        return null;
    }

    long id() {
        return nextId++;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    /** A URL-safe unique token (used for sessions, posts, events, rooms, conversations). */
    String token(String prefix) {
        return prefix + id() + Long.toString(Math.abs(new Random().nextLong()), 36);
    }

    static String digits(String msisdn) {
        return msisdn == null ? "" : msisdn.replaceAll("\\D", "");
    }

    /** The activation code the server would send by SMS: derived from the number only. */
    static String activationCode(String msisdn) {
        long h = 17;
        for (char c : digits(msisdn).toCharArray()) h = (h * 31 + c) % 1000003;
        return String.format("%04d", h % 10000);
    }

    User newUser(String role) {
        User u = new User();
        u.id = id();
        u.role = role;
        u.joinDate = now();
        for (String s : SETTINGS) u.settings.put(s, true);
        users.put(u.id, u);
        return u;
    }

    Session newSession(long userId) {
        Session s = new Session();
        s.token = token("s");
        s.userId = userId;
        sessions.put(s.token, s);
        return s;
    }

    User userByMsisdn(String msisdn) {
        String d = digits(msisdn);
        for (User u : users.values()) if (!u.deactivated && u.msisdn != null && u.msisdn.equals(d)) return u;
        return null;
    }

    static String pair(long a, long b) {
        return a + ">" + b;
    }

    boolean follows(long a, long b) {
        return follows.contains(pair(a, b));
    }

    boolean blocked(long a, long b) {
        return blocks.contains(pair(a, b)) || blocks.contains(pair(b, a));
    }

    FollowRequest pendingRequest(long requester, long target) {
        for (FollowRequest r : followRequests)
            if (r.requesterId == requester && r.targetId == target && r.status.equals("WAITING_FOR_APPROVAL")) return r;
        return null;
    }

    Event eventByToken(String token) {
        for (Event e : events.values()) if (e.token.equals(token)) return e;
        return null;
    }

    Post postByToken(String token) {
        for (Post p : posts.values()) if (!p.deleted && p.token.equals(token)) return p;
        return null;
    }

    UserAnswer answer(long userId, long questionId) {
        for (UserAnswer a : answers) if (a.userId == userId && a.questionId == questionId) return a;
        return null;
    }

    Answer option(Question q, long answerId) {
        for (Answer a : q.answers) if (a.id == answerId) return a;
        return null;
    }

    void addNews(long recipientId, long whoId, String action, String whatKind, long whatId) {
        News n = new News();
        n.id = id();
        n.recipientId = recipientId;
        n.whoId = whoId;
        n.action = action;
        n.whatKind = whatKind;
        n.whatId = whatId;
        n.when = now();
        news.add(n);
    }

    /** Records a push for the user unless the setting that governs it (null = always) is off. */
    void push(long userId, String setting, String action, String target, String message, String... extras) {
        User u = users.get(userId);
        if (u == null || u.deactivated || (setting != null && !u.settings.get(setting))) return;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("action", action);
        if (target != null) data.put("target", target);
        if (message != null) data.put("message", message);
        for (int i = 0; i + 1 < extras.length; i += 2) data.put(extras[i], extras[i + 1]);
        pushOutbox.add(new Push(userId, u.appToken, data));
    }
}
