/*
 * Stand-in for a reverse-geocoding web service (Google's geocode JSON API): a small local HTTP
 * server that answers "?latlng=lat,lng" with the nearest city of cities.txt lying within MAX_KM,
 * as a locality, or with no result. start() points GeoUtil at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvavia.tweetsgoingon.utility.GeoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeServer {
    public static final double MAX_KM = 30;
    private static GeocodeServer sServer;

    private final List<String[]> mCities = new ArrayList<String[]>();
    private final HttpServer mHttpServer;

    /** Starts the one server of this JVM, once, and points GeoUtil at it. */
    public static synchronized GeocodeServer start() throws IOException {
        if (sServer == null) {
            sServer = new GeocodeServer();
            System.setProperty(GeoUtil.GEOCODE_URL_PROPERTY, "http://127.0.0.1:"
                    + sServer.mHttpServer.getAddress().getPort() + "/maps/api/geocode/json");
        }
        return sServer;
    }

    private GeocodeServer() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                GeocodeServer.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.startsWith("#") && !line.trim().isEmpty())
                mCities.add(line.split(","));
        }
        reader.close();

        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttpServer.setExecutor(Executors.newCachedThreadPool());
        mHttpServer.createContext("/maps/api/geocode/json", this::handle);
        mHttpServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String city = null;
        // Only latlng is read here: no API key is checked, and parameters such as language are
        // ignored, whereas Google's geocoding service requires a key and honours such parameters.
        for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
            if (param.startsWith("latlng=")) {
                String[] latlng = param.substring(7).split(",");
                city = nearestCity(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
            }
        }

        JSONObject answer = new JSONObject();
        try {
            JSONArray results = new JSONArray();
            if (city != null) {
                JSONObject component = new JSONObject().put("long_name", city).put("short_name", city)
                        .put("types", new JSONArray().put("locality").put("political"));
                // Each result carries just one locality component in address_components and no
                // formatted_address or geometry, unlike Google's results, which include both.
                results.put(new JSONObject().put("address_components", new JSONArray().put(component)));
            }
            answer.put("results", results).put("status", city != null ? "OK" : "ZERO_RESULTS");
        } catch (JSONException e) {
            throw new IOException(e);
        }

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String nearestCity(double latitude, double longitude) {
        String nearest = null;
        double nearestKm = MAX_KM;
        for (String[] city : mCities) {
            double km = distanceKm(latitude, longitude, Double.parseDouble(city[1]), Double.parseDouble(city[2]));
            if (km <= nearestKm) {
                nearest = city[0];
                nearestKm = km;
            }
        }
        return nearest;
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
