/*
 * Plain holder with public fields pairing a numeric code with a message.
 */
package mobi.eldaren.network;

public class GenericError
{
  public int code;
  public String message;
}
