/*
 * Stand-in for the update server, which can't be reached from here. It answers the app's
 * {@code POST <base>setting/versions/device} from a catalog (catalog.json and the files beside it)
 * and serves those files, on 127.0.0.1 only.
 */
package updateserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okio.ByteString;

public class UpdateServer {

    private final Path dataDir;
    private final JsonObject catalog;
    private final HttpServer server;

    public UpdateServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.catalog = new JsonParser().parse(Files.readString(dataDir.resolve("catalog.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/setting/versions/device", this::versions);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** The base URL the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void versions(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0]);
            return;
        }
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement typeCode = request.get("deviceTypeCode");
        JsonObject device = typeCode == null || typeCode.isJsonNull() ? null : catalog.getAsJsonObject(typeCode.getAsString());
        JsonObject answer = new JsonObject();
        JsonArray apps = new JsonArray();
        answer.add("deviceAppVersionList", apps);
        if (device != null) {
            for (JsonElement element : device.getAsJsonArray("apps")) {
                JsonObject app = element.getAsJsonObject().deepCopy();
                describeFile(app, app.remove("file").getAsString());
                apps.add(app);
            }
            JsonObject firmware = device.getAsJsonObject("firmware");
            String reported = request.getAsJsonObject("deviceFirmwareVersion").get("versionNumber").getAsString();
            if (firmware != null && !firmware.get("versionNumber").getAsString().equals(reported)) {
                JsonObject offer = new JsonObject();
                offer.add("versionNumber", firmware.get("versionNumber"));
                describeFile(offer, firmware.get("file").getAsString());
                answer.add("deviceFirmwareVersion", offer);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void describeFile(JsonObject model, String fileName) throws IOException {
        model.addProperty("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + fileName);
        model.addProperty("checksum", ByteString.of(Files.readAllBytes(dataDir.resolve("files").resolve(fileName))).sha256().hex());
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** Runs the stand-in alone: {@code [port] [data folder]}, by default 8080 and stubs/server-data. */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Paths.get(args.length > 1 ? args[1] : "stubs/server-data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("update server stand-in at " + server.baseUrl());
    }
}
