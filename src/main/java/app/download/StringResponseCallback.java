package app.download;

import http.HttpResponse;

import java.io.IOException;

public abstract class StringResponseCallback extends ProgressCallback<String> {

    @Override
    public String parseResponse(HttpResponse response, int id) throws IOException {
        // Reads the whole body into one String in memory.
        return response.body().string();
    }
}
