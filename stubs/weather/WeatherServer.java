// Stand-in for the current-weather web service behind WebServicesURLs.weatherURL, which these
// machines cannot reach. It answers GET .../data/2.5/weather?lat=..&lon=..&units=.. with the
// station nearest to lat/lon from stations.csv, also when reached as an HTTP proxy (the whole URL
// in the request line). Run from the project's root: java stubs/weather/WeatherServer.java PORT
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves fixed readings from a file and ignores any appid key, unlike the real service, which
 * refuses a request without a valid key with status 401.
 */
public class WeatherServer {

    static final class Station {
        final String name, description;
        final double latitude, longitude, kelvin, humidity, windMs;

        Station(String[] f) {
            name = f[0];
            latitude = Double.parseDouble(f[1]);
            longitude = Double.parseDouble(f[2]);
            kelvin = Double.parseDouble(f[3]);
            humidity = Double.parseDouble(f[4]);
            windMs = Double.parseDouble(f[5]);
            description = f[6];
        }
    }

    public static void main(String[] args) throws IOException {
        Path stations = Paths.get(args.length > 1 ? args[1] : "stubs/weather/stations.csv");
        HttpServer server = start(Integer.parseInt(args[0]), stations);
        System.out.println("Weather stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path stationsFile) throws IOException {
        List<Station> stations = new ArrayList<>();
        for (String line : Files.readAllLines(stationsFile, StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                stations.add(new Station(line.split(",")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, stations));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<Station> stations) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/data/2.5/weather")) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"not found\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        Station nearest = null;
        double best = Double.MAX_VALUE;
        for (Station station : stations) {
            double d = distanceKm(lat, lon, station.latitude, station.longitude);
            if (d < best) {
                best = d;
                nearest = station;
            }
        }
        String units = query.getOrDefault("units", "");
        double temp = nearest.kelvin, wind = nearest.windMs;
        if (units.equals("metric")) {
            temp = nearest.kelvin - 273.15;
        } else if (units.equals("imperial")) {
            temp = (nearest.kelvin - 273.15) * 9 / 5 + 32;
            wind = nearest.windMs * 2.236936;
        }
        // The body carries only coordinates, one description, temperature, humidity, wind speed,
        // name and cod, while the real response also has fields such as the weather's id and icon,
        // pressure and sys.
        send(exchange, 200, String.format(Locale.US,
                "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"humidity\":%.0f},\"wind\":{\"speed\":%.2f},\"name\":\"%s\",\"cod\":200}",
                nearest.longitude, nearest.latitude, nearest.description, temp, nearest.humidity, wind, nearest.name));
    }

    /** Great-circle distance on a 6371 km sphere. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
