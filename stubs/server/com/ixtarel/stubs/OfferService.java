/*
 * Replacement of the offer service for this machine (the real one can't be had here). It serves
 * every call of com.ixtarel.sdk.network.IxtarelApiClient from the data file that
 * stubs/offer-service-data.json holds (or the file that -Dixtarel.data names): offers by
 * category and age, the IP service, survey providers and surveys, the survey panel's user and
 * profile form, the user's clicks and claims, and the offers' images from stubs/img/. Profiles and claims that are sent are kept in
 * memory while it runs. Run it alone with: OfferService [port] [data file].
 */
package com.ixtarel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferService {

    public static final String DEFAULT_DATA = "stubs/offer-service-data.json";

    private final JsonObject data;
    /** The offers' images: the img folder beside the data file. */
    private final Path images;
    private final HttpServer server;
    /** sub_id of each user who sent the survey profile, with the answers and panel id given. */
    private final Map<String, Map<String, String>> panelists = new HashMap<>();
    private final JsonArray pending = new JsonArray();
    private long lastClaimId;

    public OfferService(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement claim : data.getAsJsonArray("credited")) {
            lastClaimId = Math.max(lastClaimId, claim.getAsJsonObject().get("id").getAsLong());
        }
        images = Paths.get(dataFile).toAbsolutePath().resolveSibling("img");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts it and gives the address to set as the ixtarel.service property. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : System.getProperty("ixtarel.data", DEFAULT_DATA);
        System.out.println("Offer service on " + new OfferService(port, file).start());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/panelist")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                query.putAll(parse(form));
            }
            if (path.startsWith("/img/")) {
                Path image = images.resolve(path.substring(5)).normalize();
                if (!image.startsWith(images) || !Files.isRegularFile(image)) {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                } else {
                    byte[] bytes = Files.readAllBytes(image);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            } else if (path.equals("/ipsrv")) {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                ip.addProperty("zipRe", data.get("zipRe").getAsString());
                send(exchange, 200, ip.toString());
            } else if (!text(data, "api_key").equals(query.get("api_key"))
                    || !text(data, "api_secret").equals(query.get("api_secret"))) {
                send(exchange, 401, "{\"error\":\"invalid api_key or api_secret\"}");
            } else if (path.equals("/api/panelist")) {
                send(exchange, 200, register(query));
            } else if (path.equals("/v2/claims") && "POST".equals(exchange.getRequestMethod())) {
                try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonObject form = new JsonParser().parse(body).getAsJsonObject();
                    JsonObject answer = claim(query.get("sub_id"), form);
                    send(exchange, answer.has("error") ? 400 : 200, answer.toString());
                }
            } else {
                JsonElement answer = get(exchange, path, query);
                if (answer == null) send(exchange, 404, "{\"error\":\"not found\"}");
                else send(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"" + e + "\"}");
        }
    }

    private synchronized JsonElement get(HttpExchange exchange, String path, Map<String, String> query) {
        String subId = query.get("sub_id");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/v2/offers":
                return offers(query.get("category"), query.get("age"), subId, base);
            case "/v2/surveys/users":
                JsonObject user = new JsonObject();
                Map<String, String> panelist = panelists.get(subId);
                boolean known = panelist != null || contains(data.getAsJsonArray("panelists"), subId);
                user.addProperty("sub_id", known ? Long.parseLong(panelist != null ? panelist.get("panel_id") : "1") : 0);
                return user;
            case "/v2/surveys/prv/list":
                return data.getAsJsonArray("providers");
            case "/v2/surveys/prv":
                return surveys(query.get("provider_key"), subId);
            case "/v2/surveys":
                return surveys(null, subId);
            case "/v2/claims/clicks":
                JsonArray clicks = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("clicks")) {
                    JsonObject click = e.getAsJsonObject();
                    if (!text(click, "sub_id").equals(subId)) continue;
                    JsonObject out = click.deepCopy();
                    out.remove("offer_id");
                    out.add("offer", offerArray(text(click, "offer_id"), subId, base));
                    if (pendingClaimOf(text(click, "uuid")) != null) out.addProperty("claimStatus", "pending");
                    clicks.add(out);
                }
                return clicks;
            case "/v2/claims/pending":
                JsonArray mine = new JsonArray();
                for (JsonElement e : pending) {
                    JsonObject claim = e.getAsJsonObject().deepCopy();
                    claim.remove("form");
                    if (text(claim, "sub_id").equals(subId)) mine.add(claim);
                }
                return mine;
            case "/v2/claims/credited":
                JsonArray credited = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("credited")) {
                    JsonObject claim = e.getAsJsonObject();
                    if (!text(claim, "sub_id").equals(subId)) continue;
                    JsonObject out = claim.deepCopy();
                    out.add("offer", offerArray(text(claim, "offer_id"), subId, base));
                    credited.add(out);
                }
                return credited;
            default:
                return null;
        }
    }

    /** Offers of any of the comma-separated categories whose min_age the given age reaches. */
    private JsonArray offers(String categories, String age, String subId, String base) {
        List<String> wanted = Arrays.asList(categories == null ? new String[0] : categories.split(","));
        JsonArray offers = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!wanted.contains(text(offer, "category"))) continue;
            if (age != null && !age.isEmpty() && offer.has("min_age")
                    && Integer.parseInt(age) < offer.get("min_age").getAsInt()) continue;
            offers.add(forUser(offer, subId, base));
        }
        return offers;
    }

    private JsonArray surveys(String providerKey, String subId) {
        JsonArray surveys = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveys")) {
            JsonObject survey = e.getAsJsonObject();
            if (providerKey != null && !providerKey.equals(text(survey, "provider"))) continue;
            JsonObject out = survey.deepCopy();
            out.addProperty("offer_url", text(survey, "offer_url") + "?sub_id=" + subId);
            surveys.add(out);
        }
        return surveys;
    }

    private JsonObject forUser(JsonObject offer, String subId, String base) {
        JsonObject out = offer.deepCopy();
        out.addProperty("offer_url", text(offer, "offer_url") + "?sub_id=" + subId);
        out.addProperty("img_url", base + text(offer, "img_url"));
        return out;
    }

    private JsonArray offerArray(String offerId, String subId, String base) {
        JsonArray array = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("offers")) {
            if (text(e.getAsJsonObject(), "id").equals(offerId)) array.add(forUser(e.getAsJsonObject(), subId, base));
        }
        return array;
    }

    private synchronized String register(Map<String, String> form) {
        String userId = form.get("user_id");
        if (userId == null || userId.isEmpty()) return "MISSING_USER_ID";
        Map<String, String> answers = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            String answer = form.get("answers[" + i + "]");
            if (answer == null || answer.isEmpty()) return "MISSING_ANSWER_" + i;
            answers.put("answers[" + i + "]", answer);
        }
        answers.put("panel_id", String.valueOf(100 + panelists.size() + 1));
        panelists.put(userId, answers);
        return "OK";
    }

    /** Keeps a claim for one of the user's claimable clicks that has no claim yet. */
    private synchronized JsonObject claim(String subId, JsonObject form) {
        JsonObject answer = new JsonObject();
        JsonObject click = null;
        for (JsonElement e : data.getAsJsonArray("clicks")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "uuid").equals(text(form, "click_uuid")) && text(c, "sub_id").equals(subId)) click = c;
        }
        for (String field : new String[]{"name", "email", "subject", "description"}) {
            if (text(form, field).isEmpty()) answer.addProperty("error", "missing " + field);
        }
        if (!form.has("attachments") || form.getAsJsonArray("attachments").size() == 0) {
            answer.addProperty("error", "missing attachments");
        }
        if (click == null || !click.get("claimeable").getAsBoolean()) {
            answer.addProperty("error", "no claimable click " + text(form, "click_uuid"));
        } else if (pendingClaimOf(text(click, "uuid")) != null) {
            answer.addProperty("error", "click already claimed");
        }
        if (answer.has("error")) return answer;
        JsonObject claim = new JsonObject();
        claim.addProperty("id", ++lastClaimId);
        claim.addProperty("sub_id", subId);
        claim.addProperty("click_uuid", text(click, "uuid"));
        claim.add("offer", offerArray(text(click, "offer_id"), subId, ""));
        claim.addProperty("pending_date", System.currentTimeMillis());
        claim.add("form", form);
        pending.add(claim);
        answer.addProperty("id", lastClaimId);
        return answer;
    }

    private JsonObject pendingClaimOf(String clickUuid) {
        for (JsonElement e : pending) {
            if (text(e.getAsJsonObject(), "click_uuid").equals(clickUuid)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
