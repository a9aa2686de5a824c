/*
 * Receives an id's outcome as a pass flag plus an error message.
 */
package app.manager;

public interface ResultCallback {
    void onResult(String id, boolean isPass, String errorMessage);
}
