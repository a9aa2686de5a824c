/*
 * Relays local TCP connections to one remote endpoint: the thread accepts on the loopback address
 * and, for each client, opens a socket to host:port and starts two copier threads, one per
 * direction. Connections share nothing. Each copier closes both sockets when its direction ends,
 * so either side closing tears the pair down. shutdown() closes the listening socket from another
 * thread, which makes accept() throw and ends the loop in run().
 */
package app.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Local TCP forwarder: accepts on 127.0.0.1:listenPort and relays each connection to host:port. */
public class ProxyServer extends Thread {
    private final String host;
    private final int port;
    private final int listenPort;
    /**
     * Written in run() and read by shutdown() on another thread; it stays null until run() has
     * bound the port, and until then shutdown() only interrupts.
     */
    private volatile ServerSocket server;

    public ProxyServer(String host, int port, int listenPort) {
        super("ProxyServer-" + listenPort);
        this.host = host;
        this.port = port;
        this.listenPort = listenPort;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            server = new ServerSocket(listenPort, 50, InetAddress.getByName("127.0.0.1"));
            while (!server.isClosed()) {
                final Socket client = server.accept();
                try {
                    // A failed connect to the remote closes only this client, and the loop goes on
                    // accepting.
                    final Socket remote = new Socket(host, port);
                    pipe(client, remote);
                    pipe(remote, client);
                } catch (IOException e) {
                    client.close();
                }
            }
        } catch (IOException e) {
            // closed by shutdown() or the port is taken
        }
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    // Closing both ends here also makes the opposite copier's blocking read fail,
                    // so that thread ends too.
                    try { from.close(); } catch (IOException ignored) { }
                    try { to.close(); } catch (IOException ignored) { }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void shutdown() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        interrupt();
    }
}
