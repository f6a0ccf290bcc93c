/*
 * Holds two ids with no logic; both default to 0 until set.
 */
package mobi.eldaren.models;

/**
 * Socket payload of CORRECT_ANSWER: the id of the question and the id of its correct answer.
 */
public class CorrectAnswer {

	public long	question;

	public long	answer;

}
