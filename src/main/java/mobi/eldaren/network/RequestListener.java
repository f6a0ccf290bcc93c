/*
 * Callback pair through which a request reports its parsed result or a TerenError.
 */
package mobi.eldaren.network;

public interface RequestListener<RESULT> {

	public void onRequestSuccess(RESULT result);
	public void onRequestFailure(TerenError error);

}
