/*
 * Stand-in for the app's backend server, for runs and tests on this machine.
 * It replaces the real server behind DriverService (routes "driver/..." and "pelanggan/..."), which
 * cannot be had. A small HTTP server (com.sun.net.httpserver + Gson) on the loopback address with
 * in-memory data seeded from /backend/seed.json (stubs/backend/seed.json). It serves only the
 * endpoints the app's jobs call, checks HTTP Basic auth (phone or email + password) on every call,
 * and does the work itself: moves orders through their states, moves balances, stores chats,
 * computes routes and records notices. Nothing is written to disk.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs each request through serve, which strips leading slashes from the path, looks it up in the
 * routes table and answers 404 for unknown paths or any method but POST, 400 for a body that is
 * not JSON, and 401 when the Basic credentials match no driver. Authentication and the handler
 * call run together under the server's lock, so handlers never interleave while they read and
 * change the shared state object that the seed is loaded into and that the test accessors expose.
 * Handlers report most refusals as message text in a 200 reply; a runtime exception inside one
 * becomes a 500. Orders move through accept, step and cancel, and finish pays the driver through
 * the wallet entries that the wallet endpoint later totals.
 */
public class BackendServer {

    /** One endpoint: the parsed JSON body and the driver the Basic credentials belong to. */
    private interface Endpoint {
        JsonObject handle(JsonObject body, JsonObject me);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /** Average city driving speed used for route durations, in metres per second (25 km/h). */
    private static final double SPEED_MPS = 25000.0 / 3600.0;

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private int imageCounter;

    private BackendServer(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
        for (String list : new String[]{"notices", "requests"}) {
            state.add(list, new JsonArray());
        }
        state.add("chat_images", new JsonObject());
        routes();
        server.createContext("/", this::serve);
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http, loadSeed());
        http.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's Retrofit client should use, e.g. http://localhost:8080/ . */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- state access for tests

    /** The live in-memory state (seed.json plus "notices", "requests", "chat_images"). */
    public synchronized JsonObject state() {
        return state;
    }

    /** A driver's current balance. */
    public synchronized long saldo(String driverId) {
        return byId("drivers", driverId).get("wallet_saldo").getAsLong();
    }

    /** A transaction's current status (1 waiting .. 5 cancelled). */
    public synchronized int status(String idtrans) {
        return byId("transaksi", idtrans).get("status").getAsInt();
    }

    /** Copies of the notices recorded by device_notif, chat_notif and notifnesignal. */
    public synchronized List<JsonObject> notices() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("notices")) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("/backend/seed.json is not on the class path");
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Endpoint endpoint = routes.get(path);
            if (endpoint == null || !"POST".equals(ex.getRequestMethod())) {
                reply(ex, 404, msg("not found"));
                return;
            }
            JsonObject body;
            try (InputStream in = ex.getRequestBody()) {
                JsonElement parsed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                reply(ex, 400, msg("bad request"));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                JsonObject me = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                if (me == null) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"driver\"");
                    reply(ex, 401, msg("Nomor telepon atau password salah"));
                    return;
                }
                answer = endpoint.handle(body, me);
            }
            reply(ex, 200, answer);
        } catch (RuntimeException e) {
            reply(ex, 500, msg("error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Basic credentials: username is a driver's phone or email, password the driver's password. */
    private JsonObject authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return driverByLogin(decoded.substring(0, colon), decoded.substring(colon + 1));
    }

    private JsonObject driverByLogin(String user, String password) {
        if (user == null || password == null || user.isEmpty()) {
            return null;
        }
        for (JsonObject d : all("drivers")) {
            if ((user.equals(str(d, "no_telepon")) || user.equalsIgnoreCase(str(d, "email")))
                    && password.equals(str(d, "password"))) {
                return d;
            }
        }
        return null;
    }

    private void routes() {
        routes.put("driver/login", this::login);
        routes.put("driver/konek_account", this::dashboard);
        routes.put("driver/turning_on", this::turningOn);
        routes.put("driver/detail_newtransaksi", this::waitingList);
        routes.put("driver/history_progress", this::history);
        routes.put("driver/wallet", this::wallet);
        routes.put("driver/getakun", this::getAkun);
        routes.put("driver/logout", this::logout);
        routes.put("driver/changepass", this::changePass);
        routes.put("pelanggan/privacy", (b, me) -> withData(msg("success"), state.get("privacy")));
        routes.put("driver/finddriver", this::findDriver);
        routes.put("driver/transfersaldo", this::transfer);
        routes.put("driver/upgrade", this::upgrade);
        routes.put("driver/accept", this::accept);
        routes.put("driver/start", this::startOrder);
        routes.put("driver/finish", this::finish);
        routes.put("driver/user_cancel", this::cancel);
        routes.put("driver/detail_transaksi", this::detail);
        routes.put("driver/daftarpesanan", this::items);
        routes.put("driver/delete_menu", this::deleteItem);
        routes.put("driver/update_harga", this::updateHarga);
        routes.put("driver/update_harga_total", this::updateTotal);
        routes.put("driver/getchat", (b, me) -> chatList(b, false));
        routes.put("driver/chatapp", (b, me) -> chatSend(b, false));
        routes.put("driver/getchatmerchant", (b, me) -> chatList(b, true));
        routes.put("driver/chatmerchant", (b, me) -> chatSend(b, true));
        routes.put("driver/hapus_admin_chat", this::deleteAdminChat);
        routes.put("driver/update_token", this::updateToken);
        routes.put("driver/perbaruilokasi", this::updateLocation);
        routes.put("pelanggan/getdirection", this::direction);
        routes.put("driver/device_notif", (b, me) -> notice("driver/device_notif", b, me));
        routes.put("driver/chat_notif", (b, me) -> notice("driver/chat_notif", b, me));
        routes.put("driver/notifnesignal", (b, me) -> notice("driver/notifnesignal", b, me));
        routes.put("driver/withdraw", (b, me) -> paymentRequest(b, "pending"));
        routes.put("driver/midtrans", (b, me) -> paymentRequest(b, "paid"));
        routes.put("driver/update_expire", this::updateExpire);
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(JsonObject b, JsonObject me) {
        JsonObject d = driverByLogin(str(b, "no_telepon"), str(b, "password"));
        if (d == null || d != me) {
            return withData(msg("Nomor telepon atau password salah"), new JsonArray());
        }
        return withData(msg("success"), arr(user(d)));
    }

    private JsonObject dashboard(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        if (d == null) {
            return withData(msg("Akun tidak ditemukan"), new JsonArray());
        }
        JsonObject r = withData(msg("success"), arr(profile(d)));
        r.addProperty("saldo", String.valueOf(d.get("wallet_saldo").getAsLong()));
        return r;
    }

    private JsonObject turningOn(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        String status = str(b, "status");
        if (d == null || !("1".equals(status) || "0".equals(status))) {
            return msg("Gagal mengubah status");
        }
        d.addProperty("status", status);
        return msg("success");
    }

    private JsonObject getAkun(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        return d == null ? withData(msg("Akun tidak ditemukan"), new JsonArray()) : withData(msg("sukses"), arr(profile(d)));
    }

    private JsonObject logout(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        if (d == null) {
            return msg("Akun tidak ditemukan");
        }
        d.addProperty("status", "0");
        return msg("success");
    }

    private JsonObject changePass(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        String next = str(b, "new_password");
        if (d == null || !str(d, "password").equals(str(b, "password"))) {
            return withData(msg("Password lama salah"), new JsonArray());
        }
        if (next == null || next.isEmpty()) {
            return withData(msg("Password baru tidak boleh kosong"), new JsonArray());
        }
        d.addProperty("password", next);
        return withData(msg("success"), arr(user(d)));
    }

    private JsonObject upgrade(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        if (d == null || "pending".equals(str(d, "upgrade"))) {
            return msg("Gagal pengajuan atau sedang menunggu konfirmasi");
        }
        d.addProperty("upgrade", "pending");
        return msg("sukses");
    }

    private JsonObject updateToken(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        String token = str(b, "reg_id");
        if (d == null || token == null || token.isEmpty()) {
            return msg("Gagal memperbarui token");
        }
        d.addProperty("token", token);
        return msg("success");
    }

    private JsonObject updateLocation(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        try {
            double lat = Double.parseDouble(str(b, "latitude"));
            double lng = Double.parseDouble(str(b, "longitude"));
            String bearing = str(b, "bearing");
            if (d == null) {
                return msg("Akun tidak ditemukan");
            }
            d.addProperty("latitude", lat);
            d.addProperty("longitude", lng);
            d.addProperty("bearing", bearing == null ? 0.0 : Double.parseDouble(bearing));
            return msg("success");
        } catch (RuntimeException e) {
            return msg("Lokasi tidak valid");
        }
    }

    private JsonObject updateExpire(JsonObject b, JsonObject me) {
        JsonObject d = byId("drivers", str(b, "id"));
        try {
            String expire = LocalDate.parse(str(b, "expire"), DATE).format(DATE);
            if (d == null) {
                return msg("Akun tidak ditemukan");
            }
            d.addProperty("expire", expire);
            return msg("sukses");
        } catch (RuntimeException e) {
            return msg("Tanggal tidak valid");
        }
    }

    /** The User the app stores after login (no password on the wire). */
    private static JsonObject user(JsonObject d) {
        return pick(d, "id", "no_telepon", "email", "fullnama", "fotodriver", "token", "gender", "wallet_saldo");
    }

    /** ProfileModel: nama, email, telepon, job, plat, rating, foto. */
    private static JsonObject profile(JsonObject d) {
        JsonObject p = new JsonObject();
        p.addProperty("nama", str(d, "fullnama"));
        p.addProperty("email", str(d, "email"));
        p.addProperty("telepon", str(d, "no_telepon"));
        p.addProperty("job", str(d, "job"));
        p.addProperty("plat", str(d, "plat"));
        p.addProperty("rating", str(d, "rating"));
        p.addProperty("foto", str(d, "fotodriver"));
        return p;
    }

    // ---------------------------------------------------------------- balance

    private JsonObject findDriver(JsonObject b, JsonObject me) {
        String phone = str(b, "id");
        JsonArray data = new JsonArray();
        for (JsonObject d : all("drivers")) {
            if (d != me && phone != null && phone.equals(str(d, "no_telepon"))) {
                JsonObject row = new JsonObject();
                row.addProperty("iddriver", str(d, "id"));
                row.addProperty("token", str(d, "token"));
                row.addProperty("fullnama", str(d, "fullnama"));
                row.addProperty("nomorkendaraan", str(d, "plat"));
                row.addProperty("fotodriver", str(d, "fotodriver"));
                data.add(row);
            }
        }
        return withData(msg("success"), data);
    }

    private JsonObject transfer(JsonObject b, JsonObject me) {
        JsonObject from = byId("drivers", str(b, "id"));
        JsonObject to = byId("drivers", str(b, "idtujuan"));
        long amount;
        try {
            amount = (long) Double.parseDouble(str(b, "nominal"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (from != me) {
            return msg("Akun pengirim tidak sesuai");
        }
        if (to == null || to == from) {
            return msg("Driver tujuan tidak ditemukan");
        }
        if (amount <= 0) {
            return msg("Nominal tidak valid");
        }
        if (from.get("wallet_saldo").getAsLong() < amount) {
            return msg("Saldo tidak mencukupi");
        }
        addSaldo(from, -amount, "transfer", "Transfer ke " + str(to, "fullnama"));
        addSaldo(to, amount, "transfer", "Transfer dari " + str(from, "fullnama"));
        return msg("sukses");
    }

    /** Changes a balance and writes the matching wallet entry. */
    private void addSaldo(JsonObject d, long amount, String tipe, String keterangan) {
        d.addProperty("wallet_saldo", d.get("wallet_saldo").getAsLong() + amount);
        walletEntry(d, amount, tipe, keterangan);
    }

    private void walletEntry(JsonObject d, long amount, String tipe, String keterangan) {
        JsonObject e = new JsonObject();
        e.addProperty("id_driver", str(d, "id"));
        e.addProperty("tanggal", LocalDateTime.now().format(DATE_TIME));
        e.addProperty("jumlah", String.valueOf(amount));
        e.addProperty("tipe", tipe);
        e.addProperty("keterangan", keterangan);
        state.getAsJsonArray("wallet").add(e);
    }

    /**
     * Entries newest first, with totals computed from them: totalsaldo is the sum of every entry
     * that moves the balance (all but "tunai"), totaltunai the cash collected, and the period
     * totals the earnings ("order" and "tunai" entries) of today, this week, month and year.
     */
    private JsonObject wallet(JsonObject b, JsonObject me) {
        String id = str(b, "id");
        List<JsonObject> entries = filter("wallet", e -> str(e, "id_driver").equals(id));
        Collections.reverse(entries);
        entries.sort(Comparator.comparing((JsonObject e) -> str(e, "tanggal")).reversed());
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long saldo = 0, tunai = 0, day = 0, week = 0, month = 0, year = 0;
        JsonArray data = new JsonArray();
        for (JsonObject e : entries) {
            data.add(pick(e, "tanggal", "jumlah", "tipe", "keterangan"));
            long amount = Long.parseLong(str(e, "jumlah"));
            String tipe = str(e, "tipe");
            if ("tunai".equals(tipe)) {
                tunai += amount;
            } else {
                saldo += amount;
            }
            if ("tunai".equals(tipe) || "order".equals(tipe)) {
                LocalDate date = LocalDate.parse(str(e, "tanggal").substring(0, 10), DATE);
                day += date.equals(today) ? amount : 0;
                week += !date.isBefore(monday) && !date.isAfter(monday.plusDays(6)) ? amount : 0;
                month += date.getYear() == today.getYear() && date.getMonth() == today.getMonth() ? amount : 0;
                year += date.getYear() == today.getYear() ? amount : 0;
            }
        }
        JsonObject r = withData(msg("success"), data);
        r.addProperty("totaltunai", String.valueOf(tunai));
        r.addProperty("totalsaldo", String.valueOf(saldo));
        r.addProperty("totalhariini", String.valueOf(day));
        r.addProperty("totalmingguini", String.valueOf(week));
        r.addProperty("totalbulanini", String.valueOf(month));
        r.addProperty("totaltahunini", String.valueOf(year));
        return r;
    }

    /** withdraw (a pending request) and midtrans (a paid one): recorded for the admin, no balance change. */
    private JsonObject paymentRequest(JsonObject b, String status) {
        JsonObject d = byId("drivers", str(b, "id"));
        long amount;
        try {
            amount = Long.parseLong(str(b, "amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (d == null || amount <= 0) {
            return msg("Permintaan tidak valid");
        }
        JsonObject r = pick(b, "type", "bank", "name", "card", "notelepon", "email");
        r.addProperty("id_driver", str(d, "id"));
        r.addProperty("amount", amount);
        r.addProperty("status", status);
        r.addProperty("tanggal", LocalDateTime.now().format(DATE_TIME));
        state.getAsJsonArray("requests").add(r);
        return msg("success");
    }

    // ---------------------------------------------------------------- orders

    /** accept: 1 -> 2 and the order becomes this driver's. */
    private JsonObject accept(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "idtrans"));
        String id = str(b, "id");
        if (t == null) {
            return msg("Pesanan tidak ditemukan");
        }
        String driver = str(t, "id_driver");
        if (status(t) == 5) {
            return msg("canceled");
        }
        if (status(t) != 1 || (driver != null && !driver.equals(id)) || byId("drivers", id) == null) {
            return msg("Pesanan sudah diambil driver lain");
        }
        t.addProperty("id_driver", id);
        t.addProperty("status", 2);
        return msg("berhasil");
    }

    /** start: 2 -> 3 (picked up). */
    private JsonObject startOrder(JsonObject b, JsonObject me) {
        return step(byId("transaksi", str(b, "idtrans")), str(b, "id"), 2, 3);
    }

    /** finish: 3 -> 4, then the driver is paid: to the balance for wallet orders, in cash otherwise. */
    private JsonObject finish(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "idtrans"));
        JsonObject answer = step(t, str(b, "id"), 3, 4);
        if ("berhasil".equals(str(answer, "message"))) {
            JsonObject d = byId("drivers", str(t, "id_driver"));
            long amount = Long.parseLong(str(t, "biaya_akhir"));
            if (t.get("pakai_wallet").getAsBoolean()) {
                addSaldo(d, amount, "order", "Pembayaran saldo pesanan #" + str(t, "id"));
            } else {
                walletEntry(d, amount, "tunai", "Pembayaran tunai pesanan #" + str(t, "id"));
            }
        }
        return answer;
    }

    private JsonObject step(JsonObject t, String driverId, int from, int to) {
        if (t == null) {
            return msg("Pesanan tidak ditemukan");
        }
        if (status(t) == 5) {
            return msg("canceled");
        }
        if (!String.valueOf(driverId).equals(str(t, "id_driver"))) {
            return msg("Pesanan bukan milik driver ini");
        }
        if (status(t) != from) {
            return msg("Status pesanan tidak sesuai");
        }
        t.addProperty("status", to);
        return msg("berhasil");
    }

    /** user_cancel: 1, 2 or 3 -> 5. */
    private JsonObject cancel(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "id_transaksi"));
        if (t == null) {
            return msg("Pesanan tidak ditemukan");
        }
        if (!String.valueOf(str(b, "id")).equals(str(t, "id_driver"))) {
            return msg("Pesanan bukan milik driver ini");
        }
        if (status(t) < 1 || status(t) > 3) {
            return msg("Pesanan tidak dapat dibatalkan");
        }
        t.addProperty("status", 5);
        return msg("canceled");
    }

    /** The driver's orders in status 1, 2 or 3, newest first (WaitingTrxModel rows). */
    private JsonObject waitingList(JsonObject b, JsonObject me) {
        JsonArray data = new JsonArray();
        for (JsonObject t : ordersOf(str(b, "id"), 1, 2, 3)) {
            JsonObject row = row(t);
            row.addProperty("id", str(t, "id"));
            row.addProperty("id_pelanggan", str(t, "id_pelanggan"));
            row.addProperty("status", String.valueOf(status(t)));
            data.add(row);
        }
        return withData(msg("success"), data);
    }

    /** The driver's finished and cancelled orders, newest first (AllTransaksiModel rows). */
    private JsonObject history(JsonObject b, JsonObject me) {
        JsonArray data = new JsonArray();
        for (JsonObject t : ordersOf(str(b, "id"), 4, 5)) {
            JsonObject row = row(t);
            row.addProperty("id_transaksi", str(t, "id"));
            row.addProperty("status", status(t));
            row.addProperty("rate", str(t, "rate") == null ? "" : str(t, "rate"));
            data.add(row);
        }
        return withData(msg("success"), data);
    }

    private List<JsonObject> ordersOf(String driverId, int... statuses) {
        List<JsonObject> list = filter("transaksi", t -> {
            for (int s : statuses) {
                if (s == status(t) && String.valueOf(driverId).equals(str(t, "id_driver"))) {
                    return true;
                }
            }
            return false;
        });
        list.sort(Comparator.comparing((JsonObject t) -> str(t, "waktu_order")).reversed());
        return list;
    }

    /** Fields shared by the waiting and history rows. */
    private JsonObject row(JsonObject t) {
        JsonObject r = pick(t, "fitur", "home", "harga", "icon", "pakai_wallet",
                "start_latitude", "start_longitude", "end_latitude", "end_longitude");
        JsonObject p = byId("pelanggan", str(t, "id_pelanggan"));
        r.addProperty("fullnama", p == null ? "" : str(p, "fullnama"));
        r.addProperty("totalbiaya", str(t, "total_biaya"));
        r.addProperty("tanggal", str(t, "waktu_order"));
        r.addProperty("metode", t.get("pakai_wallet").getAsBoolean() ? "1" : "0");
        return r;
    }

    /** data (TransaksiModel), pelanggan, itemjasa, datasend and item of one order. */
    private JsonObject detail(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "id"));
        JsonObject r = msg(t == null ? "Pesanan tidak ditemukan" : "success");
        JsonArray data = new JsonArray(), pelanggan = new JsonArray(), jasa = new JsonArray(), send = new JsonArray();
        if (t != null) {
            JsonObject row = pick(t, "id", "home", "fitur", "status", "idtransmerchant", "id_merchant", "waktu_order",
                    "alamat_asal", "alamat_tujuan", "start_latitude", "start_longitude", "end_latitude", "end_longitude",
                    "harga", "kredit_promo", "biaya_akhir", "total_biaya", "pakai_wallet");
            JsonObject m = byId("merchants", str(t, "id_merchant"));
            if (m != null) {
                copy(m, row, "nama_merchant", "foto_merchant", "token_merchant", "teleponmerchant");
            }
            if (t.has("datasend")) {
                JsonObject ds = t.getAsJsonObject("datasend");
                copy(ds, row, "nama_pengirim", "telepon_pengirim", "nama_penerima", "telepon_penerima", "nama_barang");
                send.add(pick(ds, "nama_penerima", "nama_barang", "catatan", "telepon_penerima"));
            }
            if (t.has("itemjasa")) {
                jasa.add(pick(t.getAsJsonObject("itemjasa"), "tempat", "catatan"));
            }
            data.add(row);
            JsonObject p = byId("pelanggan", str(t, "id_pelanggan"));
            if (p != null) {
                pelanggan.add(pick(p, "id", "fullnama", "token", "foto", "no_telepon"));
            }
        }
        r.add("data", data);
        r.add("pelanggan", pelanggan);
        r.add("itemjasa", jasa);
        r.add("datasend", send);
        r.add("item", itemsOf(t).deepCopy());
        return r;
    }

    private static JsonArray itemsOf(JsonObject t) {
        return t != null && t.has("item") ? t.getAsJsonArray("item") : new JsonArray();
    }

    private JsonObject items(JsonObject b, JsonObject me) {
        return withData(msg("success"), itemsOf(byId("transaksi", str(b, "id"))).deepCopy());
    }

    private JsonObject deleteItem(JsonObject b, JsonObject me) {
        JsonArray list = itemsOf(byId("transaksi", str(b, "id_transaksi")));
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i).getAsJsonObject(), "id_item").equals(str(b, "id_item"))) {
                list.remove(i);
                return msg("success");
            }
        }
        return msg("Item tidak ditemukan");
    }

    /** Takes a removed item's total off the order's goods total. */
    private JsonObject updateHarga(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "id_transaksi"));
        if (t == null) {
            return msg("Pesanan tidak ditemukan");
        }
        try {
            long removed = Long.parseLong(str(b, "total_biaya"));
            long total = Long.parseLong(str(t, "total_biaya"));
            if (removed < 0 || removed > total) {
                return msg("Harga tidak valid");
            }
            t.addProperty("total_biaya", String.valueOf(total - removed));
            return msg("success");
        } catch (RuntimeException e) {
            return msg("Harga tidak valid");
        }
    }

    /** Sets the order's final cost. */
    private JsonObject updateTotal(JsonObject b, JsonObject me) {
        JsonObject t = byId("transaksi", str(b, "id"));
        if (t == null) {
            return msg("Pesanan tidak ditemukan");
        }
        try {
            long total = Long.parseLong(str(b, "biaya_akhir"));
            if (total < 0) {
                return msg("Harga tidak valid");
            }
            t.addProperty("biaya_akhir", String.valueOf(total));
            return msg("success");
        } catch (RuntimeException e) {
            return msg("Harga tidak valid");
        }
    }

    // ---------------------------------------------------------------- chat

    /** A thread's messages (ChatModel / ChatMerModel rows) in the order they were written. */
    private JsonObject chatList(JsonObject b, boolean merchant) {
        String idtrans = str(b, "idtrans");
        JsonArray data = new JsonArray();
        for (JsonObject m : filter(merchant ? "chats_merchant" : "chats", m -> str(m, "idtrans").equals(idtrans))) {
            JsonObject row = m.deepCopy();
            JsonObject d = byId("drivers", str(m, "iddriver"));
            row.addProperty("fotodriver", d == null ? "" : str(d, "fotodriver"));
            if (merchant) {
                JsonObject shop = byId("merchants", str(m, "idmerchant"));
                row.addProperty("fotomerchant", shop == null ? "" : str(shop, "foto_merchant"));
            } else {
                JsonObject p = byId("pelanggan", str(m, "idpelanggan"));
                row.addProperty("fotopelanggan", p == null ? "" : str(p, "foto"));
            }
            data.add(row);
        }
        return withData(msg("success"), data);
    }

    /** Stores a driver message (level "1"); a Base64 picture is kept under a new file name. */
    private JsonObject chatSend(JsonObject b, boolean merchant) {
        String idtrans = str(b, "idtrans");
        String party = merchant ? "idmerchant" : "idpelanggan";
        if (idtrans == null || idtrans.startsWith("ADM-")) {
            return withData(msg("Chat admin bersifat read-only"), new JsonArray());
        }
        String foto = str(b, "fotochat");
        if (foto != null && !foto.isEmpty() && !"0".equals(foto)) {
            byte[] picture;
            try {
                picture = Base64.getMimeDecoder().decode(foto);
            } catch (IllegalArgumentException e) {
                picture = new byte[0];
            }
            if (picture.length == 0) {
                return withData(msg("Gambar tidak valid"), new JsonArray());
            }
            String name = "chat-" + idtrans + "-" + (++imageCounter) + ".jpg";
            state.getAsJsonObject("chat_images").addProperty(name, foto);
            foto = name;
        } else {
            foto = "0";
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject m = new JsonObject();
        m.addProperty("idtrans", idtrans);
        m.addProperty("iddriver", str(b, "iddriver"));
        m.addProperty(party, str(b, party));
        m.addProperty("level", "1");
        m.addProperty("pesan", str(b, "pesan") == null ? "" : str(b, "pesan"));
        m.addProperty("fotochat", foto);
        m.addProperty("tanggal", now.format(DATE));
        m.addProperty("jam", now.format(TIME));
        state.getAsJsonArray(merchant ? "chats_merchant" : "chats").add(m);
        return chatList(b, merchant);
    }

    /** Removes this driver's copy of an admin thread ("ADM-..."). */
    private JsonObject deleteAdminChat(JsonObject b, JsonObject me) {
        String idtrans = str(b, "idtrans");
        String id = str(b, "id");
        if (idtrans == null || !idtrans.startsWith("ADM-")) {
            return msg("Bukan chat admin");
        }
        JsonArray chats = state.getAsJsonArray("chats");
        int before = chats.size();
        for (int i = chats.size() - 1; i >= 0; i--) {
            JsonObject m = chats.get(i).getAsJsonObject();
            if (idtrans.equals(str(m, "idtrans")) && String.valueOf(id).equals(str(m, "iddriver"))) {
                chats.remove(i);
            }
        }
        return msg(chats.size() < before ? "success" : "Chat tidak ditemukan");
    }

    // ---------------------------------------------------------------- notices

    /** device_notif, chat_notif, notifnesignal: the push is recorded, not sent anywhere. */
    private JsonObject notice(String path, JsonObject b, JsonObject me) {
        JsonObject n = new JsonObject();
        n.addProperty("path", path);
        n.addProperty("from", str(me, "id"));
        n.addProperty("waktu", LocalDateTime.now().format(DATE_TIME));
        n.add("body", b.deepCopy());
        state.getAsJsonArray("notices").add(n);
        return msg("sukses");
    }

    // ---------------------------------------------------------------- route

    /**
     * A straight-line route between "lat,lng" asal and tujuan, answered as a JSON string in "data"
     * shaped like a directions reply: status, routes[0].legs[0].{distance,duration}.{text,value},
     * start_address, end_address and overview_polyline.points (five points on the line).
     */
    private JsonObject direction(JsonObject b, JsonObject me) {
        JsonObject reply = new JsonObject();
        JsonArray routesJson = new JsonArray();
        double[] a = latLng(str(b, "asal"));
        double[] z = latLng(str(b, "tujuan"));
        if (a == null || z == null) {
            reply.addProperty("status", "INVALID_REQUEST");
        } else {
            long metres = Math.round(haversine(a, z));
            long seconds = Math.round(metres / SPEED_MPS);
            long minutes = Math.max(1, Math.round(seconds / 60.0));
            JsonObject leg = new JsonObject();
            leg.add("distance", textValue(metres < 1000 ? metres + " m"
                    : String.format(Locale.US, "%.1f km", metres / 1000.0), metres));
            leg.add("duration", textValue(minutes + (minutes == 1 ? " min" : " mins"), seconds));
            leg.addProperty("start_address", str(b, "asal").trim());
            leg.addProperty("end_address", str(b, "tujuan").trim());
            JsonObject polyline = new JsonObject();
            double[][] points = new double[5][];
            for (int i = 0; i < points.length; i++) {
                double f = i / (double) (points.length - 1);
                points[i] = new double[]{a[0] + (z[0] - a[0]) * f, a[1] + (z[1] - a[1]) * f};
            }
            polyline.addProperty("points", encodePolyline(points));
            JsonObject route = new JsonObject();
            route.add("legs", arr(leg));
            route.add("overview_polyline", polyline);
            routesJson.add(route);
            reply.addProperty("status", "OK");
        }
        reply.add("routes", routesJson);
        JsonObject r = msg("success");
        r.addProperty("data", GSON.toJson(reply));
        return r;
    }

    private static double[] latLng(String s) {
        try {
            String[] parts = s.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double haversine(double[] a, double[] z) {
        double dLat = Math.toRadians(z[0] - a[0]);
        double dLng = Math.toRadians(z[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(z[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    /** Google's encoded polyline format (1e5 precision, deltas, 5-bit chunks + 63). */
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject msg(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject withData(JsonObject o, JsonElement data) {
        o.add("data", data);
        return o;
    }

    private static JsonArray arr(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** A string value, or null when the key is missing or JSON null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int status(JsonObject t) {
        return t.get("status").getAsInt();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        copy(src, o, keys);
        return o;
    }

    private static void copy(JsonObject src, JsonObject dst, String... keys) {
        for (String k : keys) {
            if (src.has(k)) {
                dst.add(k, src.get(k).deepCopy());
            }
        }
    }

    private List<JsonObject> all(String list) {
        return filter(list, o -> true);
    }

    private List<JsonObject> filter(String list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject byId(String list, String id) {
        for (JsonObject o : all(list)) {
            if (id != null && id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }
}
