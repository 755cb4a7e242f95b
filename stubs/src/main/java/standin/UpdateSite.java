// Stand-in for the plug-ins' update site and statistics site, on 127.0.0.1: it answers every GET
// with the version line given at its start and prints the body of every POST. The plug-ins reach it
// through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {

    /** Port 0 takes a free port. */
    public static HttpServer start(int port, String version, PrintStream out) throws IOException {
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        site.createContext("/", exchange -> {
            byte[] answer = (version + "\n").getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestMethod().equals("POST")) {
                out.println("POST " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = new byte[0];
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        site.start();
        return site;
    }

    /** Arguments: the port and the version line. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], System.out);
        System.out.println("Update site on 127.0.0.1:" + args[0] + " gives version " + args[1]);
    }
}
