/*
 * Reads the whole response body into one String, which becomes the result passed to onSuccess.
 */
package app.download;

import okhttp3.Response;

import java.io.IOException;

public abstract class StringResponseCallback extends ProgressCallback<String> {

    @Override
    public String parseResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
