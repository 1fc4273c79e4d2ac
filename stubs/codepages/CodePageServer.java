/*
 * Stand-in for the code-page web server (http://codes.example/) and the VQR pages (VQR.MX), which
 * can't be reached here. The app reaches it as its HTTP proxy (the JVM's http.proxyHost and
 * http.proxyPort point at it), so the addresses in the app stay as they are.
 *   codes.example/<code>      the code's page, made from the data file stubs/codes/<code>, whose
 *                             "[image]:" and "[tags]:" lines are those of the app's builtin asset:
 *                             its images inside .grid-wrap, its tags as .content span.label
 *   codes.example/img/<file>  a filter image from stubs/img
 *   vqr.mx/<id>               a page whose first span holds the code written in stubs/vqr/<id>
 * Names are matched in lower case, as QR contents arrive upper-cased; anything else is a 404.
 * Alone: java stubs/codepages/CodePageServer.java [port]
 */
package codepages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class CodePageServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        System.out.println("Code pages served on port " + server.getAddress().getPort());
    }

    /**
     * Serves the data below dir on the loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, dir);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dir) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host.replaceFirst(":.*", "").toLowerCase(Locale.ROOT);
        String name = uri.getPath().substring(1).toLowerCase(Locale.ROOT);

        File file;
        if (host.equals("codes.example") && name.startsWith("img/")) {
            file = new File(dir, name);
        } else if (host.equals("codes.example")) {
            file = new File(dir, "codes/" + name);
        } else if (host.equals("vqr.mx")) {
            file = new File(dir, "vqr/" + name);
        } else {
            file = null;
        }
        if (name.isEmpty() || file == null || !file.isFile()) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("vqr.mx")) {
            String code = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(0);
            send(exchange, 200, "text/html", ("<html><body><span>" + code + "</span></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("img/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 200, "text/html", codePage(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String codePage(List<String> lines) {
        StringBuilder images = new StringBuilder();
        StringBuilder tags = new StringBuilder();
        for (String line : lines) {
            if (line.startsWith("[image]:")) {
                for (String image : line.substring(8).split(",")) {
                    images.append("<img src=\"").append(image).append("\">");
                }
            } else if (line.startsWith("[tags]:")) {
                for (String tag : line.substring(7).split(",")) {
                    tags.append("<span class=\"label\">").append(tag).append("</span>");
                }
            }
        }
        return "<html><body><div class=\"grid-wrap\">" + images + "</div><div class=\"content\">" + tags + "</div></body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
