/*
 * Callback with one method that receives an integer result.
 */
package approval.callback;

public interface ResultListener {

	public void onResult(int result);
}
