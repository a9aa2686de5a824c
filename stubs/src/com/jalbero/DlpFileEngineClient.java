// Stand-in for the native DLP file engine (JNA library): RunDownloadTaskEx fetches
// ftp://user:password@host:port/remotePath into localPath with the JDK's FTP URL handler.
package com.jalbero;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

public class DlpFileEngineClient {
    static volatile boolean cancelled;

    public static void cancel() {
        cancelled = true;
    }

    public interface CLibrary {
        CLibrary INSTANCE = new CLibrary() {
            /** 6 = done, 1028 = server unreachable, 1038 = local write failed, 1040 = cancelled. */
            @Override
            public int RunDownloadTaskEx(String host, int port, String user, String password,
                                         String remotePath, String localPath, int mode) {
                cancelled = false;
                InputStream in;
                try {
                    String auth = user == null || user.isEmpty() ? ""
                            : URLEncoder.encode(user, "UTF-8") + ":" + URLEncoder.encode(password == null ? "" : password, "UTF-8") + "@";
                    in = new URL("ftp://" + auth + host + ":" + port + "/" + remotePath.replaceFirst("^/+", "") + ";type=i")
                            .openStream();
                } catch (IOException e) {
                    return 1028;
                }
                try (InputStream src = in; OutputStream out = new FileOutputStream(localPath)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = src.read(buf)) != -1) {
                        if (cancelled) {
                            return 1040;
                        }
                        out.write(buf, 0, n);
                    }
                    return 6;
                } catch (IOException e) {
                    return 1038;
                }
            }
        };

        int RunDownloadTaskEx(String host, int port, String user, String password, String remotePath,
                              String localPath, int mode);
    }
}
