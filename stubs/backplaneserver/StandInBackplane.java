// Stand-in for the download backplane server (not the vendor's code; written for this project): the
// server that registers the download SDK's devices and commands them (settings, remote wipe,
// download permissions). The real one is not reachable from this machine; this one runs on
// 127.0.0.1 for tests, keeps its devices and settings in memory and answers the signed POSTs of the
// SDK (backplane2/*Request.kt, backplane/BackplaneActions.java, backplane/sync/BackplaneRequests.java)
// in the JSON shapes that the SDK's response classes read (com/briridor/common/comms/data). It
// hands out no licence: a sync answer carries no licence key or signature.
package backplaneserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInBackplane {

    /** The account's settings that a sync hands to every device (the SDK's sync response keys). */
    private final Map<String, Object> settings = new LinkedHashMap<>();
    /** The registered devices by device id, each as its device_information object. */
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** Downloads granted: by asset id, the device id of each download (by its uuid). */
    private final Map<String, Map<String, String>> downloads = new HashMap<>();
    private final List<Object> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private HttpServer server;

    public StandInBackplane() {
        settings.put("mdd", 5L);       // devices that may download
        settings.put("mpd", 100L);     // downloads per device
        settings.put("mda", 100L);     // downloads per account
        settings.put("mad", 10L);      // downloads of one asset per account
        settings.put("mca", 10L);      // copies of one asset
        settings.put("moff", 2592000L); // seconds a device may stay offline
        settings.put("ead", 2592000L); // expiry after download, seconds
        settings.put("eap", 172800L);  // expiry after first play, seconds
        settings.put("rpq", false);
        settings.put("app_launch_frequency", 0);
    }

    /** Starts serving on 127.0.0.1 at a free port. */
    public synchronized StandInBackplane start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
    }

    /** The base address the SDK joins its endpoints to (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The endpoints asked so far, in order (e.g. "client/register"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The ids of the registered devices. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices.keySet());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.indexOf("/client/") + 1);
        Object body = null;
        byte[] in = ex.getRequestBody().readAllBytes();
        try {
            if (in.length > 0) body = json.fromJson(new String(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            body = null;
        }
        Map<String, Object> answer;
        synchronized (this) {
            requests.add(endpoint);
            answer = body instanceof Map ? answer(endpoint, (Map<?, ?>) body) : null;
        }
        // Every answer carries the server's time; the SDK's clock takes it from the heartbeat's.
        ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        byte[] out = answer == null ? new byte[0] : json.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(answer == null ? (body == null ? 400 : 404) : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> answer(String endpoint, Map<?, ?> body) {
        Map<?, ?> header = body.get("request_header") instanceof Map ? (Map<?, ?>) body.get("request_header") : Collections.emptyMap();
        String deviceId = String.valueOf(header.get("device_id"));
        Map<String, Object> device = devices.get(deviceId);
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (endpoint) {
            case "client/heartbeat":
                return header(answer, 0, "ok");
            case "client/register":
                if ("deregister".equals(body.get("action"))) {
                    if (device == null) return header(answer, -5, "device not registered");
                    devices.remove(deviceId);
                } else {
                    device = register(deviceId, header, device);
                    if (body.get("push_registration") instanceof Map) device.put("push_token", ((Map<?, ?>) body.get("push_registration")).get("token"));
                }
                answer.put("device_information", device);
                return header(answer, 0, "ok");
            case "client/sync":
                if (device == null) return header(answer, -5, "device not registered");
                device.put("last_sync_date", now());
                answer.put("device_information", device);
                answer.put("delete_asset", Collections.emptyList());
                answer.putAll(settings);
                answer.put("usedMddQuota", (long) devices.size());
                answer.put("remote_wipe", false);
                return header(answer, 0, "ok");
            case "client/device":
            case "client/deregisterDevice":
                if (device == null) return header(answer, -5, "device not registered");
                if (body.get("nick_name") != null) device.put("nick_name", body.get("nick_name"));
                Object change = body.get("download_settings");
                if (change instanceof Map) {
                    enable(((Map<?, ?>) change).get("devices_enabled"), true);
                    enable(((Map<?, ?>) change).get("devices_disabled"), false);
                }
                if (body.get("device_id") != null && endpoint.endsWith("deregisterDevice")) devices.remove(String.valueOf(body.get("device_id")));
                answer.put("devices", new ArrayList<>(devices.values()));
                answer.put("device_information", device);
                return header(answer, 0, "ok");
            case "client/registerPush":
            case "client/unregisterPush":
                if (device == null) return header(answer, -5, "device not registered");
                Object push = body.get("push_registration");
                device.put("push_token", push instanceof Map ? ((Map<?, ?>) push).get("token") : null);
                return header(answer, 0, "ok");
            case "client/logevents/2":
                if (body.get("events") instanceof List) events.addAll((List<?>) body.get("events"));
                answer.put("event_error", Collections.emptyList());
                return header(answer, 0, "ok");
            case "client/checkPermissionPreDownloadStart":
                return permission(answer, device, deviceId, String.valueOf(body.get("asset")), String.valueOf(body.get("uuid")));
            case "client/checkPermissionOnDownloadComplete":
            case "client/downloadsRemoved":
            case "client/logAssetsViewed":
                if (device == null) return header(answer, -5, "device not registered");
                if (endpoint.endsWith("downloadsRemoved") && body.get("assets") instanceof List) {
                    for (Object asset : (List<?>) body.get("assets")) {
                        Map<String, String> granted = downloads.get(String.valueOf(asset));
                        if (granted != null) granted.values().removeIf(deviceId::equals);
                    }
                }
                return header(answer, 0, "ok");
            default:
                return null;
        }
    }

    /** A device registers with what its request header says of it; registering again keeps its record. */
    private Map<String, Object> register(String deviceId, Map<?, ?> header, Map<String, Object> device) {
        if (device == null) {
            device = new LinkedHashMap<>();
            device.put("device_id", deviceId);
            device.put("nick_name", String.valueOf(header.get("device_model")));
            device.put("sdk_type", "android");
            device.put("created", now());
            device.put("last_sync_date", 0L);
            device.put("remote_wipe", false);
            device.put("download_enabled", devices.size() < ((Number) settings.get("mdd")).intValue());
            devices.put(deviceId, device);
        }
        for (String key : new String[] {"protocol_version", "client_version", "device_model", "device_version", "external_device_id"}) {
            if (header.get(key) != null) device.put(key, String.valueOf(header.get(key)));
        }
        device.put("last_modified", now());
        return device;
    }

    private void enable(Object ids, boolean enabled) {
        if (!(ids instanceof List)) return;
        for (Object id : (List<?>) ids) {
            Map<String, Object> device = devices.get(String.valueOf(id));
            if (device != null) device.put("download_enabled", enabled);
        }
    }

    /**
     * A download (asset, uuid) by the device is allowed while the device may download and the asset's and account's
     * limits hold; asking again for a download already granted is allowed again and counts once.
     */
    private Map<String, Object> permission(Map<String, Object> answer, Map<String, Object> device, String deviceId, String asset, String uuid) {
        if (device == null) return header(answer, -5, "device not registered");
        Map<String, String> granted = downloads.computeIfAbsent(asset, a -> new LinkedHashMap<>());
        long assetMax = ((Number) settings.get("mad")).longValue();
        long accountMax = ((Number) settings.get("mda")).longValue();
        boolean allowed = granted.containsKey(uuid) || (Boolean.TRUE.equals(device.get("download_enabled"))
                && granted.size() < assetMax && downloads.values().stream().mapToInt(Map::size).sum() < accountMax);
        if (allowed) granted.put(uuid, deviceId);
        Map<String, Integer> byDevice = new LinkedHashMap<>();
        granted.values().forEach(d -> byDevice.merge(d, 1, Integer::sum));
        List<Object> perDevice = new ArrayList<>();
        byDevice.forEach((d, n) -> perDevice.add(Map.of("device", d, "total_downloads", n, "current_downloads", n, "pending_downloads", 0)));
        answer.put("download_allowed", allowed);
        answer.put("account_max", accountMax);
        answer.put("asset_max", assetMax);
        answer.put("copies_max", settings.get("mca"));
        answer.put("asset", Map.of("total_downloads", granted.size(), "downloads", perDevice));
        answer.put("account", Map.of("total_downloads", downloads.values().stream().mapToInt(Map::size).sum(), "downloads", Collections.emptyList()));
        return header(answer, allowed ? 0 : 1, allowed ? "ok" : "download limit reached");
    }

    private static Map<String, Object> header(Map<String, Object> answer, int code, String text) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("timestamp", now());
        header.put("response_code", code);
        header.put("response_string", text);
        answer.put("response_header", header);
        return answer;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
