/*
 * STAND-IN, NOT THE REAL SERVER. A small web service standing in for the app's WCF-style service
 * (http://<host>/Service1.svc/<Method>) and for its banner-image host, written for the tests and the
 * start command. It runs on loopback (StandIns starts it) and answers every method the client calls,
 * computing each answer from the data set in stubs/data/service-data.json and from what the app sent:
 * login checks the password, searches filter by text and area, orders are stored and listed.
 * Answers are shaped as shared/notes/server-contract.md derives them from the client code: HTTP 200,
 * one wrapped "<Method>Result" key, no JSON nulls (missing values are ""), Content-Type
 * "application/json; charset=utf-8". A method it does not know gets HTTP 404, a body that is not a
 * JSON object HTTP 400.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebService {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String SVC = "/service1.svc/";

    private final JsonObject data;
    private final File bannerDir;
    private final Gson gson = new Gson();
    private HttpServer server;

    WebService(File dataFile, File bannerDir) throws IOException {
        this.data = JsonParser.parseString(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        this.bannerDir = bannerDir;
    }

    void start(InetSocketAddress address, Executor executor) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    void stop() {
        if (server != null) server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the app once wrote "Service1.svc//getorderlist": collapse repeated slashes
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith(SVC)) {
                String method = decode(path.substring(SVC.length())).replaceAll("/+$", "").toLowerCase(Locale.ROOT);
                JsonObject body;
                try {
                    body = body(ex);
                } catch (JsonParseException | IllegalStateException e) {
                    send(ex, 400, "text/plain; charset=utf-8", ("The request body is not a JSON object: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement result = call(method, query(ex.getRequestURI().getRawQuery()), body);
                if (result == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("No such method: " + method).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
                }
            } else if (lower.startsWith("/banners/")) {
                File file = new File(bannerDir, decode(path.substring("/banners/".length())));
                boolean inside = file.getCanonicalPath().startsWith(bannerDir.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    send(ex, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "No such image".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Query parameters, looked up by lower-cased name (WCF binds them regardless of case). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(key).toLowerCase(Locale.ROOT), decode(value));
        }
        return q;
    }

    /**
     * The POST body as a JSON object ({} when empty). The app's HttpClient sends ISO-8859-1 without a
     * charset; a declared charset wins, otherwise valid UTF-8 is taken as UTF-8 and anything else as
     * ISO-8859-1.
     */
    private static JsonObject body(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (bytes.length == 0) return new JsonObject();
        String text = null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(type == null ? "" : type);
        if (m.find()) {
            try {
                text = new String(bytes, Charset.forName(m.group(1)));
            } catch (RuntimeException ignored) {
                // unknown charset: fall through
            }
        }
        if (text == null) {
            try {
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                text = new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private JsonElement call(String method, Map<String, String> q, JsonObject b) {
        switch (method) {
            case "checklogin": return wrap("CheckLoginResult", checkLogin(b));
            case "forgotpassword": return wrap("ForgotPasswordResult", forgotPassword(b));
            case "saveregistration": return wrap("SaveRegistrationResult", saveRegistration(b));
            case "savereporterror": return wrap("SaveReportErrorResult", saveReportError(b));
            case "getrolearea": return wrap("GetRoleAreaResult", roleArea());
            case "getadvertisement": return wrap("GetAdvertisementResult", advertisement(p(q, "Area_Id"), p(q, "expdate")));
            case "getproducts": return wrap("GetProductsResult", products(p(q, "search_string"), p(q, "distributor_code"), p(q, "comp")));
            case "getwhproducts": return wrap("GetWhProductsResult", whProducts(p(q, "search_string"), p(q, "distributor_code")));
            case "getdistributor": return wrap("GetDistributorResult", distributors(p(q, "location"), p(q, "search_string"), false));
            case "getalldistributor": return wrap("GetAllDistributorResult", distributors(p(q, "location"), p(q, "search_string"), true));
            case "getsearchedcompany": return wrap("GetSearchedCompanyResult", companies(p(q, "Area_Id"), p(q, "Search_String")));
            case "getsearcheddrug": return wrap("GetSearchedDrugResult", drugs(p(q, "areaid"), p(q, "search_string")));
            case "getdistributorsbyproduct": return wrap("GetDistributorsbyProductResult", distributorsByProduct(p(q, "productId"), p(q, "areaId")));
            case "getsubstituteproducts": return wrap("GetSubstituteProductsResult", substitutes(p(q, "productId")));
            case "whplaceorder": return wrap("PlaceOrderResult", placeOrder(b)); // the client reads PlaceOrderResult
            case "getorderlist": return wrap("getorderlistResult", orderList(p(q, "userid")));
            case "getdistprodlist": return wrap("getdistprodlistResult", distProdList(p(q, "search_string"), p(q, "areaid")));
            case "gettoken": return wrap("GetTokenResult", token(p(q, "update_date")));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- login and account

    private JsonObject checkLogin(JsonObject b) {
        String username = s(b, "username");
        JsonObject user = userByName(username);
        JsonObject r = new JsonObject();
        if (user == null || !s(user, "password").equals(s(b, "password"))) {
            r.addProperty("error_code", "2");
            r.addProperty("error_message", "Incorrect username or password.");
            return r;
        }
        LocalDate today = date(s(b, "currdate"));
        if ((today == null ? LocalDate.now() : today).isAfter(date(s(user, "validUntil")))) {
            r.addProperty("error_code", "0");
            r.addProperty("error_message", "Your account is expired.");
            return r;
        }
        r.addProperty("error_code", "1");
        r.addProperty("error_message", "");
        r.addProperty("userid", s(user, "userid"));
        r.addProperty("username", username); // echoed as typed: the app stores it as the login name
        r.addProperty("FullName", s(user, "fullName"));
        r.addProperty("Email", s(user, "email"));
        r.addProperty("Role", s(byId("roles", s(user, "roleId")), "name"));
        r.addProperty("cityId", s(user, "areaId"));
        r.addProperty("flag", user.get("flag").getAsBoolean());
        r.addProperty("isChange", user.get("isChange").getAsBoolean());
        r.addProperty("PartyName", s(user, "partyName"));
        r.addProperty("partyadd", s(user, "partyAddress"));
        r.addProperty("druglicno", s(user, "drugLicNo"));
        JsonArray screens = new JsonArray();
        for (JsonElement screen : user.getAsJsonArray("screens")) {
            JsonObject o = new JsonObject();
            o.addProperty("ScreenName", screen.getAsString());
            screens.add(o);
        }
        r.add("screens", screens);
        return r;
    }

    private JsonElement forgotPassword(JsonObject b) {
        String name = s(b, "username").trim();
        StandIns.recordForgotPassword(name);
        if (name.isEmpty()) return str("Please enter your username or email.");
        JsonObject user = userByName(name);
        if (user == null) {
            for (JsonObject u : list("users")) {
                if (s(u, "email").equalsIgnoreCase(name)) user = u;
            }
        }
        if (user == null) return str("No account found for " + name + ".");
        String email = s(user, "email");
        int at = Math.max(email.indexOf('@'), 1);
        return str("Your password has been sent to " + email.charAt(0) + "***" + email.substring(at) + ".");
    }

    private JsonElement saveRegistration(JsonObject b) {
        String[] keys = {"name", "compname", "address", "contact", "email", "roleid", "drugLicNo", "IMEI", "areaId", "pcode"};
        Map<String, String> reg = new LinkedHashMap<>();
        for (String key : keys) reg.put(key, s(b, key).trim());
        if (reg.get("name").isEmpty() || reg.get("contact").isEmpty()) {
            return str("Please enter your name and contact number.");
        }
        if (!reg.get("roleid").isEmpty() && byId("roles", reg.get("roleid")) == null) return str("Unknown role.");
        if (!reg.get("areaId").isEmpty() && byId("areas", reg.get("areaId")) == null) return str("Unknown area.");
        StandIns.recordRegistration(reg);
        return str("Registration submitted successfully. Your account will be activated after verification.");
    }

    private JsonElement saveReportError(JsonObject b) {
        String desc = s(b, "report_desc").trim();
        if (desc.isEmpty()) return str("failure");
        StandIns.recordErrorReport(new StandIns.ErrorReport(s(b, "usrid"), desc));
        return str("success");
    }

    private JsonObject roleArea() {
        JsonArray areas = new JsonArray();
        for (JsonObject a : list("areas")) {
            areas.add(obj("AreaId", s(a, "id"), "AreaName", s(a, "name")));
        }
        JsonArray roles = new JsonArray();
        for (JsonObject r : list("roles")) {
            roles.add(obj("RoleId", s(r, "id"), "RoleName", s(r, "name")));
        }
        JsonObject r = new JsonObject();
        r.add("areas", areas);
        r.add("roles", roles);
        return r;
    }

    // ---------------------------------------------------------------- home

    /** Banners of the area still valid on expdate (today when not a dd-MM-yyyy date), Banner1..Banner10. */
    private JsonObject advertisement(String areaId, String expdate) {
        LocalDate day = date(expdate);
        LocalDate on = day == null ? LocalDate.now() : day;
        List<String> banners = new ArrayList<>();
        for (JsonObject ad : list("advertisements")) {
            if (inArea(s(ad, "areaId"), areaId) && !on.isAfter(date(s(ad, "validUntil")))) banners.add(s(ad, "banner"));
        }
        JsonObject r = new JsonObject();
        for (int i = 1; i <= 10; i++) {
            r.addProperty("Banner" + i, i <= banners.size() ? banners.get(i - 1) : "");
        }
        JsonObject footers = data.getAsJsonObject("footers");
        r.addProperty("FooterMessage", footers.has(areaId) ? footers.get(areaId).getAsString() : "");
        return r;
    }

    // ---------------------------------------------------------------- products

    /** The catalogue filtered by name, by the distributor that stocks it and by '|'-separated company ids (or codes). */
    private JsonArray products(String search, String distributorId, String comp) {
        JsonArray r = new JsonArray();
        JsonObject dist = distributorId.isEmpty() ? null : byId("distributors", distributorId);
        if (!distributorId.isEmpty() && dist == null) return r;
        List<String> comps = new ArrayList<>();
        for (String c : comp.split("\\|")) {
            if (!c.trim().isEmpty()) comps.add(c.trim().toLowerCase(Locale.ROOT));
        }
        for (JsonObject p : list("products")) {
            JsonObject company = company(p);
            boolean compOk = comps.isEmpty() || comps.contains(s(company, "id")) || comps.contains(s(company, "code").toLowerCase(Locale.ROOT));
            JsonObject stock = dist == null ? null : stockOf(dist, s(p, "id"));
            if (matches(s(p, "name"), search) && compOk && (dist == null || stock != null)) r.add(product(p, dist, stock));
        }
        return r;
    }

    /** One distributor's stocked products matching the name. */
    private JsonArray whProducts(String search, String distributorId) {
        JsonArray r = new JsonArray();
        JsonObject dist = byId("distributors", distributorId);
        if (dist == null) return r;
        for (JsonObject stock : list(dist, "stock")) {
            JsonObject p = byId("products", s(stock, "productId"));
            if (matches(s(p, "name"), search)) r.add(product(p, dist, stock));
        }
        return r;
    }

    /** Other products of the same drug. */
    private JsonArray substitutes(String productId) {
        JsonArray r = new JsonArray();
        JsonObject product = productByIdOrCode(productId);
        if (product == null) return r;
        for (JsonObject p : list("products")) {
            if (s(p, "drugId").equals(s(product, "drugId")) && !s(p, "id").equals(s(product, "id"))) r.add(product(p, null, null));
        }
        return r;
    }

    /**
     * The keys GetProducts, GetWhProducts and GetSubstituteProducts readers use. With a distributor the
     * rate, scheme and stock are that distributor's (and ProdCode/wholesalerid are added); without one
     * the rate is the catalogue's and the stock the sum over all distributors.
     */
    private JsonObject product(JsonObject p, JsonObject dist, JsonObject stock) {
        JsonObject company = company(p);
        String drug = s(byId("drugs", s(p, "drugId")), "name");
        JsonObject o = new JsonObject();
        o.addProperty("ProductId", s(p, "id"));
        o.addProperty("ProductName", s(p, "name"));
        o.addProperty("CatCode", s(p, "catCode"));
        o.addProperty("Category", s(p, "category"));
        o.addProperty("CompCode", s(company, "code"));
        o.addProperty("CompanyId", s(company, "id"));
        o.addProperty("CompanyName", s(company, "name"));
        o.addProperty("Drug", drug);
        o.addProperty("DrugCode", drug);
        o.addProperty("MRP", s(p, "mrp"));
        o.addProperty("Rate", stock == null ? s(p, "rate") : s(stock, "rate"));
        o.addProperty("Scheme", stock == null ? "" : s(stock, "scheme"));
        o.addProperty("Pack", s(p, "pack"));
        o.addProperty("PackNo", s(p, "packNo"));
        o.addProperty("VAT", s(p, "vat"));
        if (stock != null) {
            o.addProperty("Stock", s(stock, "stock"));
            o.addProperty("ProdCode", s(stock, "prodCode"));
            o.addProperty("wholesalerid", s(dist, "id"));
        } else {
            int total = 0;
            for (JsonObject d : list("distributors")) {
                JsonObject st = stockOf(d, s(p, "id"));
                if (st != null) total += Integer.parseInt(s(st, "stock"));
            }
            o.addProperty("Stock", String.valueOf(total));
        }
        return o;
    }

    // ---------------------------------------------------------------- distributors

    /** GetDistributor / GetAllDistributor: distributors of the area whose name or firm name matches. */
    private JsonObject distributors(String areaId, String search, boolean withContacts) {
        JsonArray arr = new JsonArray();
        for (JsonObject d : list("distributors")) {
            if (!inArea(s(d, "areaId"), areaId) || !(matches(s(d, "name"), search) || matches(s(d, "firmName"), search))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", s(d, "id"));
            o.addProperty("Name", s(d, "name"));
            o.addProperty("FirmName", s(d, "firmName"));
            o.addProperty("Address", s(d, "address"));
            o.addProperty("partycode", s(d, "partyCode"));
            o.addProperty("Location", areaName(s(d, "areaId")));
            if (withContacts) {
                o.addProperty("Contact1", s(d, "contact1"));
                o.addProperty("Contact2", s(d, "contact2"));
                o.addProperty("Contact3", s(d, "contact3"));
                o.addProperty("Email", s(d, "email"));
            }
            JsonArray products = new JsonArray();
            TreeMap<Integer, JsonObject> companies = new TreeMap<>();
            for (JsonObject st : list(d, "stock")) {
                JsonObject p = byId("products", s(st, "productId"));
                JsonObject prod = obj("Id", s(p, "id"), "Name", s(p, "name"));
                prod.addProperty("Rate", s(st, "rate"));
                prod.addProperty("ProdCode", s(st, "prodCode"));
                prod.addProperty("Scheme", s(st, "scheme"));
                products.add(prod);
                JsonObject c = company(p);
                companies.put(c.get("id").getAsInt(), c);
            }
            JsonArray comps = new JsonArray();
            for (JsonObject c : companies.values()) {
                JsonObject co = new JsonObject();
                co.addProperty("Id", c.get("id").getAsInt()); // read with optInt: a number
                co.addProperty("CompCode", s(c, "code"));
                co.addProperty("Name", s(c, "name"));
                comps.add(co);
            }
            o.add("products", products);
            o.add("companies", comps);
            arr.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("bln_Success", arr.size() > 0 ? "true" : "false");
        r.addProperty("Location", areaName(areaId));
        r.add("distributors", arr);
        return r;
    }

    /** Distributors of the area stocking the product (a catalogue ProductId or a distributor's ProdCode). */
    private JsonObject distributorsByProduct(String productId, String areaId) {
        JsonArray promoted = new JsonArray();
        JsonArray normal = new JsonArray();
        JsonObject p = productByIdOrCode(productId);
        for (JsonObject d : list("distributors")) {
            JsonObject st = p == null ? null : stockOf(d, s(p, "id"));
            if (st == null || !inArea(s(d, "areaId"), areaId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", s(d, "id"));
            o.addProperty("Name", s(d, "name"));
            o.addProperty("FirmName", s(d, "firmName"));
            o.addProperty("Address", s(d, "address"));
            o.addProperty("Location", areaName(s(d, "areaId")));
            o.addProperty("Email", s(d, "email"));
            o.addProperty("Contact1", s(d, "contact1"));
            o.addProperty("Contact2", s(d, "contact2"));
            o.addProperty("Contact3", s(d, "contact3"));
            o.addProperty("Price", s(p, "mrp"));
            o.addProperty("Rate", s(st, "rate"));
            o.addProperty("Scheme", s(st, "scheme"));
            o.addProperty("Stock", s(st, "stock"));
            o.addProperty("ShowStock", String.valueOf(d.get("showStock").getAsBoolean()));
            o.addProperty("ProdCode", s(st, "prodCode"));
            (d.get("promoted").getAsBoolean() ? promoted : normal).add(o);
        }
        JsonObject r = new JsonObject();
        r.add("promotedDistributors", promoted);
        r.add("normalDistributors", normal);
        return r;
    }

    /** Companies whose name or code matches, each with the distributors of the area that carry it. */
    private JsonArray companies(String areaId, String search) {
        JsonArray r = new JsonArray();
        for (JsonObject c : list("companies")) {
            if (!matches(s(c, "name"), search) && !s(c, "code").equalsIgnoreCase(search.trim())) continue;
            JsonArray dists = new JsonArray();
            for (JsonObject d : list("distributors")) {
                if (!inArea(s(d, "areaId"), areaId)) continue;
                boolean carries = false;
                for (JsonObject st : list(d, "stock")) {
                    carries |= s(company(byId("products", s(st, "productId"))), "id").equals(s(c, "id"));
                }
                if (!carries) continue;
                JsonObject o = new JsonObject();
                o.addProperty("Distributor_Id", s(d, "id"));
                o.addProperty("Distributor_Name", s(d, "name"));
                o.addProperty("FirmName", s(d, "firmName"));
                o.addProperty("Distributor_Full_Address", s(d, "address"));
                o.addProperty("Distributor_Email", s(d, "email"));
                o.addProperty("Distributor_Contact1", s(d, "contact1"));
                o.addProperty("Distributor_Contact2", s(d, "contact2"));
                o.addProperty("Distributor_Contact3", s(d, "contact3"));
                o.addProperty("Distributor_Location", areaName(s(d, "areaId"))); // compared with the city name by the app
                dists.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("Company_ID", c.get("id").getAsInt());
            o.addProperty("Company_Code", s(c, "code"));
            o.addProperty("Company_Name", s(c, "name"));
            o.add("Distributors", dists);
            r.add(o);
        }
        return r;
    }

    /** Drugs whose name matches, each with its products; Rate/Scheme are the best offer in the area. */
    private JsonArray drugs(String areaId, String search) {
        JsonArray r = new JsonArray();
        for (JsonObject drug : list("drugs")) {
            if (!matches(s(drug, "name"), search)) continue;
            JsonArray prods = new JsonArray();
            for (JsonObject p : list("products")) {
                if (!s(p, "drugId").equals(s(drug, "id"))) continue;
                JsonObject best = null;
                for (JsonObject d : list("distributors")) {
                    JsonObject st = stockOf(d, s(p, "id"));
                    if (st != null && inArea(s(d, "areaId"), areaId)
                            && (best == null || Double.parseDouble(s(st, "rate")) < Double.parseDouble(s(best, "rate")))) best = st;
                }
                JsonObject company = company(p);
                JsonObject o = new JsonObject();
                o.addProperty("ProductId", s(p, "id"));
                o.addProperty("ProductName", s(p, "name"));
                o.addProperty("CompanyCode", s(company, "code"));
                o.addProperty("CompanyId", s(company, "id"));
                o.addProperty("CompanyName", s(company, "name"));
                o.addProperty("MRP", s(p, "mrp"));
                o.addProperty("Rate", best == null ? s(p, "rate") : s(best, "rate"));
                o.addProperty("Scheme", best == null ? "" : s(best, "scheme"));
                o.addProperty("Pack", s(p, "pack"));
                o.addProperty("PackQty", s(p, "packNo"));
                o.addProperty("Category", s(p, "category"));
                prods.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("DrugId", s(drug, "id"));
            o.addProperty("DrugName", s(drug, "name"));
            o.addProperty("DrugDescription", s(drug, "description"));
            o.add("productslist", prods);
            r.add(o);
        }
        return r;
    }

    /**
     * Distributors of the area with their products matching the text (all of a distributor's products
     * when the text is its id or party code). Read with Gson by NewProductSearchActivity.
     */
    private JsonObject distProdList(String search, String areaId) {
        JsonArray distdata = new JsonArray();
        for (JsonObject d : list("distributors")) {
            if (!inArea(s(d, "areaId"), areaId)) continue;
            boolean whole = s(d, "id").equals(search.trim()) || s(d, "partyCode").equalsIgnoreCase(search.trim());
            JsonArray prods = new JsonArray();
            for (JsonObject st : list(d, "stock")) {
                JsonObject p = byId("products", s(st, "productId"));
                if (!whole && !matches(s(p, "name"), search)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("ProductCode", s(st, "prodCode"));
                o.addProperty("ProductName", s(p, "name"));
                o.addProperty("CompCode", s(company(p), "code"));
                o.addProperty("GST", s(p, "vat"));
                o.addProperty("MRP", s(p, "mrp"));
                o.addProperty("Pack", s(p, "pack"));
                o.addProperty("Rate", s(st, "rate"));
                o.addProperty("Scheme", s(st, "scheme"));
                o.addProperty("Stock", s(st, "stock"));
                prods.add(o);
            }
            if (prods.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("distcode", s(d, "partyCode"));
            o.addProperty("distid", s(d, "id"));
            o.addProperty("distname", s(d, "firmName"));
            o.add("proddata", prods);
            distdata.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("error_code", distdata.size() > 0 ? "0" : "1");
        r.addProperty("error_message", distdata.size() > 0 ? "" : "No products found.");
        r.add("distdata", distdata);
        return r;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Stores the order sent by Urls.replicateWHPlaceOrderParams and answers its new number; "" (the
     * app then keeps the cart offline) when no line has a quantity above 0 or the retailer or the
     * distributor is unknown. Lines with quantity 0 (company carts send every product) are dropped.
     */
    private JsonElement placeOrder(JsonObject b) {
        JsonArray orders = b.has("orders") && b.get("orders").isJsonArray() ? b.getAsJsonArray("orders") : new JsonArray();
        List<StandIns.OrderLine> lines = new ArrayList<>();
        JsonObject first = null;
        double sum = 0;
        for (JsonElement e : orders) {
            if (!e.isJsonObject()) continue;
            JsonObject line = e.getAsJsonObject();
            if (first == null) first = line;
            double qty = number(s(line, "quantity"));
            if (!(qty > 0)) continue;
            String code = s(line, "Productcode");
            lines.add(new StandIns.OrderLine(code, s(line, "quantity"), s(line, "total")));
            double total = number(s(line, "total"));
            if (Double.isNaN(total)) {
                JsonObject st = stockByCode(byId("distributors", s(line, "WholesalerId")), code);
                total = st == null ? 0 : qty * Double.parseDouble(s(st, "rate"));
            }
            sum += total;
        }
        if (first == null || lines.isEmpty()) return str("");
        JsonObject user = byKey("users", "userid", s(first, "RetailerId"));
        JsonObject dist = byId("distributors", s(first, "WholesalerId"));
        if (user == null || dist == null) return str("");
        String grand = s(first, "GrandTotal");
        String total = Double.isNaN(number(grand)) ? String.format(Locale.ROOT, "%.2f", sum) : grand;
        StandIns.Order order = StandIns.storeOrder(s(user, "userid"), s(dist, "id"), s(dist, "firmName"), s(first, "OrderDate"), total, lines);
        return str(order.orderNo());
    }

    /** The user's stored orders, newest first. */
    private JsonObject orderList(String userId) {
        JsonArray arr = new JsonArray();
        List<StandIns.Order> orders = StandIns.orders();
        for (int i = orders.size() - 1; i >= 0; i--) {
            StandIns.Order o = orders.get(i);
            if (!o.userId().equals(userId.trim())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("orderno", o.orderNo());
            row.addProperty("orddate", o.orderDate());
            row.addProperty("orderamt", o.total());
            row.addProperty("wholesalerid", o.distributorId());
            row.addProperty("wholesalername", o.distributorName());
            arr.add(row);
        }
        JsonObject r = new JsonObject();
        r.addProperty("error_code", arr.size() > 0 ? "0" : "1");
        r.addProperty("error_message", arr.size() > 0 ? "" : "No orders found.");
        r.add("orderdata", arr);
        return r;
    }

    // ---------------------------------------------------------------- sync

    /** Names of the tables changed after update_date (all of them for an empty or unreadable date). */
    private JsonArray token(String updateDate) {
        LocalDate since = date(updateDate);
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tableChanges").entrySet()) {
            if (since == null || date(e.getValue().getAsString()).isAfter(since)) r.add(e.getKey());
        }
        return r;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> list(String key) {
        return list(data, key);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject byKey(String table, String key, String value) {
        for (JsonObject o : list(table)) {
            if (s(o, key).equals(value.trim())) return o;
        }
        return null;
    }

    private JsonObject byId(String table, String id) {
        return byKey(table, "id", id);
    }

    private JsonObject userByName(String name) {
        for (JsonObject u : list("users")) {
            if (s(u, "username").equalsIgnoreCase(name.trim())) return u;
        }
        return null;
    }

    private JsonObject company(JsonObject product) {
        return byId("companies", s(product, "companyId"));
    }

    private static JsonObject stockOf(JsonObject dist, String productId) {
        for (JsonObject st : list(dist, "stock")) {
            if (s(st, "productId").equals(productId)) return st;
        }
        return null;
    }

    private static JsonObject stockByCode(JsonObject dist, String prodCode) {
        if (dist == null) return null;
        for (JsonObject st : list(dist, "stock")) {
            if (s(st, "prodCode").equalsIgnoreCase(prodCode)) return st;
        }
        return null;
    }

    private JsonObject productByIdOrCode(String id) {
        JsonObject p = byId("products", id);
        if (p != null) return p;
        for (JsonObject d : list("distributors")) {
            JsonObject st = stockByCode(d, id.trim());
            if (st != null) return byId("products", s(st, "productId"));
        }
        return null;
    }

    private String areaName(String areaId) {
        JsonObject a = byId("areas", areaId);
        return a == null ? "" : s(a, "name");
    }

    /** An empty area, or the "All Area" id, takes every area. */
    private boolean inArea(String itemArea, String requested) {
        String r = requested.trim();
        return r.isEmpty() || r.equals(s(data, "allAreasId")) || r.equals(itemArea);
    }

    private static boolean matches(String text, String search) {
        return text.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT));
    }

    /** A string member as text: "" when missing or null, a number's or boolean's own text otherwise. */
    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String p(Map<String, String> q, String name) {
        return q.getOrDefault(name.toLowerCase(Locale.ROOT), "");
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim(), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static JsonObject obj(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static JsonElement str(String s) {
        return new com.google.gson.JsonPrimitive(s);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
