// Stand-in for the game's server, which can't be had: a small HTTP server on 127.0.0.1 answering
// the paths that net.ApiSevice calls (lottery draw, fragment count, material update config) and
// serving the material pack it offers. Point the app at it through the pref PixelHttp.HOST_PREF.
package com.daltedex.module_pixelpaint.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths served (relative to getHost()):
 * - GET  yellowpage_v3/matrix_general/pixel_paint/lottery: PrizeInfo {prize_count} = fragments won so far.
 * - POST yellowpage_v3/matrix_general/pixel_paint/lottery: draws a prize id 1..8 with {@link #random};
 *   prize 1 adds one fragment, prize 6 two. Answers PrizeInfo {prize, prize_count}.
 * - GET  yellowpage_v3/matrix_general/pixel_paint/config?current_version=N: a ResourceData. Below the
 *   stub's version (bundled material_version.json + 1) it offers the pack below; otherwise no newer pack.
 * - GET  stub/pack/material_data_source.json: the bundled catalogue plus {@link #NEW_IMAGE_ID} in the first tab.
 * - GET  stub/pack/pack.zip: an archive holding data/images/srv_1.json (or non-zip bytes if brokenArchive).
 * The _token parameter is ignored. The bundled materials are read from src/main/assets/materials/
 * relative to the working directory, so run it from the project root:
 *   java -cp target/classes:&lt;gson.jar&gt; com.daltedex.module_pixelpaint.stub.GameServerStub [port] [pop]
 */
public class GameServerStub {
    public static final String NEW_IMAGE_ID = "srv_1";
    static final String MATERIALS_DIR = "src/main/assets/materials/";
    static final String LOTTERY_PATH = "/yellowpage_v3/matrix_general/pixel_paint/lottery";
    static final String CONFIG_PATH = "/yellowpage_v3/matrix_general/pixel_paint/config";
    static final String JSON_PATH = "/stub/pack/material_data_source.json";
    static final String ZIP_PATH = "/stub/pack/pack.zip";

    /** Draws the lottery prize; tests may replace it with a seeded Random. */
    public volatile Random random = new Random();
    /** When true the archive URL answers bytes that are not a zip. */
    public volatile boolean brokenArchive;
    /** How many update checks (GET config) were asked. */
    public final AtomicInteger configRequests = new AtomicInteger();

    private final boolean isPop;
    private final int version;
    private final String catalogue;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int prizeCount;

    public GameServerStub(int port, boolean isPop) throws IOException {
        this.isPop = isPop;
        JsonObject bundledVersion = gson.fromJson(read("material_version.json"), JsonObject.class);
        this.version = bundledVersion.get("version_code").getAsInt() + 1;
        JsonObject cat = gson.fromJson(read("material_data_source.json"), JsonObject.class);
        JsonObject image = new JsonObject();
        image.addProperty("id", NEW_IMAGE_ID);
        image.addProperty("unlock_type", 0);
        cat.getAsJsonArray("tabs").get(0).getAsJsonObject().getAsJsonArray("data_source").add(image);
        this.catalogue = gson.toJson(cat);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(MATERIALS_DIR + name).toPath()), StandardCharsets.UTF_8);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (LOTTERY_PATH.equals(path) && "GET".equals(method)) {
            Map<String, Object> info = new LinkedHashMap<>();
            synchronized (this) {
                info.put("prize_count", prizeCount);
            }
            send(ex, 200, gson.toJson(info).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } else if (LOTTERY_PATH.equals(path) && "POST".equals(method)) {
            Map<String, Object> info = new LinkedHashMap<>();
            synchronized (this) {
                int prize = random.nextInt(8) + 1;
                prizeCount += prize == 1 ? 1 : prize == 6 ? 2 : 0;
                info.put("prize", prize);
                info.put("prize_count", prizeCount);
            }
            send(ex, 200, gson.toJson(info).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } else if (CONFIG_PATH.equals(path) && "GET".equals(method)) {
            configRequests.incrementAndGet();
            int current;
            try {
                current = Integer.parseInt(queryParam(ex.getRequestURI().getRawQuery(), "current_version"));
            } catch (NumberFormatException e) {
                send(ex, 400, "current_version required".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (current < version) {
                List<String> zips = new ArrayList<>(Collections.singletonList(url(ZIP_PATH)));
                data.put("version", version);
                data.put("json", url(JSON_PATH));
                data.put("zip_list", zips);
                data.put("note", "新增一张图片，快来涂色吧！");
            } else {
                // No newer pack: no json, so the download fails and the library stays as it is.
                data.put("version", current);
                data.put("zip_list", new ArrayList<String>());
            }
            data.put("is_pop", isPop);
            send(ex, 200, gson.toJson(data).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } else if (JSON_PATH.equals(path) && "GET".equals(method)) {
            send(ex, 200, catalogue.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } else if (ZIP_PATH.equals(path) && "GET".equals(method)) {
            byte[] body = brokenArchive ? "not a zip archive".getBytes(StandardCharsets.UTF_8) : archive();
            send(ex, 200, body, "application/zip");
        } else {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    private static String queryParam(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    /** The pack: the new picture at the path data.zip uses, unzipped into Constants.BASE_PATH. */
    private byte[] archive() throws IOException {
        int[] map = {
                0, 1, 1, 0, 0, 1, 1, 0,
                1, 2, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1,
                0, 1, 1, 1, 1, 1, 1, 0,
                0, 0, 1, 1, 1, 1, 0, 0,
                0, 0, 0, 1, 1, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0};
        JsonObject picture = new JsonObject();
        picture.addProperty("col", 8);
        picture.addProperty("row", 8);
        JsonArray colors = new JsonArray();
        colors.add("#ffffff");
        colors.add("#e53935");
        colors.add("#ffcdd2");
        picture.add("colors", colors);
        picture.add("map", gson.toJsonTree(map));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data/images/" + NEW_IMAGE_ID + ".json"));
            zip.write(gson.toJson(picture).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        boolean pop = args.length > 1 && "pop".equals(args[1]);
        GameServerStub stub = new GameServerStub(port, pop);
        stub.start();
        System.out.println("Game server stand-in running; set the pref \"server_host\" to " + stub.getHost());
    }
}
