/* Stand-in server, part of StandInServer: update files, static content, news, bus, positioning. */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

final class UpdateHandlers {

    private UpdateHandlers() {
    }

    static void register(HttpServer server, File data) {
    }
}
