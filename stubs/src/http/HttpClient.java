// Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils, served by no registry): the same builder calls
// (get/postString/put/delete, url, headers, addParams, content, build, execute) handed on to OkHttp 3.
// As in okhttputils, onError/onSuccess run on the main thread; parseResponse runs on OkHttp's thread.
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import app.download.ProgressCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Makes later requests use this client (okhttputils' initClient). */
    public static HttpClient setClient(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            client = okHttpClient;
        }
        return INSTANCE;
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Runs tasks on the main thread. */
    public Executor getCallbackExecutor() {
        return mainHandler::post;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** POST of content (text/plain unless mediaType says otherwise). */
    public static BodyBuilder postString() {
        return new BodyBuilder("POST");
    }

    public static BodyBuilder put() {
        return new BodyBuilder("PUT");
    }

    public static BodyBuilder delete() {
        return new BodyBuilder("DELETE");
    }

    /** url, headers and query parameters shared by every request kind. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final String method;
        String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();

        Builder(String method) {
            this.method = method;
        }

        public T url(String url) {
            this.url = url;
            return (T) this;
        }

        public T headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return (T) this;
        }

        /** Added to the URL's query. */
        public T addParams(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        RequestBody body() {
            return null;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class BodyBuilder extends Builder<BodyBuilder> {
        private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
        private String content;
        private RequestBody requestBody;

        BodyBuilder(String method) {
            super(method);
        }

        public BodyBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public BodyBuilder content(String content) {
            this.content = content;
            return this;
        }

        public BodyBuilder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        @Override
        RequestBody body() {
            if (requestBody != null) {
                return requestBody;
            }
            return content == null && "DELETE".equals(method) ? null
                    : RequestBody.create(mediaType, content == null ? "" : content);
        }
    }

    /** A built request; execute sends it asynchronously and reports to the callback. */
    public static class RequestCall {
        private final Builder<?> builder;

        RequestCall(Builder<?> builder) {
            this.builder = builder;
        }

        public Request buildRequest() {
            HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
            for (Map.Entry<String, String> p : builder.params.entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            Request.Builder rb = new Request.Builder().url(url.build()).method(builder.method, builder.body());
            for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                rb.header(h.getKey(), h.getValue());
            }
            return rb.build();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void execute(ProgressCallback callback) {
            final ProgressCallback cb = callback == null ? ProgressCallback.NOOP : callback;
            final int id = 0;
            final Request request;
            try {
                request = buildRequest();
            } catch (RuntimeException e) {
                fail(cb, e, id);
                return;
            }
            cb.onStart(id);
            cb.onResponse(request, id);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(cb, e, id);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (call.isCanceled()) {
                            fail(cb, new IOException("Canceled!"), id);
                        } else if (!cb.shouldParse(response, id)) {
                            fail(cb, new IOException("request failed, response code is: "
                                    + response.code()), id);
                        } else {
                            final Object result = cb.parseResponse(response, id);
                            INSTANCE.mainHandler.post(() -> cb.onSuccess(result, id));
                        }
                    } catch (Exception e) {
                        fail(cb, e, id);
                    } finally {
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });
        }

        private static void fail(final ProgressCallback cb, final Exception e, final int id) {
            final HttpError error = new HttpError();
            INSTANCE.mainHandler.post(() -> cb.onError(error, e, id));
        }
    }
}
