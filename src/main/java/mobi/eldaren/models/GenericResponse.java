/*
 * Carries a numeric status code and a status message as public fields.
 */
package mobi.eldaren.models;

public class GenericResponse {
	
	public int StatusCode;
	public String StatusMessage;

}
