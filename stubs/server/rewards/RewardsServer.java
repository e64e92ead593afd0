// Stand-in for the app's rewards backend (its own server cannot be had here). JDK alone; state in
// memory. It answers https://rewards.example, https://api.rewards.example and https://api.example on
// 127.0.0.1:443 with the certificate in the keystore named by -Drewards.keystore.
// Start it with: java -Drewards.keystore=target/tls/server.p12 stubs/server/rewards/RewardsServer.java
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RewardsServer {
    static final int HITS_PER_TASK = 20;
    static final int SIGNUP_BONUS = 5000;
    static final int TASK_POINTS = 100;
    static final int VIDEO_POINTS = 10;
    static final String[][] TASKS = {
            {"1", "Inactive"}, {"2", "Active"}, {"3", "Inactive"}, {"4", "Active"}, {"5", "Inactive"}, {"6", "Inactive"}};
    static final String[][] APPS = { // app_id, app_name, points, package
            {"1", "Quiz Master", "200", "com.example.quizmaster"},
            {"2", "Daily Step Counter", "150", "com.example.stepcounter"},
            {"3", "Word Puzzle", "250", "com.example.wordpuzzle"}};

    private static RewardsServer running;

    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> redeemRequests = new ArrayList<>();
    private HttpsServer https;

    static class User {
        final String id;
        int balance = SIGNUP_BONUS;
        String token = "";
        final Map<String, Integer> hits = new HashMap<>();
        final Set<String> creditedTasks = new HashSet<>();
        final Set<String> creditedApps = new HashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Rewards backend stand-in listening on 127.0.0.1:443 (https)");
    }

    /** Starts the server once per JVM, or again after stop() with what it kept, and returns it. */
    public static synchronized RewardsServer start() throws Exception {
        if (running == null) {
            running = new RewardsServer();
        }
        if (running.https == null) {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            running.https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            running.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            running.https.createContext("/", running.handler());
            running.https.start();
        }
        return running;
    }

    /** Stops listening, as a backend that is down, until the next start(). */
    public static synchronized void stop() {
        if (running != null && running.https != null) {
            running.https.stop(0);
            running.https = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("rewards.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The requests received so far, each as its endpoint and parameters, e.g. "hitTask.php {taskId=1, …}",
     * or as its path for an image.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (path.startsWith("/uploads/thumb/")) {
                    synchronized (RewardsServer.this) {
                        requests.add(path);
                    }
                    send(exchange, "image/png", thumbnail(path));
                    return;
                }
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                String json = answer(endpoint, params);
                System.out.println(endpoint + " " + params + " -> " + json);
                send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    synchronized String answer(String endpoint, Map<String, String> p) {
        requests.add(endpoint + " " + p);
        switch (endpoint) {
            case "login.php":
                return login(p.get("device_id"));
            case "taskList.php":
                return taskList(user(p));
            case "hitTask.php":
                return hitTask(user(p), p.get("taskId"));
            case "creditPoints.php":
                return creditPoints(user(p), p.get("taskId"));
            case "videoHit.php":
                return credit(user(p), VIDEO_POINTS, VIDEO_POINTS + " coins credited for the video");
            case "creditAppPoints.php":
                return creditApp(user(p), p.get("appId"));
            case "rechargerequest.php":
                return redeem(p);
            case "update_token.php":
                return updateToken(usersById.get(p.get("user_id")), p.get("token"));
            default:
                return error("Unknown request");
        }
    }

    private User user(Map<String, String> p) {
        User user = usersById.get(p.get("userId"));
        return user != null ? user : usersByDevice.get(p.get("device_id"));
    }

    private String login(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return error("Device id missing");
        }
        User user = usersByDevice.get(deviceId);
        if (user == null) {
            user = new User(String.valueOf(usersById.size() + 1));
            usersByDevice.put(deviceId, user);
            usersById.put(user.id, user);
        }
        return "{\"error\":\"no\",\"UserId\":\"" + user.id + "\",\"balance\":\"" + user.balance + "\"}";
    }

    private String taskList(User user) {
        if (user == null) {
            return error("Unknown user");
        }
        StringBuilder json = new StringBuilder("{\"error\":\"no\",\"TaskList\":[");
        for (int i = 0; i < TASKS.length; i++) {
            String taskId = TASKS[i][0];
            json.append(i == 0 ? "" : ",").append("{\"taskId\":\"").append(taskId)
                    .append("\",\"taskName\":\"Task ").append(taskId)
                    .append("\",\"status\":\"").append(user.creditedTasks.contains(taskId) ? "COMPLETE" : "PENDING")
                    .append("\",\"hits\":\"").append(user.hits.getOrDefault(taskId, 0))
                    .append("\",\"click\":\"").append(TASKS[i][1]).append("\"}");
        }
        json.append("],\"appList\":[");
        for (int i = 0; i < APPS.length; i++) {
            String[] app = APPS[i];
            json.append(i == 0 ? "" : ",").append("{\"app_id\":\"").append(app[0])
                    .append("\",\"app_name\":\"").append(app[1])
                    .append("\",\"points\":\"").append(app[2])
                    .append("\",\"image\":\"app").append(app[0]).append(".png")
                    .append("\",\"url\":\"").append(app[3])
                    .append("\",\"appurl\":\"https://play.google.com/store/apps/details?id=").append(app[3])
                    .append("\",\"details\":\"<b>Install ").append(app[1]).append("</b>, open it once and earn ")
                    .append(app[2]).append(" coins.\"}");
        }
        return json.append("]}").toString();
    }

    private String hitTask(User user, String taskId) {
        if (user == null || !isTask(taskId)) {
            return "{\"error\":\"yes\",\"status\":\"FAIL\",\"msg\":\"Unknown user or task\"}";
        }
        if (user.creditedTasks.contains(taskId)) {
            return "{\"error\":\"yes\",\"status\":\"FAIL\",\"msg\":\"Task already completed\"}";
        }
        int hits = Math.min(user.hits.getOrDefault(taskId, 0) + 1, HITS_PER_TASK);
        user.hits.put(taskId, hits);
        String status = hits == HITS_PER_TASK ? "COMPLETE" : "PENDING";
        return "{\"error\":\"no\",\"status\":\"" + status + "\",\"hitNumber\":\"" + hits + "\"}";
    }

    private String creditPoints(User user, String taskId) {
        if (user == null || !isTask(taskId)) {
            return error("Unknown user or task");
        }
        if (user.creditedTasks.contains(taskId)) {
            return refused(user, "Task already credited");
        }
        if (user.hits.getOrDefault(taskId, 0) < HITS_PER_TASK) {
            return refused(user, "Complete " + HITS_PER_TASK + " hits first");
        }
        user.creditedTasks.add(taskId);
        return credit(user, TASK_POINTS, TASK_POINTS + " coins credited for task " + taskId);
    }

    private String creditApp(User user, String appId) {
        for (String[] app : APPS) {
            if (user != null && app[0].equals(appId)) {
                if (!user.creditedApps.add(appId)) {
                    return refused(user, "App already credited");
                }
                return credit(user, Integer.parseInt(app[2]), app[2] + " coins credited for " + app[1]);
            }
        }
        return error("Unknown user or app");
    }

    private String credit(User user, int coins, String msg) {
        if (user == null) {
            return error("Unknown user");
        }
        user.balance += coins;
        return "{\"error\":\"no\",\"balance\":\"" + user.balance + "\",\"msg\":\"" + msg + "\"}";
    }

    private String redeem(Map<String, String> p) {
        User user = usersById.get(p.get("UserId"));
        int amount;
        try {
            amount = Integer.parseInt(p.getOrDefault("Amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        int coins = amount * ("Paypal".equals(p.get("Type")) ? 8000 : 100);
        String fail = null;
        if (user == null) {
            fail = "Unknown user";
        } else if (p.getOrDefault("MobileNo", "").trim().isEmpty()) {
            fail = "Enter your number or id";
        } else if (amount <= 0) {
            fail = "Choose an amount";
        } else if (user.balance < coins) {
            fail = "Insufficient balance: " + coins + " coins needed";
        }
        if (fail != null) {
            return "{\"status\":\"FAIL\",\"msg\":\"" + fail + "\"}";
        }
        user.balance -= coins;
        redeemRequests.add(new LinkedHashMap<>(p));
        return "{\"status\":\"SUCCESS\",\"msg\":\"Request " + redeemRequests.size() + " submitted: " + coins
                + " coins\",\"updated_balance\":\"" + user.balance + "\"}";
    }

    private String updateToken(User user, String token) {
        if (user == null || token == null || token.isEmpty()) {
            return "{\"error\":\"yes\",\"message\":\"Unknown user or no token\"}";
        }
        user.token = token;
        return "{\"error\":\"no\",\"message\":\"Token updated for user " + user.id + "\"}";
    }

    private static boolean isTask(String taskId) {
        for (String[] task : TASKS) {
            if (task[0].equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    private static String refused(User user, String msg) {
        return "{\"error\":\"yes\",\"balance\":\"" + user.balance + "\",\"msg\":\"" + msg + "\"}";
    }

    private static String error(String msg) {
        return "{\"error\":\"yes\",\"msg\":\"" + msg + "\"}";
    }

    /** A small plain icon: a disc whose colour follows the image name. */
    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
