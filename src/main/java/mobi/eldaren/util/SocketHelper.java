/*
 * Turns the arguments of incoming match-socket events into model objects with Gson, and builds the
 * one-element argument arrays that join and leave send. Every parser goes through the private
 * parse, which reads only the first array element and turns any failure into null, so callers test
 * for null rather than catch. parseQuestion also stamps a deadline from the device clock. The
 * payload builders share nothing with the parsers.
 */
package mobi.eldaren.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import mobi.eldaren.models.BroadcastComment;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.CorrectAnswer;
import mobi.eldaren.models.EventQuestion;
import mobi.eldaren.models.EventScore;
import mobi.eldaren.models.RoomUser;

/**
 * Reads the match socket's events and builds its join/leave payloads. Each event carries its
 * object as the first argument; a parser returns null when that is missing or does not parse.
 */
public class SocketHelper {

    public static EventScore parseEventScore(JSONArray args) {
        return parse(args, EventScore.class);
    }

    public static BroadcastComment pareseBroadcastComment(JSONArray args) {
        return parse(args, BroadcastComment.class);
    }

    public static ChatMessage parseChatMessage(JSONArray args) {
        return parse(args, ChatMessage.class);
    }

    public static RoomUser parseRoomUser(JSONArray args) {
        return parse(args, RoomUser.class);
    }

    /**
     * The question's localEndTime is set relativeTimeout seconds from now, as for the questions
     * loaded over HTTP (MatchActivity.loadQuestions).
     */
    public static EventQuestion parseQuestion(JSONArray args) {
        EventQuestion question = parse(args, EventQuestion.class);
        if (question != null) {
            Calendar calendar = Calendar.getInstance();
            // relativeTimeout is a count of seconds from now on the device clock: 60 at 20:00:00
            // gives a localEndTime of 20:01:00, and 0 or less gives a time not later than now.
            calendar.add(Calendar.SECOND, question.relativeTimeout);
            question.localEndTime = calendar.getTime();
        }
        return question;
    }

    public static CorrectAnswer parseAnswer(JSONArray args) {
        return parse(args, CorrectAnswer.class);
    }

    /**
     * Arguments of "join" for the match: [{"channel": eventToken}].
     */
    public static JSONArray getChanellObject(String eventToken) throws JSONException {
        JSONObject channel = new JSONObject();
        // org.json removes the key when the value is null, so a null token yields [{}].
        channel.put("channel", eventToken);
        JSONArray args = new JSONArray();
        args.put(channel);
        return args;
    }

    /**
     * Arguments of "join" and "leave" for a private chat room: [{"room": roomToken}].
     */
    public static JSONArray getRoomObject(String roomToken) throws JSONException {
        JSONObject room = new JSONObject();
        room.put("room", roomToken);
        JSONArray args = new JSONArray();
        args.put(room);
        return args;
    }

    private static <T> T parse(JSONArray args, Class<T> type) {
        try {
            // getJSONObject(0) throws on an empty array or a non-object first element, and Gson
            // throws on malformed JSON. Both land in the catch and become null.
            return new Gson().fromJson(args.getJSONObject(0).toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
