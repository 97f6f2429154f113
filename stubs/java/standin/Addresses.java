// Stand-in support: the address list that the Places SDK and Mapbox geocoding stand-ins search
// and reverse-geocode instead of Google's and Mapbox's servers. The rows live in the class-path
// resource /addresses.csv (stubs/data/addresses.csv).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Addresses {

    /** One row of /addresses.csv: id,street,number,city,country,lat,lng. */
    public static final class Row {
        public final String id;
        public final String street;
        public final String number;
        public final String city;
        public final String country;
        public final double lat;
        public final double lng;

        Row(String id, String street, String number, String city, String country, double lat, double lng) {
            this.id = id;
            this.street = street;
            this.number = number;
            this.city = city;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        /** "Zeil 106", or the street alone when the row has no number. */
        public String streetWithNumber() {
            return number.isEmpty() ? street : street + " " + number;
        }
    }

    private static List<Row> rows;

    private Addresses() {
    }

    /** The rows in file order, read once from the class path. */
    public static synchronized List<Row> all() {
        if (rows == null) {
            rows = Collections.unmodifiableList(load());
        }
        return rows;
    }

    public static Row byId(String id) {
        for (Row row : all()) {
            if (row.id.equals(id)) return row;
        }
        return null;
    }

    /** The row closest to the point, or null when none lies within maxMeters. */
    public static Row nearest(double lat, double lng, double maxMeters) {
        Row best = null;
        double bestDistance = maxMeters;
        for (Row row : all()) {
            double distance = distanceMeters(lat, lng, row.lat, row.lng);
            if (distance <= bestDistance) {
                best = row;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance on a sphere of radius 6 371 km. */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static List<Row> load() {
        List<Row> list = new ArrayList<>();
        try (InputStream in = Addresses.class.getResourceAsStream("/addresses.csv")) {
            if (in == null) {
                throw new IllegalStateException("class-path resource /addresses.csv is missing");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                String[] f = line.split(",", -1);
                list.add(new Row(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(),
                        Double.parseDouble(f[5].trim()), Double.parseDouble(f[6].trim())));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /addresses.csv", e);
        }
        return list;
    }
}
