/*
 * Streams an HTTP response body into a file at a fixed directory and name, and posts per-chunk
 * progress through the client's callback executor. parseResponse delegates to downloadFile, so
 * code that drives the ProgressCallback contract gets the saved File as the parsed result for
 * onSuccess.
 */
package app.download;

import http.HttpClient;

import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileDownloadCallback extends ProgressCallback<File> {

    private String destDir;
    private String fileName;

    public FileDownloadCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    /**
     * Reads the body in 2048-byte chunks and writes each chunk before posting its progress. The
     * directory is created if it is missing, and an existing file with the same name is
     * overwritten. The finally block closes the body and both streams and ignores errors from
     * closing, so a read or write IOException still reaches the caller.
     */
    public File downloadFile(Response response, int id) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            final long total = response.body().contentLength();
            long sum = 0;

            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                // newSum is a fresh final local so each posted Runnable captures the count at that
                // moment, not a later value of sum. For example, with a total of 4096 the first
                // full chunk reports 2048 / 4096 = 0.5.
                final long newSum = sum + len;
                sum = newSum;
                fos.write(buf, 0, len);

                HttpClient.getInstance().getCallbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 进度为已下载字节数占总长度的比例
                        onProgress(newSum * 1.0f / total, total, id);
                    }
                });
            }
            fos.flush();
            return file;

        } finally {
            try {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {

            }

        }
    }

    @Override
    public File parseResponse(Response response, int id) throws Exception {
        return downloadFile(response, id);
    }
}
