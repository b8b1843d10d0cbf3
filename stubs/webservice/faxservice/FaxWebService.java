/*
 * Stand-in for the app's web service and its registration server, which can't be had here. It
 * speaks the protocol that the app's *Json classes, HttpRequest and ServiceApi use, on 127.0.0.1,
 * with accounts, friends and points from seed.json beside it. Tests and the README's start
 * command run it in-process.
 */
package faxservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FaxWebService {

    public static final String API = "/api";
    public static final String REGSRV = "/RegSrv";

    /** A file that Scan/v1 took in. */
    public static class ReceivedFile {
        public final String sender;
        public final String receiver;
        public final String fileName;
        public final byte[] data;

        ReceivedFile(String sender, String receiver, String fileName, byte[] data) {
            this.sender = sender;
            this.receiver = receiver;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final HttpServer server;
    private JSONObject seed;
    private String lastKey = null;
    private String lastToken = null;
    private String[] records;
    private final List<ReceivedFile> received = new ArrayList<>();

    public FaxWebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API + "/", this::handleApi);
        server.createContext(REGSRV, this::handleRegsrv);
        reset();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address the app's registration setting points at. */
    public String regsrvUrl() {
        return baseUrl() + REGSRV;
    }

    /** Back to the seed's accounts, no login, its own addresses announced, no files. */
    public synchronized void reset() {
        try (InputStream in = FaxWebService.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        lastKey = null;
        lastToken = null;
        received.clear();
        records = new String[]{record("R", regsrvUrl()), record("A", baseUrl() + API)};
    }

    /** The records that the registration address answers with, comma-separated. */
    public synchronized void announce(String... records) {
        this.records = records;
    }

    /** One "R:"/"A:" record: the type, the hex MD5 of the Base64 address, "+", the Base64 address. */
    public static String record(String type, String address) {
        String base64 = Base64.getEncoder().encodeToString(address.getBytes(StandardCharsets.UTF_8));
        return type + ":" + md5(base64) + "+" + base64;
    }

    public synchronized List<ReceivedFile> receivedFiles() {
        return new ArrayList<>(received);
    }

    private void handleRegsrv(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            body = String.join(",", records);
        }
        send(exchange, body.getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(API.length() + 1);
        String method = exchange.getRequestMethod();
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (call.equals("Login") && method.equals("POST")) {
                    reply = login(request, exchange);
                } else if (lastKey == null
                        || !lastKey.equals(exchange.getRequestHeaders().getFirst("key"))
                        || !lastToken.equals(exchange.getRequestHeaders().getFirst("token"))) {
                    reply = result("AuthError", "授權失敗，請重新登入");
                } else if (call.equals("Friend/GetAll") && method.equals("POST")) {
                    reply = friends(request);
                } else if (call.equals("Point/GetPoints") && method.equals("POST")) {
                    reply = points(request);
                } else if (call.equals("Scan/v1") && method.equals("PUT")) {
                    reply = scan(request);
                } else if (call.equals("User/Pwd") && method.equals("POST")) {
                    reply = password(request);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply = result("Error", "資料格式錯誤");
        }
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JSONObject login(JSONObject request, HttpExchange exchange) throws JSONException {
        String[] pair = decodeAccount(request.optString("Account", ""));
        if (pair[0].isEmpty() || pair[1].isEmpty()) {
            return result("Error", "0");
        }
        JSONObject account = findAccount("Account", pair[0]);
        if (account == null || !account.getString("Password").equals(pair[1])) {
            return result("Failed", "帳號或密碼錯誤");
        }
        lastKey = UUID.randomUUID().toString();
        lastToken = UUID.randomUUID().toString();
        exchange.getResponseHeaders().add("key", lastKey);
        exchange.getResponseHeaders().add("token", lastToken);
        return result("Success", "").put("Id", account.getInt("Id"));
    }

    private JSONObject friends(JSONObject request) throws JSONException {
        JSONObject account = findAccount("Id", request.getInt("UserId"));
        if (account == null) {
            return result("Failed", "查無此使用者");
        }
        return result("Success", "").put("Id", account.getInt("Id")).put("Friends", account.getJSONArray("Friends"));
    }

    private JSONObject points(JSONObject request) throws JSONException {
        JSONObject account = findAccount("Id", request.getInt("UserId"));
        if (account == null) {
            return result("Failed", "查無此使用者");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return result("Success", "").put("RemainingPoint", account.getInt("Points")).put("RefreshDate", now);
    }

    private JSONObject scan(JSONObject request) throws JSONException {
        JSONObject sender = findAccount("Id", request.getInt("SendAccountId"));
        if (sender == null || !sender.getString("Account").equals(request.optString("SendAccount"))) {
            return result("Failed", "傳送帳號錯誤");
        }
        String fileData = request.optString("FileData", "");
        if (fileData.isEmpty()) {
            return result("Failed", "沒有檔案");
        }
        byte[] file = Base64.getDecoder().decode(fileData);
        if (file.length < 2 || file[0] != 'B' || file[1] != 'M') {
            return result("Failed", "檔案不是BMP格式");
        }
        String receiver = request.optString("ReceiveAccount", "");
        if (!isFriend(sender, receiver)) {
            return result("Failed", "接收帳號不是您的好友");
        }
        int award = seed.getInt("PointsPerScan");
        int remaining = sender.getInt("Points") + award;
        sender.put("Points", remaining);
        String fileName = request.optString("FileName", "");
        received.add(new ReceivedFile(sender.getString("Account"), receiver, fileName, file));
        return result("Success", "")
                .put("Id", received.size())
                .put("FileName", fileName)
                .put("ProcessPoint", award)
                .put("RemainingPoint", remaining);
    }

    private JSONObject password(JSONObject request) throws JSONException {
        JSONObject account = findAccount("Id", request.getInt("Id"));
        String[] oldPair = decodeAccount(request.optString("Account", ""));
        String[] newPair = decodeAccount(request.optString("NewAccount", ""));
        if (account == null || !account.getString("Account").equals(oldPair[0])
                || !account.getString("Password").equals(oldPair[1])) {
            return result("Failed", "舊密碼錯誤");
        }
        if (!oldPair[0].equals(newPair[0]) || newPair[1].isEmpty()) {
            return result("Failed", "新密碼錯誤");
        }
        account.put("Password", newPair[1]);
        return result("Success", "").put("Id", account.getInt("Id")).put("UserName", account.getString("Account"));
    }

    private boolean isFriend(JSONObject account, String name) throws JSONException {
        JSONArray friends = account.getJSONArray("Friends");
        for (int i = 0; i < friends.length(); i++) {
            if (friends.getJSONObject(i).getString("FriendName").equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The seed account whose field holds the value (an Account name or an Id number), or null. */
    private JSONObject findAccount(String field, Object value) throws JSONException {
        JSONArray accounts = seed.getJSONArray("Accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (value.equals(accounts.getJSONObject(i).get(field))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** Base64 "account:password" split at the first colon; missing parts are empty. */
    private static String[] decodeAccount(String base64) {
        String text = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        int colon = text.indexOf(':');
        return colon < 0 ? new String[]{text, ""} : new String[]{text.substring(0, colon), text.substring(colon + 1)};
    }

    private static JSONObject result(String type, String message) {
        return new JSONObject(Map.of("ResultType", type, "Message", message));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
