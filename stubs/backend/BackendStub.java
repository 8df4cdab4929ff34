/*
 * Stand-in for the app's back-end server (the paths of com.quarivel.util.ServerUrl), which cannot
 * be reached from here. A small HTTP server on 127.0.0.1 at the port it is given, its state in
 * memory, seeded from backend-data.json beside this file (accounts, express companies with their
 * logos, waybills). It prints one line for each change it makes.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=backend.BackendStub -Dexec.args="8080"
 * and point the app at it with -Dserver.domain=http://127.0.0.1:8080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {

    public static final String DATA_FILE = "stubs/backend/backend-data.json";

    private final File dataDir;
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Map<String, JsonObject> waybills = new LinkedHashMap<>();
    private final List<String> notices = new ArrayList<>();
    private String lastStockCheck;
    private HttpServer server;

    private BackendStub(File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> account : data.getAsJsonObject("accounts").entrySet())
            accounts.put(account.getKey(), account.getValue().getAsString());
        for (JsonElement company : data.getAsJsonArray("companies"))
            companies.put(company.getAsJsonObject().get("id").getAsString(), company.getAsJsonObject());
        for (JsonElement waybill : data.getAsJsonArray("waybills"))
            waybills.put(waybill.getAsJsonObject().get("expressNumber").getAsString(), waybill.getAsJsonObject());
    }

    public static BackendStub start(int port, File dataFile) throws IOException {
        BackendStub stub = new BackendStub(dataFile);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub.new Handler());
        stub.server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + stub.getPort());
        return stub;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : DATA_FILE));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The waybill with this number as the server holds it, or null. */
    public synchronized JsonObject waybill(String number) {
        return waybills.get(number);
    }

    /** The pick-up notices sent so far, "phone: text" each. */
    public synchronized List<String> notices() {
        return new ArrayList<>(notices);
    }

    public synchronized String lastStockCheck() {
        return lastStockCheck;
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                if (exchange.getRequestMethod().equals("GET")) {
                    if (path.equals("/api/express/list/1")) {
                        send(exchange, 200, expressList(exchange.getRequestURI().getQuery()));
                    } else if (path.startsWith("/logo/") && logoExists(path.substring(6))) {
                        byte[] logo = Files.readAllBytes(new File(dataDir, path.substring(6)).toPath());
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                        exchange.sendResponseHeaders(200, logo.length);
                        exchange.getResponseBody().write(logo);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                    return;
                }
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.sendResponseHeaders(401, -1);
                    return;
                }
                JsonElement body;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(reader);
                }
                if (path.startsWith("/waybill/info/")) {
                    send(exchange, 200, lookUp(path.substring("/waybill/info/".length())));
                } else if (path.equals("/waybill/bsave")) {
                    send(exchange, 200, batchSave(body.getAsJsonArray()));
                } else if (path.equals("/inventory/bsave")) {
                    send(exchange, 200, stockCheck(body.getAsJsonArray()));
                } else if (path.equals("/waybill/bupdate")) {
                    send(exchange, 200, sendNotices(body.getAsJsonArray()));
                } else if (path.equals("/mdyn/waybill/save")) {
                    send(exchange, 200, save(body.getAsJsonObject()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } finally {
                exchange.close();
            }
        }
    }

    private void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic "))
            return false;
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(accounts.get(credentials[0]));
    }

    private boolean logoExists(String file) {
        for (JsonObject company : companies.values())
            if (company.get("logo").getAsString().equals(file))
                return true;
        return false;
    }

    private synchronized String expressList(String query) {
        int count = query != null && query.startsWith("count=") ? Integer.parseInt(query.substring(6)) : companies.size();
        JsonArray list = new JsonArray();
        for (JsonObject company : companies.values()) {
            if (list.size() >= count)
                break;
            JsonObject express = company.deepCopy();
            express.addProperty("logo", "http://127.0.0.1:" + getPort() + "/logo/" + company.get("logo").getAsString());
            list.add(express);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        return page.toString();
    }

    /** The waybill as an Order's JSON, or null (an empty answer) when there is none. */
    private synchronized String lookUp(String number) {
        JsonObject waybill = waybills.get(number);
        if (waybill == null)
            return null;
        JsonObject order = waybill.deepCopy();
        JsonObject company = companies.get(text(waybill, "expressId"));
        if (company != null)
            order.addProperty("expressName", company.get("name").getAsString());
        return order.toString();
    }

    private synchronized String batchSave(JsonArray orders) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            String number = text(order, "expressNumber");
            int status = order.get("expressStatus").getAsInt();
            JsonObject waybill = waybills.get(number);
            if (status == 1) {
                waybill = new JsonObject();
                waybill.addProperty("id", "w" + (waybills.size() + 1));
                waybill.addProperty("expressNumber", number);
                waybill.addProperty("recipientPhone", text(order, "recipientPhone"));
                waybill.addProperty("expressId", text(order, "expressId"));
                waybill.add("modeOfDistribution", order.get("modeOfDistribution"));
                waybill.addProperty("expressStatus", 1);
                waybills.put(number, waybill);
                System.out.println("entered " + number + " phone " + text(order, "recipientPhone") + " company "
                        + text(order, "expressId") + " mode " + order.get("modeOfDistribution"));
            } else if (waybill == null) {
                System.out.println("no waybill " + number + ": status " + status + " not applied");
            } else if (status == 2) {
                waybill.addProperty("expressStatus", 2);
                waybill.addProperty("allographNote", text(order, "allographNote"));
                System.out.println("delivered " + number + " signed " + text(order, "allographNote"));
            } else if (status == 4) {
                waybill.addProperty("expressStatus", 4);
                waybill.addProperty("returnNote", text(order, "returnNote"));
                System.out.println("returned " + number + " reason " + text(order, "returnNote"));
            }
        }
        return ok(null);
    }

    private synchronized String stockCheck(JsonArray orders) {
        List<String> counted = new ArrayList<>();
        for (JsonElement order : orders)
            counted.add(text(order.getAsJsonObject(), "expressNumber"));
        List<String> missing = new ArrayList<>();
        for (JsonObject waybill : waybills.values())
            if (waybill.get("expressStatus").getAsInt() == 1 && !counted.contains(text(waybill, "expressNumber")))
                missing.add(text(waybill, "expressNumber"));
        lastStockCheck = "counted " + counted + ", missing " + missing;
        System.out.println("stock check: " + lastStockCheck);
        return ok(null);
    }

    private synchronized String sendNotices(JsonArray orders) {
        for (JsonElement element : orders) {
            String number = text(element.getAsJsonObject(), "expressNumber");
            String phone = text(element.getAsJsonObject(), "recipientPhone");
            String notice = phone + ": 您的快件" + number + "已到驿站，请及时取件";
            notices.add(notice);
            System.out.println("sms " + number + " to " + notice);
        }
        return ok(null);
    }

    private synchronized String save(JsonObject order) {
        String number = text(order, "expressNumber");
        if (!order.has("id"))
            order.addProperty("id", "w" + (waybills.size() + 1));
        waybills.put(number, order);
        System.out.println("saved " + number + " status " + order.get("expressStatus"));
        return ok(order);
    }

    private static String ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", "200");
        result.addProperty("desc", "操作成功");
        if (data != null)
            result.add("data", data);
        return new Gson().toJson(result);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
