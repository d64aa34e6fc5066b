/*
 * Stand-in for the app's search server (www.salvage-yard.example and node{ID}.salvage-yard.example),
 * which can't be had here. Each answer is computed from the data files beside this file and the request:
 * parts.txt (Group}Part), models.txt (MAKE}MODEL}FIRST_YEAR}LAST_YEAR), users.txt (user:password) and
 * inventory.txt (YEAR}MAKE}MODEL}PART}YARD}STATE}AREA,AREA,...}PRICE}PHONE).
 * Run alone from the project folder: java stubs/searchserver/SearchServer.java PORT
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

public class SearchServer {
    static final Path DATA = Paths.get("stubs", "searchserver");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("search server stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SearchServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;

        if (!signedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = "Unauthorized";
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"search\"");
        } else {
            switch (path) {
                case "/web/mapRev":
                    answer = revision();
                    break;
                case "/web/cpDropDownPartsMobile_Grouped":
                    // a plain sort keeps each group's lines together
                    answer = read("parts.txt").stream().sorted().collect(Collectors.joining("\n"));
                    break;
                case "/web/cpMobileModels":
                    answer = read("models.txt").stream().sorted().map(SearchServer::encrypt).collect(Collectors.joining("\n"));
                    break;
                case "/web/hpsNoHashUsers":
                    answer = read("users.txt").stream().map(user -> user.split(":")[0]).collect(Collectors.joining("\n"));
                    break;
                case "/cgi-bin/search.cgi":
                case "/cgi-bin/reportAccess.cgi/coreprice":
                    answer = search(form(exchange));
                    break;
                default:
                    status = 404;
                    answer = "Not Found";
            }
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (path.startsWith("/cgi-bin/") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static List<String> read(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty()).collect(Collectors.toList());
    }

    // an empty user name passes, any other must match a line of users.txt
    static boolean signedIn(String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return true;
        }
        String creds = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return creds.isEmpty() || creds.startsWith(":") || read("users.txt").contains(creds);
    }

    // changes whenever the parts or the models change
    static String revision() throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(DATA.resolve("parts.txt")));
        crc.update(Files.readAllBytes(DATA.resolve("models.txt")));
        return Long.toString(crc.getValue());
    }

    // the inverse of SplashActivity.downloadMakeModels' decryption
    static String encrypt(String line) {
        StringBuilder out = new StringBuilder();
        int index = line.length() % 13 + 1;
        for (char ch : line.toCharArray()) {
            out.append(ch > 31 && ch < 127 ? (char) ((ch - 32 + index) % 95 + 32) : ch);
            index = index % 13 + 1;
        }
        return out.toString();
    }

    // the fields of the query and of a POST body
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String fields = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        fields += "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        Map<String, String> form = new HashMap<>();
        for (String field : fields.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // the yards whose inventory matches the vehicle, the part and the area, the cheapest first
    static String search(Map<String, String> form) throws IOException {
        String area = form.get("area");
        List<String[]> found = new ArrayList<>();
        for (String line : read("inventory.txt")) {
            String[] row = line.split("\\}");
            if (row[0].equals(form.get("year")) && row[1].equals(form.get("make")) && row[2].equals(form.get("model"))
                    && row[3].equals(form.get("part"))
                    && ("All States".equals(area) || Arrays.asList(row[6].split(",")).contains(area))) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(row -> Double.parseDouble(row[7])));

        StringBuilder page = new StringBuilder("<html><body>\n");
        if (found.isEmpty()) {
            page.append("<p>No yard in this area has that part for this vehicle.</p>\n");
        } else {
            page.append("<table>\n");
            for (String[] row : found) {
                page.append("<tr><td>").append(row[4]).append("</td><td>").append(row[5]).append("</td><td>$").append(row[7])
                        .append("</td><td><a href=\"cpnative://tel:").append(row[8]).append("\">Call</a></td></tr>\n");
            }
            page.append("</table>\n");
        }
        return page.append("</body></html>\n").toString();
    }
}
