// Stand-in for the native download engine's control handle: stop() cancels the running transfer.
package filetransfer;

import java.io.IOException;

public class DownloadEngine {
    public void stop() throws IOException {
        com.jalbero.DlpFileEngineClient.cancel();
    }
}
