// Stand-in for the failed-call argument of okhttputils' Callback.onError (okhttputils is not served by any registry); it carries the OkHttp 3 call.
package http;

import okhttp3.Call;

public class HttpError {
    private final Call call;

    public HttpError(Call call) {
        this.call = call;
    }

    /** The failed call; null when the request could not be built. */
    public Call getCall() {
        return call;
    }
}
