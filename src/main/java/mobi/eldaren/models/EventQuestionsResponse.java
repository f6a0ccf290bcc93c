/*
 * Gives an ArrayList of EventQuestionItem its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class EventQuestionsResponse extends ArrayList<EventQuestionItem> {

	private static final long	serialVersionUID	= -9185131868227495785L;
	
}
