/*
 * SignInServer.start builds one instance and routes every request through the single "/" context
 * to handle, which closes the exchange afterwards. handle reads a form body only for POST and
 * picks the answer by path, with 404 for anything unmatched. Sign-up stores each person under
 * their email in the people map, which all requests share and which login then checks. The
 * login-method list is rebuilt from the argument strings on each request. Every answer goes out
 * through respond, which sets the content length from the byte count.
 */
package stubs.server;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * Stand-in for the sign-in service that the views' URLs point at, listening on localhost. It
 * serves the list of login methods, media files from a folder, password login and sign-up, and a
 * connect page for the web methods. Its people live in memory.
 *
 * <p>Arguments: port, media folder, then the login methods, each a type with optional properties,
 * e.g. {@code 8080 stubs/server/media PASSWORD GITHUB CUSTOM:image=logo.png}.
 */
public class SignInServer {

    private static final Logger LOG = Logger.getLogger(SignInServer.class.getName());

    private static final String JSON = "application/json";

    private record Person(String name, String password) {
    }

    private final Map<String, Person> people = new HashMap<>();
    private final Path mediaFolder;
    private final List<String> loginMethods;

    private SignInServer(Path mediaFolder, List<String> loginMethods) {
        this.mediaFolder = mediaFolder;
        this.loginMethods = loginMethods;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Path.of(args[1]), Arrays.asList(args).subList(2, args.length));
        LOG.info("Sign-in server listening on http://localhost:" + port);
    }

    /**
     * Starts a server on the port of localhost (0 picks a free one); stop it with stop(0).
     */
    public static HttpServer start(int port, Path mediaFolder, List<String> loginMethods) throws IOException {
        SignInServer signInServer = new SignInServer(mediaFolder, loginMethods);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                signInServer.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The last part of the path: a media file name or a login type.
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? readForm(exchange) : Map.of();
        if (path.equals("/login-methods")) {
            respond(exchange, 200, JSON, loginMethodsJson());
        } else if (path.equals("/media/" + name) && Files.isRegularFile(mediaFolder.resolve(name))) {
            respond(exchange, 200, "application/octet-stream", Files.readAllBytes(mediaFolder.resolve(name)));
        } else if (path.equals("/login")) {
            Person person = people.get(form.get("email"));
            if (person != null && person.password().equals(form.get("password"))) {
                respond(exchange, 200, JSON, connect(person.name(), form.get("email")));
            } else {
                respond(exchange, 400, JSON, message("Wrong email or password."));
            }
        } else if (path.equals("/signup")) {
            signUp(exchange, form);
        } else if (path.equals("/connect/" + name)) {
            respond(exchange, 200, "text/html", connectPage(name));
        } else if (path.equals("/callback/" + name)) {
            respond(exchange, 200, "text/plain", callback(form));
        } else {
            respond(exchange, 404, "text/plain", "Not found");
        }
    }

    private void signUp(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            respond(exchange, 400, JSON, message("Email and password are required."));
        } else if (people.containsKey(email)) {
            respond(exchange, 400, JSON, message("Email " + email + " is already signed up."));
        } else {
            String name = form.getOrDefault("name", "");
            people.put(email, new Person(name, password));
            respond(exchange, 200, JSON, connect(name, email));
        }
    }

    /**
     * The web method's page: a form that posts name, email and the answer to the callback URL.
     */
    private static String connectPage(String type) {
        return "<html><body><h3>Sign in with " + type + "</h3>"
                + "<form method='post' action='/callback/" + type + "'>"
                + "<p>Name <input name='name'></p><p>Email <input name='email'></p>"
                + "<button name='answer' value='allow'>Allow</button> "
                + "<button name='answer' value='deny'>Deny</button></form></body></html>";
    }

    /**
     * The callback page's body, the outcome alone: DENIED, FAILURE without an email, else
     * CONNECT.
     */
    private static Object callback(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        if ("deny".equals(form.get("answer"))) {
            return Json.createObjectBuilder().add("action", "DENIED").build();
        } else if (email.isEmpty()) {
            return Json.createObjectBuilder().add("action", "FAILURE").add("message", "An email is required to connect.").build();
        }
        return connect(form.getOrDefault("name", ""), email);
    }

    private Object loginMethodsJson() {
        JsonArrayBuilder list = Json.createArrayBuilder();
        for (String loginMethod : loginMethods) {
            // TYPE or TYPE:key=value,key=value
            String[] typeAndProperties = loginMethod.split(":", 2);
            JsonObjectBuilder entry = Json.createObjectBuilder().add("type", typeAndProperties[0]);
            if (typeAndProperties.length > 1) {
                for (String property : typeAndProperties[1].split(",")) {
                    String[] keyAndValue = property.split("=", 2);
                    entry.add(keyAndValue[0], keyAndValue[1]);
                }
            }
            list.add(entry);
        }
        return list.build();
    }

    private static JsonObject connect(String name, String email) {
        return Json.createObjectBuilder()
                .add("action", "CONNECT")
                .add("user", Json.createObjectBuilder().add("name", name).add("email", email))
                .build();
    }

    private static JsonObject message(String message) {
        return Json.createObjectBuilder().add("message", message).build();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] keyAndValue = field.split("=", 2);
            if (keyAndValue.length == 2) {
                form.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Sends the body: the bytes of a byte array, else the text of the object.
     */
    private static void respond(HttpExchange exchange, int status, String contentType, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
