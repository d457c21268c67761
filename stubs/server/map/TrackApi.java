// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: the track server of
// location.engine.LocationResultLogger (track-login GET and the UDP receiver).
package server.map;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Track-login (BdidFetchThread): "&os=Android&serial=<hash>|<appSecret>&device=..&bdid=..&type=0&t=.."
 * answers the device's track id when the secret belongs to a known app. Track uploads arrive as UDP
 * datagrams "<track id>|<phoneBrand>|<records>" and are kept in arrival order.
 */
final class TrackApi {

    private final MapData data;
    private final DatagramSocket socket;
    private final Thread receiver;
    /** Track id -> the device text it logged in with. */
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<TrackPacket> packets = new ArrayList<>();

    TrackApi(MapData data, int port) {
        this.data = data;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (SocketException e) {
            throw new UncheckedIOException(e);
        }
        receiver = new Thread(this::receive, "map-server-track");
        receiver.setDaemon(true);
        receiver.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }

    Reply login(Req req) {
        String serial = req.param("serial");
        int bar = serial.lastIndexOf('|');
        if (!"Android".equals(req.param("os")) || bar < 0 || !data.appSecrets.containsValue(serial.substring(bar + 1))) {
            return Reply.fail(403, "unknown app");
        }
        String id = "trk-" + MapData.md5(serial.substring(0, bar).getBytes(StandardCharsets.UTF_8)).substring(0, 12);
        synchronized (this) {
            devices.put(id, req.param("device"));
        }
        return Reply.text(id + "\n");
    }

    synchronized List<TrackPacket> packets() {
        return new ArrayList<>(packets);
    }

    private void receive() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String[] parts = text.split("\\|");
            if (parts.length < 2) {
                continue;
            }
            List<TrackPacket.Fix> fixes = new ArrayList<>();
            for (int i = 2; i < parts.length; i++) {
                String[] f = parts[i].split(",");
                if (f.length == 6) {
                    try {
                        fixes.add(new TrackPacket.Fix(f));
                    } catch (NumberFormatException e) {
                        // a damaged record is dropped, the rest of the upload is kept
                    }
                }
            }
            synchronized (this) {
                packets.add(new TrackPacket(parts[0], devices.containsKey(parts[0]), parts[1], fixes));
            }
        }
    }
}
