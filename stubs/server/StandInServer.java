package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, which can't be had: a small JDK-only HTTP server with a sample data set
 * (profile, two covers of which one is free, an edition of three PDF and JPG pages per cover, widgets of each
 * kind). It issues and checks tokens, creates or updates accounts and records pings and push tokens; HAL links
 * carry its own address. Run: java -cp target/classes server.StandInServer [port]
 */
public class StandInServer implements HttpHandler {
    private static final Pattern EDITION_REQUEST = Pattern.compile("/editions/(\\d+)/request");
    private static final String UNKNOWN_TOKEN = "unknown token";

    private final int mPort;
    private final SecureRandom mRandom = new SecureRandom();
    /** token -> last device JSON */
    private final Map<String, String> mAccounts = new ConcurrentHashMap<>();
    private final List<String> mPings = new CopyOnWriteArrayList<>();
    private final List<String> mPushTokens = new CopyOnWriteArrayList<>();
    private volatile boolean mRefusingAccounts;
    private HttpServer mServer;
    private SampleData mData;

    public StandInServer(int port) {
        mPort = port;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in server running at http://localhost:" + server.getPort() + "/");
    }

    public void start() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(mPort), 0);
        mData = new SampleData("http://localhost:" + getPort());
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The bound port (a free one when 0 was given). */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public Map<String, String> getAccounts() {
        return new HashMap<>(mAccounts);
    }

    public List<String> getPings() {
        return new ArrayList<>(mPings);
    }

    public List<String> getPushTokens() {
        return new ArrayList<>(mPushTokens);
    }

    public void setRefusingAccounts(boolean isRefusing) {
        mRefusingAccounts = isRefusing;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange, exchange.getRequestURI().getPath(), "POST".equals(exchange.getRequestMethod()));
        } catch (Failure failure) {
            sendJson(exchange, failure.mStatus, Json.obj("message", failure.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, Json.obj("message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, boolean isPost) throws IOException, Failure {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Token ") ? header.substring(6).trim() : "";
        boolean isKnown = mAccounts.containsKey(token);
        String body = isPost ? readBody(exchange) : "";
        Matcher editionRequest = EDITION_REQUEST.matcher(path);
        if (!isPost && mData.mFiles.containsKey(path)) {
            send(exchange, 200, path.startsWith("/images/") ? "image/jpeg" : "application/octet-stream",
                    mData.mFiles.get(path));
        } else if (!isPost && mData.mEditions.containsKey(path)) {
            sendJson(exchange, 200, mData.mEditions.get(path));
        } else if (!isPost && path.equals("/")) {
            sendJson(exchange, 200, mData.mRoot);
        } else if (isPost && path.equals("/accounts")) {
            String device = Json.objectAt(requireJson(body), "device");
            require(!mRefusingAccounts, 422, "accounts are refused");
            require(device != null && Json.stringAt(device, "platform") != null, 422, "device platform missing");
            // a known token updates its account, otherwise a new account gets a new token
            token = isKnown ? token : new BigInteger(130, mRandom).toString(32);
            mAccounts.put(token, device);
            sendJson(exchange, 200, mData.user(token));
        } else if (!isPost && (path.equals("/profile") || path.equals("/covers"))) {
            require(isKnown, 401, UNKNOWN_TOKEN);
            sendJson(exchange, 200, path.equals("/profile") ? mData.mProfile : mData.mCovers);
        } else if (isPost && path.equals("/ping")) {
            require(isKnown, 401, UNKNOWN_TOKEN);
            mPings.add(requireJson(body));
            send(exchange, 204, null, new byte[0]);
        } else if (isPost && path.equals("/push_tokens")) {
            require(isKnown, 401, UNKNOWN_TOKEN);
            String pushToken = Json.stringAt(requireJson(body), "token");
            require(pushToken != null, 422, "token missing");
            mPushTokens.add(pushToken);
            send(exchange, 201, null, new byte[0]);
        } else if (isPost && editionRequest.matches()) {
            String editionId = editionRequest.group(1);
            Boolean isPurchased = mData.mPurchased.get(editionId);
            require(isKnown, 401, UNKNOWN_TOKEN);
            require(isPurchased != null, 404, "not found");
            require(isPurchased, 401, "edition not purchased");
            sendJson(exchange, 200, Json.obj("edition_json_url", mData.mBase + "/editions/" + editionId + ".json"));
        } else if (!isPost && path.equals("/cdn")) {
            send(exchange, 200, "image/jpeg", sizedImage(readQuery(exchange.getRequestURI().getRawQuery())));
        } else if (!isPost && path.equals("/web/info")) {
            send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><h1>Info</h1>"
                    + "<p>Served by the stand-in server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            throw new Failure(404, "not found");
        }
    }

    private static Map<String, String> readQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The CDN's work: one of the server's own images scaled to width and height, the aspect kept when one is missing. */
    private byte[] sizedImage(Map<String, String> query) throws IOException, Failure {
        String url = query.get("url");
        require(url != null, 400, "url missing");
        byte[] file = url.startsWith(mData.mBase + "/images/") ? mData.mFiles.get(url.substring(mData.mBase.length())) : null;
        require(file != null, 404, "not found");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        int width = Integer.parseInt(query.getOrDefault("width", "0"));
        int height = Integer.parseInt(query.getOrDefault("height", "0"));
        if (width <= 0 && height <= 0) {
            width = image.getWidth();
        }
        width = width > 0 ? width : Math.round(height * image.getWidth() / (float) image.getHeight());
        height = height > 0 ? height : Math.round(width * image.getHeight() / (float) image.getWidth());
        BufferedImage sized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = sized.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(sized, "jpg", out);
        return out.toByteArray();
    }

    private static void require(boolean condition, int status, String message) throws Failure {
        if (!condition) {
            throw new Failure(status, message);
        }
    }

    private static String requireJson(String body) throws Failure {
        require(Json.isObject(body), 400, "bad JSON");
        return body;
    }

    private static String readBody(HttpExchange exchange) {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static class Failure extends Exception {
        final int mStatus;

        Failure(int status, String message) {
            super(message);
            mStatus = status;
        }
    }
}
