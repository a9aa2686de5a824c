package app.download;

import http.HttpError;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lifecycle contract for one HTTP call with a caller-chosen id. Subclasses turn a Response into T
 * in parseResponse and receive either onSuccess or onError. onStart, onResponse and onProgress are
 * optional hooks that do nothing by default.
 */
public abstract class ProgressCallback<T> {

    /**
     * before start http call
     */
    public void onStart(int id) {

    }

    /**
     * get http request
     */
    public void onResponse(Request request, int id) {

    }

    /**
     * judge if need parse
     */
    public boolean shouldParse(Response response, int id) {
        // By default only 2xx responses go on to parseResponse.
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int id) throws Exception;



    public void onProgress(float progress, long total, int id) {

    }

    /**
     * when error occur
     */
    public abstract void onError(HttpError httpError, Exception e, int id);

    public abstract void onSuccess(T response, int id);

    /**
     * static null object
     */
    public static ProgressCallback NOOP = new ProgressCallback() {
        @Override
        public Object parseResponse(Response response, int id) throws Exception {
            // The shared no-op instance parses every response to null and ignores both success and
            // error.
            return null;
        }

        @Override
        public void onError(HttpError httpError, Exception e, int id) {

        }

        @Override
        public void onSuccess(Object response, int id) {

        }
    };
}
