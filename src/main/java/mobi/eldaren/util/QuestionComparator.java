/*
 * Sorts EventQuestionItems first by their group name, then by question id in descending order.
 */
package mobi.eldaren.util;

import java.util.Comparator;

import mobi.eldaren.models.EventQuestionItem;

/**
 * Orders questions by group (getSortName: "A" open, "C" answered, "D" missed), so the question
 * list shows each group under one header. Within a group the newest question, the one with the
 * higher id, comes first.
 */
public class QuestionComparator implements Comparator<EventQuestionItem> {

    @Override
    public int compare(EventQuestionItem first, EventQuestionItem second) {
        int result = first.getSortName().compareTo(second.getSortName());
        if (result == 0) {
            long firstId = first.question.id;
            long secondId = second.question.id;
            // The ids are compared rather than subtracted, since the difference of two long ids
            // need not fit the int result. E.g. ids 5 and 9 in group "A" give 1, which puts 9
            // first.
            result = firstId > secondId ? -1 : (firstId < secondId ? 1 : 0);
        }
        return result;
    }
}
