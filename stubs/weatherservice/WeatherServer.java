// Stand-in for the weather web service (an OpenWeatherMap-style current-weather API), which can't
// be reached here: a small HTTP server on 127.0.0.1 that answers GET ?lat=..&lon=..[&units=..]
// with the current weather of the nearest place in places.csv, in the same JSON shape.
// Start it with WeatherServer.start(port) (0 picks a free port), or run its main.
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {
    private static final List<String[]> PLACES = new ArrayList<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    PLACES.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path and any query is answered here, and an appid key is never checked, whereas
        // the real service serves only its API paths and rejects a request without a valid key
        // with status 401.
        server.createContext("/", WeatherServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("weather service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        try {
            body = weather(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), query.get("units"));
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String weather(double lat, double lon, String units) {
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new IllegalArgumentException();
        }
        // The reply describes the nearest row of places.csv, not the given point, and its weather
        // values never change apart from dt.
        String[] p = PLACES.get(0);
        for (String[] place : PLACES) {
            if (distance(lat, lon, place) < distance(lat, lon, p)) {
                p = place;
            }
        }
        long sunrise = todayAt(p[9]), sunset = todayAt(p[10]);
        if (sunset < sunrise) {
            sunset += 24 * 60 * 60;
        }
        double celsius = Double.parseDouble(p[4]);
        double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        // Only a subset of the real reply is built, with no fields such as wind, clouds or
        // feels_like.
        return String.format(Locale.US, "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                        + "\"weather\":[{\"id\":%s,\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"humidity\":%s,\"pressure\":%s},"
                        + "\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
                        + "\"name\":\"%s\",\"cod\":200}",
                p[3], p[2], p[7], p[8], temp, p[5], p[6], System.currentTimeMillis() / 1000,
                p[1], sunrise, sunset, p[0]);
    }

    /** Great-circle angle between the point and the place, in radians. */
    private static double distance(double lat, double lon, String[] place) {
        double a = Math.toRadians(lat), b = Math.toRadians(Double.parseDouble(place[2]));
        double dLon = Math.toRadians(lon - Double.parseDouble(place[3]));
        return Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dLon)));
    }

    private static long todayAt(String utcTime) {
        return LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.parse(utcTime)).toEpochSecond(ZoneOffset.UTC);
    }
}
