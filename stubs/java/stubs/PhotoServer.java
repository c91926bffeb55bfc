package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Stand-in for the app's photo server, a static file host that can't be had here. It copies the
 * files of stubs/www into a work folder, builds the photo database there from stubs/photos.sql
 * (each {server} in it becomes this server's address), and serves that folder on 127.0.0.1 at the
 * paths the app asks for, logging each request.
 */
public class PhotoServer {

    private final HttpServer server;
    private final Path root;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * port 0 takes any free port.
     */
    public PhotoServer(Path stubs, Path workFolder, int port) throws Exception {
        root = workFolder;
        copy(stubs.resolve("www"), root);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        buildDatabase(new String(Files.readAllBytes(stubs.resolve("photos.sql")), StandardCharsets.UTF_8));
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The folder served, so that a caller may change a file in it.
     */
    public Path getRoot() {
        return root;
    }

    /**
     * Paths asked for so far, oldest first.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void buildDatabase(String script) throws Exception {
        Path database = root.resolve("wallphoto/DBPhoto.db");
        Files.deleteIfExists(database);
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database);
             Statement statement = connection.createStatement()) {
            for (String sql : script.replace("{server}", getAddress()).split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    statement.executeUpdate(sql);
                }
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = root.resolve(path.substring(1)).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        System.out.println("PhotoServer: " + exchange.getRequestMethod() + " " + path + (found ? " 200" : " 404"));
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
