// Stand-in for the app's server (it cannot be had here): answers WeiBangApi's update check from
// the zips in a folder, one per module name (<name>.zip), and serves those zips, on loopback.
// Command line: zipFolder port isforceupdate ischeckupdateateverytimeload checkupdatetimesecond
package com.calnovan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Long.parseLong(args[4]));
    }

    public static HttpServer start(File folder, int port, int isForceUpdate, int checkEveryLoad, long checkSeconds) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/checkAndGetReactNativeCode", exchange -> {
            try {
                JSONArray asked = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("apps");
                JSONArray apps = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    String name = asked.getJSONObject(i).getString("name");
                    File zip = new File(folder, name + ".zip");
                    String md5 = zip.isFile() ? md5(zip) : null;
                    if (md5 != null && !md5.equals(asked.getJSONObject(i).optString("md5"))) {
                        apps.put(new JSONObject().put("name", name).put("md5", md5)
                                .put("gzip", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/zips/" + zip.getName())
                                .put("isforceupdate", isForceUpdate).put("ischeckupdateateverytimeload", checkEveryLoad)
                                .put("checkupdatetimesecond", checkSeconds));
                    }
                }
                send(exchange, 200, new JSONObject().put("data", new JSONObject().put("apps", apps)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/zips/", exchange -> {
            File zip = new File(folder, exchange.getRequestURI().getPath().substring("/zips/".length()));
            if (zip.isFile()) {
                send(exchange, 200, Files.readAllBytes(zip.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
