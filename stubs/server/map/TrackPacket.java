// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: one received track upload.
package server.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One UDP track upload of location.engine.LocationResultLogger: "device|phoneBrand|" followed by
 * records "lon,lat,floor,millis,bdid,count|".
 */
public final class TrackPacket {

    /** One buffered fix: where, on which floor and in which building, and how often it repeated. */
    public static final class Fix {
        public final double lon;
        public final double lat;
        public final int floor;
        public final long time;
        public final String bdid;
        public final int count;

        Fix(String[] f) {
            lon = Double.parseDouble(f[0]);
            lat = Double.parseDouble(f[1]);
            floor = Integer.parseInt(f[2]);
            time = Long.parseLong(f[3]);
            bdid = f[4];
            count = Integer.parseInt(f[5]);
        }
    }

    /** The id the track-login gave the device (AppConfig.captureResult). */
    public final String device;
    /** False when no track-login gave out this id. */
    public final boolean known;
    public final String phoneBrand;
    public final List<Fix> fixes;

    TrackPacket(String device, boolean known, String phoneBrand, List<Fix> fixes) {
        this.device = device;
        this.known = known;
        this.phoneBrand = phoneBrand;
        this.fixes = Collections.unmodifiableList(new ArrayList<>(fixes));
    }
}
