/* Stand-in for the Facebook SDK (com.facebook), which is not served: a failed Facebook call. */
package com.facebook;

/**
 * Only a no-argument constructor here; the SDK's also takes a message.
 */
public class FacebookException extends RuntimeException {
}
