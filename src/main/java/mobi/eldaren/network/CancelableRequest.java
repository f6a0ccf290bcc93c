/*
 * A one-method contract a request implements to control its own cancellation.
 */
package mobi.eldaren.network;

/**
 * A request that Api.cancelAll() leaves running while getShouldCancel() is false.
 */
public interface CancelableRequest
{
  boolean getShouldCancel();
}
