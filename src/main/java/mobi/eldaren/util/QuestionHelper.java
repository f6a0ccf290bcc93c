/*
 * Scales quiz points by the signed-in user's privilegedCoefficient, which is read from TerenApp on
 * every call, and formats them with a leading plus.
 */
package mobi.eldaren.util;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;

/**
 * Points of quiz answers as the current user earns them.
 */
public class QuestionHelper {

    /**
     * The answer's points times the user's privilegedCoefficient, rounded. A coefficient of 0 or
     * less (none set) leaves the points as they are.
     */
    public static int getQuestionUserPoints(int points) {
        User user = TerenApp.getApp().getCurrentUser();
        if (user != null && user.privilegedCoefficient > 0) {
            // Math.round rounds halves up, so 25 points at a coefficient of 1.5 give 37.5,
            // returned as 38.
            return (int) Math.round(points * user.privilegedCoefficient);
        }
        return points;
    }

    /**
     * The same points as text for the answer rows and popups, e.g. "+30".
     */
    public static String getQuestionUserPoinst(int points) {
        return "+" + getQuestionUserPoints(points);
    }
}
