// Stand-in for the failed-call argument of okhttputils' Callback.onError (okhttputils is not served by any registry).
package http;

public class HttpError {
}
