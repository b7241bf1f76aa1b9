/*
 * Stand-in for the services that the app calls, none of which can be had here. One program on
 * this machine serves:
 * - the ad tracer's service, on port 80 at the tracer's own host (stubs/hosts maps it here) and path;
 * - the Galnofen API, at /galnofen/<method>;
 * - the offer-wall service, at /nativex/;
 * - a StatsD collector on UDP port 8125, which prints each timing it receives.
 * Each answers from what it is sent and from the data files beside this one. Start it alone with
 *   mvn -q compile exec:java -Dexec.mainClass=server.StubServer -Dexec.classpathScope=compile
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final String DATA = "stubs/server/";
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private static final List<JSONObject> clicks = new CopyOnWriteArrayList<JSONObject>();
    /** The StatsD timings received so far. */
    public static final List<String> timings = new CopyOnWriteArrayList<String>();
    private static HttpServer http = null;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server: HTTP on port 80, StatsD on UDP port 8125");
    }

    /** Starts the server once in this process. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode", route(StubServer::tracer));
        http.createContext("/galnofen/", route(StubServer::galnofen));
        http.createContext("/nativex/", route(StubServer::offerwall));
        http.start();
        final DatagramSocket statsd = new DatagramSocket(8125, loopback);
        Thread collector = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    statsd.receive(packet);
                } catch (IOException e) {
                    return;
                }
                timings.add(new String(packet.getData(), 0, packet.getLength()));
                System.out.println("StatsD: " + timings.get(timings.size() - 1));
            }
        });
        collector.setDaemon(true);
        collector.start();
    }

    interface Route {
        Object answer(HttpExchange exchange) throws Exception;
    }

    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Sends the route's answer (text, JSON or bytes), or the status of its refusal. */
    private static HttpHandler route(Route route) {
        return exchange -> {
            int status = 200;
            Object answer;
            try {
                answer = route.answer(exchange);
            } catch (Refused e) {
                status = e.status;
                answer = "{\"error\": " + JSONObject.quote(e.getMessage()) + "}";
            } catch (Exception e) {
                status = 500;
                answer = e.toString();
            }
            byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + file)), "UTF-8");
    }

    private static Map<String, String> params(String text, String separator) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split(separator)) {
            int equals = pair.indexOf('=');
            params.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return params;
    }

    /** The tracer's activation: the app key must be known and the request signed with its hash key. */
    static Object tracer(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        String decoded = new String(Base64.getDecoder().decode(query.substring(query.indexOf('=') + 1)), "UTF-8");
        Map<String, String> request = params(decoded, "&");
        String appKey = request.get("appKey");
        String hashKey = new JSONObject(read("apps.json")).optString(appKey, null);
        if (hashKey == null) {
            return activation(false, 404, "unknown app key " + appKey);
        }
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(hashKey.getBytes("UTF-8"), "HmacMD5"));
        String signed = request.get("puid") + appKey + request.get("vendor") + request.get("pudid");
        String expected = String.format("%032x", new BigInteger(1, mac.doFinal(signed.getBytes("UTF-8"))));
        if (!expected.equals(request.get("signedValue"))) {
            return activation(false, 401, "wrong signature for " + appKey);
        }
        return activation(true, 200, "activated " + appKey + " (" + request.get("activity") + ")");
    }

    private static JSONObject activation(boolean result, int code, String message) throws JSONException {
        return new JSONObject().put("Result", result).put("ResultCode", code).put("ResultMsg", message);
    }

    /** The Galnofen API: its payload is the method and the params that it received. */
    static Object galnofen(HttpExchange exchange) throws Exception {
        JSONObject body;
        try {
            body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        } catch (JSONException e) {
            throw new Refused(400, "the body is not JSON");
        }
        if (body.optString("apiKey").isEmpty()) {
            throw new Refused(401, "no API key");
        }
        String method = exchange.getRequestURI().getPath().substring("/galnofen/".length());
        return new JSONObject().put("method", method).put("params", body.opt("params"));
    }

    /** The offer-wall service: sessions, the offers, clicks, the history, the icon and the web wall. */
    static Object offerwall(HttpExchange exchange) throws Exception {
        String page = exchange.getRequestURI().getPath().substring("/nativex/".length());
        String session = params(exchange.getRequestURI().getQuery(), "&").get("session");
        if (page.equals("icon.png")) {
            return Files.readAllBytes(Paths.get(DATA + page));
        } else if (page.equals("webwall.html")) {
            return read(page);
        } else if (page.equals("session/create")) {
            sessions.add(session);
            return new JSONObject().put("session", session);
        } else if (page.equals("session/end")) {
            return new JSONObject().put("ended", sessions.remove(session));
        } else if (!sessions.contains(session)) {
            throw new Refused(403, "no open session " + session);
        }
        JSONObject data = new JSONObject(read("offers.json"));
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            offers.getJSONObject(i).put("icon", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/nativex/icon.png");
        }
        if (page.equals("offers")) {
            return data;
        } else if (page.equals("history")) {
            return new JSONObject().put("currency", data.get("currency")).put("history", new JSONArray(clicks));
        } else if (page.equals("click")) {
            Map<String, String> click = params(exchange.getRequestURI().getQuery(), "&");
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                if (offer.getString("id").equals(click.get("offer"))) {
                    boolean nonReward = Boolean.parseBoolean(click.get("nonReward"));
                    clicks.add(new JSONObject(offer.toString()).put("reward", nonReward ? 0 : offer.getInt("reward"))
                            .put("nonReward", nonReward));
                    return offer.getString("url");
                }
            }
            throw new Refused(404, "no offer " + click.get("offer"));
        }
        throw new Refused(404, "no page " + page);
    }
}
