package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for GitHub's REST API, which cannot be reached here. It answers
 * GET /repos/OWNER/REPO/tags?per_page=N&amp;page=P over HTTPS on the loopback address, port 443,
 * from TAGDIR/OWNER/REPO.json, the repository's whole tag list as the API gives it, sliced by
 * per_page and page. Usage: GitHub KEYSTORE TAGDIR
 */
public final class GitHub {
    private static final Pattern TAGS = Pattern.compile("/repos/([^/]+/[^/]+)/tags\\?per_page=(\\d+)&page=(\\d+)");
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]), Path.of(args[1]));
    }

    /**
     * Makes the key pair for api.github.com with the JDK's keytool when the keystore is missing;
     * clients trust it as their javax.net.ssl.trustStore.
     */
    public static HttpsServer start(Path keystore, Path tags) throws Exception {
        if (Files.notExists(keystore)) {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-dname", "CN=api.github.com",
                    "-ext", "san=dns:api.github.com", "-keystore", keystore.toString(),
                    "-storepass", "changeit").inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(keystore.toFile(), PASSWORD), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/repos/", exchange -> {
            Matcher request = TAGS.matcher(exchange.getRequestURI().toString());
            Path file = request.matches() ? tags.resolve(request.group(1) + ".json") : null;
            int status = 404;
            String body = "{\"message\":\"Not Found\"}";
            if (file != null && Files.isRegularFile(file)) {
                List<JsonElement> all = JsonParser.parseString(Files.readString(file)).getAsJsonArray().asList();
                int size = Integer.parseInt(request.group(2));
                int from = Math.min(all.size(), (Integer.parseInt(request.group(3)) - 1) * size);
                status = 200;
                body = all.subList(from, Math.min(all.size(), from + size)).toString();
            }
            // GitHub sends when the rate limit resets, in epoch seconds, on every answer.
            exchange.getResponseHeaders().add("x-ratelimit-reset",
                    String.valueOf(Instant.now().plusSeconds(3600).getEpochSecond()));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
