/*
 * Stand-in for the fair's servers (update files, visitor account, bookmarks, tickets, news, bus
 * positions, positioning, push, web pages and images): one small HTTP server on this machine,
 * doing the work over its own data folder. Tests and the start run it in-process on the port the
 * app's settings name.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInServer {

    /** The port that venue.properties and the string resources name. */
    public static final int PORT = 8089;

    private final HttpServer server;
    private final File data;

    private StandInServer(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the server on the loopback address over the given data folder. */
    public static StandInServer start(File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        UpdateHandlers.register(server, data);
        AccountHandlers.register(server, data);
        server.start();
        return new StandInServer(server, data);
    }

    /** The data folder the build prepares (target/server-data). */
    public static File defaultData() {
        return new File("target/server-data");
    }

    public File data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? new File(args[0]) : defaultData());
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
    }
}
