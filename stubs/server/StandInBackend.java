// STAND-IN for the app's servers, NOT the real backend: the real one commands cars and is not rebuilt here.
// This plain program only lets the app's own code run: REST over HTTPS (RestApi, HttpResource, LogPullService)
// and the plain-text TCP line protocol (WeldebexService, tcp/**). State is in memory; answers are computed.
// Run as its own process (root, binds 443):  java stubs/server/StandInBackend.java
// Client JVM: -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=/tmp/standin/truststore.jks
//             -Djavax.net.ssl.trustStorePassword=standin
// System properties (defaults): standin.dir=/tmp/standin, standin.keystore=<dir>/server.p12,
//   standin.truststore=<dir>/truststore.jks (PEM copy: <dir>/server.pem), standin.password=standin,
//   standin.bind=127.0.0.1, standin.httpsPort=443, standin.tcpPort=2595, standin.freeMinutes=15, standin.approveSeconds=5
// Test helpers (GET, any host): /standin/sms?phone=..|id=..  -> SMS code   /standin/captcha[?sid=..] -> captcha text
//   /standin/pay?order=N[&pan=..] (completes a payment3 order)   /standin/state?id=..&state=N   /standin/chat?id=..&text=..
//   /standin/penalty?id=.. (a new traffic fine, answers its bill number)
//   /standin/reset (back to the seed data, as a freshly started server)
//   /standin/protocol?version=X.Y.Z (announced to new TCP connections)   /standin/drop?id=.. (closes its TCP connection)
//   /standin/log -> the app log lines received since the last call
import com.sun.net.httpserver.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;
import static java.util.stream.Collectors.joining;

public class StandInBackend {
    // ---------------------------------------------------------------- seed data
    static final Object[][] CARS = { // CarID, brand, model, plate, lat, lon, fuel l, washer, rank_ext, rank_int
        {101, "Hyundai", "Solaris new", "A101AA777", 55.7558, 37.6176, 38, 1, 5, 5},
        {102, "Lada", "Granta", "B102BB777", 55.7601, 37.6250, 22, 1, 4, 4},
        {103, "Ravon", "R2", "E103EE777", 55.7489, 37.6090, 9, 0, 4, 5},
        {104, "Hyundai", "Solaris", "K104KK777", 55.7520, 37.6350, 30, 1, 3, 4},
        {105, "Lada", "Granta new", "M105MM777", 55.7650, 37.6050, 45, 1, 5, 5}};
    static final Object[][] TARIFFS = { // MODEL, RATE_MIN, RATE_DAY, RATE_MIN_P, RATE_DAY_P, MILEAGE_KM, OVERDRIVE_KM
        {"Solaris", 9, 2700, 2, 2000, 300, 8}, {"Granta", 8, 2300, 2, 1800, 300, 7}, {"R2", 7, 1900, 1, 1500, 250, 6}};
    static final double[][] START_ZONE = {{55.775, 37.590}, {55.780, 37.625}, {55.770, 37.655}, {55.745, 37.660}, {55.730, 37.630}, {55.735, 37.595}};
    static final double[][] END_ZONE = {{55.800, 37.560}, {55.805, 37.630}, {55.790, 37.690}, {55.720, 37.690}, {55.705, 37.620}, {55.715, 37.560}};
    static final double[][] HOLE = {{55.7535, 37.6140}, {55.7535, 37.6200}, {55.7475, 37.6200}, {55.7475, 37.6140}}; // no parking
    static final Object[][] STATIONS = { // ID, NAME, CITY, ADDRESS, lat, lon
        {"1", "Лукойл", "Москва", "ул. Тверская, 22", 55.7685, 37.5980},
        {"2", "Газпромнефть", "Москва", "Садовническая ул., 72", 55.7405, 37.6420},
        {"3", "Роснефть", "Москва", "Ленинградский пр-т, 15", 55.7800, 37.5780}};
    static final Object[][] FUELS = {{"a92", "АИ-92", "47.20"}, {"a95", "АИ-95", "51.80"}, {"dt", "ДТ", "56.10"}};
    static final String[][] COLUMNS = {{"a92", "a95"}, {"a95", "dt"}}; // column 1, column 2 at every station
    static final Object[][] TASKS = { // id, type (0 misc,1 washing,2 refueling,3 relocation,4 maintenance,5 tires), text, car
        {1, 1, "Помыть автомобиль", 102}, {2, 2, "Заправить автомобиль", 103}, {3, 3, "Перегнать на парковку у м. Охотный ряд", 104}};
    static final int TANK = 50, DEMO_ID = 1000;
    static final String DEMO_KEY = "DEMOKEY", DEMO_PHONE = "79990000000";
    static final String[] REASONS = {"", "Ожидается подтверждение телефона", "Ожидаются фотографии документов", "Документы на проверке",
        "Документы одобрены. Подпишите договор", "Документы отклонены. Переснимите их", "Регистрация завершена", "Договор не подписан", "Аккаунт заблокирован"};

    // ---------------------------------------------------------------- state
    static class Acc { int id, state = 1; String key = hex(16), phone, sms, carKey = "", email = ""; long smsAt, approveAt; boolean signed;
        boolean[] docs = new boolean[5]; double balance; List<Pay> pays = new ArrayList<>(); List<Msg> chat = new ArrayList<>(); List<String[]> cards = new ArrayList<>(); }
    static class Car { int id, washer, rankExt, rankInt, guard = 1; String brand, model, plate; double lat, lon, fuel, dir; Rent rent; }
    static class Rent { int id, type; Car car; Acc acc; long booking, paidStart, end; double mileage, price, fuelStart; Random rnd; List<Map<String, Object>> track = new ArrayList<>(); }
    static class Pay { int id; long time; String type, name; boolean expense; double amount; Map<String, Object> det; }
    static class Msg { int id, dir; String text; long sent, read; }
    static class Task { int id, type, state = 1; String text; Car car; Acc who; }
    static class Order { int id, station, volume; String column, fuel; long created; boolean done; Rent rent; }

    static final Object LOCK = new Object();
    static final Map<Integer, Acc> ACCS = new LinkedHashMap<>();
    static final Map<Integer, Car> CARMAP = new LinkedHashMap<>();
    static final Map<Integer, Rent> RENTS = new HashMap<>();
    static final Map<Integer, Task> TASKMAP = new LinkedHashMap<>();
    static final Map<Integer, Order> ORDERS = new HashMap<>();
    static final Map<Integer, Object[]> PAYORDERS = new HashMap<>(); // order -> {acc, amount, paid}
    static final Map<String, String> CAPTCHAS = new HashMap<>();
    static final Map<Integer, Conn> CONNS = new HashMap<>();
    static final SecureRandom RND = new SecureRandom();
    static final Pattern SID = Pattern.compile("STANDIN_SID=([0-9A-Fa-f]+)");
    static final Pattern JSON_PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final String PW = prop("standin.password", "standin");
    static final long FREE_MS = Long.parseLong(prop("standin.freeMinutes", "15")) * 60000, APPROVE_MS = Long.parseLong(prop("standin.approveSeconds", "5")) * 1000;
    static int nextAcc = 1001, ids = 5000;
    static String lastCaptcha;
    static volatile String protocol = "2.1.1";
    static final List<String> APPLOG = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        seed();
        String bind = prop("standin.bind", "127.0.0.1");
        HttpsServer hs = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(prop("standin.httpsPort", "443"))), 64);
        hs.setHttpsConfigurator(new HttpsConfigurator(tls()));
        hs.createContext("/", StandInBackend::handle);
        hs.setExecutor(Executors.newCachedThreadPool());
        hs.start();
        ServerSocket ss = new ServerSocket(Integer.parseInt(prop("standin.tcpPort", "2595")), 64, InetAddress.getByName(bind));
        System.out.println("stand-in backend: https://" + bind + ":" + hs.getAddress().getPort() + "  tcp " + bind + ":" + ss.getLocalPort()
            + "  demo account " + DEMO_ID + "/" + DEMO_KEY + "  cars " + CARMAP.keySet());
        while (true) { Socket s = ss.accept(); new Thread(() -> tcp(s)).start(); }
    }

    static void seed() {
        for (Object[] c : CARS) { Car car = new Car(); car.id = (int) c[0]; car.brand = (String) c[1]; car.model = (String) c[2]; car.plate = (String) c[3];
            car.lat = (double) c[4]; car.lon = (double) c[5]; car.fuel = (int) c[6]; car.washer = (int) c[7]; car.rankExt = (int) c[8]; car.rankInt = (int) c[9]; CARMAP.put(car.id, car); }
        for (Object[] t : TASKS) { Task task = new Task(); task.id = (int) t[0]; task.type = (int) t[1]; task.text = (String) t[2]; task.car = CARMAP.get((int) t[3]); TASKMAP.put(task.id, task); }
        Acc d = new Acc(); d.id = DEMO_ID; d.key = DEMO_KEY; d.phone = DEMO_PHONE; d.state = 6; d.signed = true; d.carKey = "DEMOCARKEY"; d.email = "demo@carsharing.example";
        Arrays.fill(d.docs, true); ACCS.put(d.id, d);
        long t = now() - 86400000L * 3;
        pay(d, "add", "Пополнение счёта", 1500, false, m("TIME_END", t, "AMOUNT", 1500)).time = t;
        fine(d, t, "18810177000000000001").time = t + 86400000;
    }

    static Pay fine(Acc d, long t, String bill) { // a traffic fine for a ride in car 102 at time t
        Car c = CARMAP.get(102);
        return pay(d, "penalty", "Штраф ГИБДД", 500, true, m("RENT_ID", 0, "AMOUNT", 500, "VIOL_TIME", ts(t + 3600000), "CAR_BRAND", c.brand, "CAR_MODEL", c.model,
            "CAR_REGPLATE", c.plate, "BILL_ID", bill, "BILL_DATE", ts(t + 86400000), "LOCATION_DESC", "Москва, ул. Тверская, 10",
            "GOV_DEP", "ЦАФАП ГИБДД ГУ МВД России по г. Москве", "TIME_BOOKING", ts(t + 3000000), "TIME_START", ts(t + 3300000), "TIME_END", ts(t + 5400000),
            "ARTICLE", "12.9 ч.2 КоАП РФ"));
    }

    // ---------------------------------------------------------------- TLS (self-signed cert made by keytool on first start)
    static SSLContext tls() throws Exception {
        File dir = new File(prop("standin.dir", "/tmp/standin")); dir.mkdirs();
        String ks = prop("standin.keystore", dir + "/server.p12"), ts = prop("standin.truststore", dir + "/truststore.jks"), pem = dir + "/server.pem";
        if (!new File(ks).exists() || !new File(ts).exists()) {
            new File(ks).delete(); new File(ts).delete(); new File(pem).delete();
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=carsharing.example, O=StandIn",
                "-ext", "SAN=dns:carsharing.example,dns:carshare.example,dns:api.example,dns:server.example,ip:127.0.0.1",
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", PW, "-keypass", PW);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storetype", "PKCS12", "-storepass", PW, "-file", pem);
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", pem, "-keystore", ts, "-storetype", "JKS", "-storepass", PW);
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, PW.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, PW.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        System.out.println("keystore " + ks + "  truststore " + ts + " (JKS)  cert " + pem + "  password " + PW);
        return ctx;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool failed: " + cmd);
    }

    // ---------------------------------------------------------------- HTTP plumbing
    static class Req {
        String method, path, host, sid; Map<String, String> p = new LinkedHashMap<>(); Map<String, byte[]> files = new HashMap<>(); Headers h;
        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod(); path = ex.getRequestURI().getPath(); h = ex.getRequestHeaders(); host = h.getFirst("Host");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(h.getFirst("Content-Type")), lct = ct.toLowerCase();
            if (lct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
            else if (lct.startsWith("multipart/")) multipart(body, ct.replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1"));
            else if (lct.contains("json")) { Matcher mm = JSON_PAIR.matcher(new String(body, UTF_8));
                while (mm.find()) p.put(mm.group(1), mm.group(3) != null ? mm.group(3).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\") : mm.group(2)); }
            for (String c : h.getOrDefault("Cookie", List.of())) { Matcher mm = SID.matcher(c); if (mm.find()) sid = mm.group(1); }
        }
        void form(String s) {
            if (s != null) for (String kv : s.split("&")) if (!kv.isEmpty()) { int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8)); }
        }
        void multipart(byte[] body, String boundary) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int sep = part.indexOf("\r\n\r\n"); if (sep < 0) continue;
                String head = part.substring(0, sep), val = part.substring(sep + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head); if (!n.find()) continue;
                if (head.contains("filename=")) files.put(n.group(1), val.getBytes(ISO_8859_1)); else p.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
            }
        }
        String p(String k) { return p.getOrDefault(k, ""); }
        int i(String k, int d) { try { return Integer.parseInt(p(k).trim()); } catch (Exception e) { return d; } }
    }

    static class Out { int code; String type, cookie; byte[] body;
        Out(int code, String type, Object body) { this.code = code; this.type = type; this.body = body instanceof byte[] b ? b : String.valueOf(body).getBytes(UTF_8); } }
    static Out xml(String s) { return xml(200, s); }
    static Out xml(int code, String s) { return new Out(code, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s); }
    static Out json(Object o) { return new Out(200, "application/json; charset=utf-8", js(o)); }
    static Out text(String s) { return new Out(200, "text/plain; charset=utf-8", s); }
    static Out html(String s) { return new Out(200, "text/html; charset=utf-8", s); }
    static Out err(int code, String s) { return new Out(code, "text/plain; charset=utf-8", s); }
    static Out signErr(int id, String msg) { return xml("<signing><error id=\"" + id + "\">" + esc(msg) + "</error></signing>"); }
    static Out jerr(int id, String msg) { return json(m("error", m("id", id, "msg", msg))); }

    static void handle(HttpExchange ex) {
        Out out; String brief = "";
        try {
            Req r = new Req(ex);
            brief = r.p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(joining(" "))
                + r.files.entrySet().stream().map(e -> " file:" + e.getKey() + "(" + e.getValue().length + "b)").collect(joining());
            synchronized (LOCK) { out = route(r); }
        } catch (Exception e) { e.printStackTrace(); out = err(500, "stand-in error: " + e); }
        System.out.printf("%s %s %s%s %s -> %d%n", LocalTime.now().withNano(0), ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"),
            ex.getRequestURI(), brief.length() > 200 ? brief.substring(0, 200) + "..." : brief, out.code);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", out.type);
            if (out.cookie != null) ex.getResponseHeaders().add("Set-Cookie", out.cookie);
            ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
            ex.getResponseBody().write(out.body);
        } catch (IOException e) { System.out.println("  write failed: " + e); }
    }

    static Out route(Req r) throws Exception {
        String path = r.path.replaceFirst("^/version3/", "/"), a = r.p("action");
        if (path.startsWith("/standin/")) return debug(r, path.substring(9));
        if (path.equals("/utils/mobapprep.cfm")) { System.out.println("  app log: " + r.p("log")); APPLOG.add(r.p("log")); return text("ok"); }
        if (path.startsWith("/public/")) return pub(r, path.substring(8), a);
        if (path.startsWith("/rest/mobapi/")) {
            Acc acc = auth(r.h.getFirst("token"), r.h.getFirst("key"));
            return acc == null ? jerr(401, "Неверный токен или ключ") : mobapi(r, path.substring(13), acc);
        }
        if (path.equals("/mob/banner.cfm")) { String id = String.valueOf(1 + now() / 3600000 % 3);
            return json(m("URL", "https://carsharing.example/standin/banner.png?id=" + id, "ID", id)); }
        if (path.startsWith("/mob/")) {
            Acc acc = basic(r);
            return acc == null ? err(401, "Basic auth id:key required") : mob(r, path.substring(5), acc, a);
        }
        return err(404, "unknown path " + r.path);
    }

    // ---------------------------------------------------------------- public/*
    static Out pub(Req r, String file, String a) throws Exception {
        Acc acc = auth(r.p("id"), r.p("key"));
        switch (file) {
            case "sign_in2.cfm": return signIn(r, a, acc);
            case "user_info.cfm":
                if (acc == null) return xml("<user_info><error id=\"520\">Неверный аккаунт</error></user_info>");
                return xml("<user_info>" + balanceXml(acc) + "</user_info>");
            case "geozones_json.cfm":
                return json(m("version", "1", "data", m("STARTS", List.of(m("POLYGON", poly(START_ZONE), "HOLES", poly(HOLE))),
                    "ENDS", List.of(m("POLYGON", poly(END_ZONE), "HOLES", poly(HOLE))))));
            case "agreementBody.cfm":
                return html("<html><body><h3>Условия аренды автомобилей</h3><table>" + Arrays.stream(TARIFFS).map(t -> "<tr><td>" + t[0] + "</td><td>" + t[1]
                    + " руб/мин</td><td>" + t[2] + " руб/сутки</td><td>ожидание " + t[3] + " руб/мин</td></tr>").collect(joining())
                    + "</table><p>Бесплатное бронирование " + FREE_MS / 60000 + " мин.</p></body></html>");
            case "car_info.cfm": {
                Car c = CARMAP.get(toInt(r.p("id")));
                return xml("<car_info>" + (c == null ? "" : "<car id=\"" + c.id + "\" brand=\"" + esc(c.brand) + "\" model=\"" + esc(c.model) + "\" lat=\"" + c.lat
                    + "\" lon=\"" + c.lon + "\" gas=\"" + (int) c.fuel + "\" washer=\"" + c.washer + "\" rank_ext=\"" + c.rankExt + "\" rank_int=\"" + c.rankInt + "\"/>") + "</car_info>");
            }
        }
        return err(404, "unknown public/" + file);
    }

    static Out signIn(Req r, String a, Acc acc) throws Exception {
        switch (a) {
            case "captcha": {
                String sid = r.sid != null ? r.sid : hex(8), text = digits(Math.max(1, Math.min(10, r.i("len", 5))));
                CAPTCHAS.put(sid, text); lastCaptcha = text;
                System.out.println("  captcha for session " + sid + ": " + text);
                Out o = new Out(200, "image/png", png(image(r.i("width", 300), r.i("height", 100), r.i("fontsize", 32), text), "png"));
                if (r.sid == null) o.cookie = "STANDIN_SID=" + sid + "; Path=/";
                return o;
            }
            case "create": {
                String phone = r.p("phone").replaceAll("\\D", ""), cap = CAPTCHAS.remove(String.valueOf(r.sid));
                if (phone.length() < 10) return signErr(510, "Неверный номер телефона");
                if (cap == null || !cap.equalsIgnoreCase(r.p("capkey").trim())) return signErr(511, "Неверный код с картинки");
                Acc x = ACCS.values().stream().filter(v -> v.phone.equals(phone)).findFirst().orElse(null);
                int code = x == null ? 0 : x.state == 8 ? 8 : x.signed ? 3 : 2;
                if (x == null) { x = new Acc(); x.id = nextAcc++; x.phone = phone; ACCS.put(x.id, x); }
                if (code != 8) { x.sms = String.format("%04d", RND.nextInt(10000)); x.smsAt = now();
                    System.out.println("  SMS to +" + phone + " (account " + x.id + "): code " + x.sms); }
                return xml("<signing><result id=\"" + x.id + "\" key=\"" + x.key + "\" code=\"" + code + "\"/></signing>");
            }
            case "confirm": {
                if (r.p("id").isBlank()) return signErr(519, "Не указан аккаунт");
                Acc x = ACCS.get(toInt(r.p("id")));
                if (x == null) return signErr(520, "Неверный аккаунт");
                if (x.sms == null) return signErr(522, "Код не запрашивался");
                if (now() - x.smsAt > 300_000) return signErr(521, "Срок действия кода истёк");
                if (!md5(x.sms).equals(r.p("key"))) return signErr(522, "Неверный код");
                if (activeRent(x) != null) return signErr(217, "Есть незавершённая аренда");
                x.sms = null; x.carKey = hex(16); if (x.state < 2) x.state = 2;
                return xml("<signing><result id=\"" + x.id + "\" carKey=\"" + x.carKey + "\"/></signing>");
            }
            case "rates":
                return json(m("RATES", Arrays.stream(TARIFFS).map(t -> m("MODEL", t[0], "RATE_MIN", t[1], "RATE_DAY", t[2], "RATE_MIN_P", t[3],
                    "RATE_DAY_P", t[4], "MILEAGE_KM", t[5], "OVERDRIVE_KM", t[6])).toList()));
        }
        if (acc == null) return xml(a.equals("info") || a.equals("file") ? 520 : 200, "<signing><error id=\"520\">Неверный аккаунт</error></signing>");
        if (acc.state == 3 && now() >= acc.approveAt) acc.state = 4; // documents "checked"
        switch (a) {
            case "info":
                if (r.p("field").equals("agreement"))
                    return html("<html><body><h3>Договор аренды № " + acc.id + "</h3><p>Арендатор: телефон +" + acc.phone + ", аккаунт " + acc.id
                        + ".</p><p>Дата: " + ts(now()) + " UTC.</p><p>Статус: " + REASONS[acc.state] + ".</p></body></html>");
                if (r.p("field").equals("acceptText"))
                    return xml("<signing><pasport number=\"45 10 " + (100000 + acc.id) + "\" gender=\"M\" date=\"2015-06-01\"><fname>Иван</fname><lname>Клиентов</lname>"
                        + "<sname>Иванович</sname><bdate>1990-01-01</bdate><issued>ОВД Тверского р-на г. Москвы</issued><addr><country>Россия</country>"
                        + "<zipcode>125009</zipcode><city>Москва</city><street>Тверская</street><house>1</house><apartment>" + acc.id + "</apartment></addr></pasport>"
                        + "<acceptText><title>Договор присоединения № " + acc.id + "</title><text>" + esc("Я, {LastName} {FirstName} {SecondName}, {bdate} г.р., "
                        + "паспорт {PaspNumber} выдан {PaspIssued} {PaspDate}, адрес: {PaspCountry}, {PaspCity}, ул. {PaspStreet}, д. {PaspHouse}, кв. {PaspApartment}, "
                        + "принимаю условия договора аренды автомобилей.") + "</text><signature>Телефон: +" + acc.phone + "</signature><footer>" + ts(now())
                        + "</footer></acceptText></signing>");
                return xml("<signing><result state=\"" + acc.state + "\" doc=\"" + docFlags(acc) + "\">" + esc(REASONS[acc.state]) + "</result></signing>");
            case "file": {
                int doc = r.i("docid", 0); byte[] f = r.files.get("doc");
                if (doc < 1 || doc > 4 || f == null) return err(400, "docid 1..4 and file part 'doc' required");
                acc.docs[doc] = true;
                System.out.println("  account " + acc.id + " document " + doc + ": " + f.length + " bytes, docs " + docFlags(acc));
                if ((acc.state == 2 || acc.state == 5) && acc.docs[1] && (acc.signed || acc.docs[2] && acc.docs[3] && acc.docs[4])) {
                    acc.state = 3; acc.approveAt = now() + APPROVE_MS; }
                return xml("<signing><result id=\"" + acc.id + "\" action=\"file\">" + doc + "</result></signing>");
            }
            case "confirm_contract":
                if (acc.state != 4 && acc.state != 7) return signErr(523, "Договор нельзя подписать: " + REASONS[acc.state]);
                acc.state = 6;
                if (!acc.signed) { acc.signed = true; pay(acc, "add", "Бонус за регистрацию", 500, false, m("TIME_END", now(), "AMOUNT", 500)); }
                return xml("<signing><result action=\"confirm_contract\">ok</result></signing>");
            case "reject_contract":
                if (acc.state != 4) return signErr(523, "Договор нельзя отклонить: " + REASONS[acc.state]);
                acc.state = 7;
                return xml("<signing><result action=\"reject_contract\">ok</result></signing>");
        }
        return signErr(400, "Неизвестное действие " + a);
    }

    static String docFlags(Acc a) { return (a.docs[1] ? 1 : 0) + "," + (a.docs[2] ? 1 : 0) + "," + (a.docs[3] ? 1 : 0) + "," + (a.docs[4] ? 1 : 0); }
    static String balanceXml(Acc a) { return "<balance id=\"" + a.id + "\" type=\"main\" value=\"" + String.format(Locale.US, "%.2f", a.balance) + "\" currency=\"RUB\"/>"; }

    // ---------------------------------------------------------------- mob/* (Basic auth id:key)
    static Out mob(Req r, String file, Acc acc, String a) throws Exception {
        switch (file) {
            case "user_info.cfm":
                if (a.equals("set_email")) { if (!r.p("email").contains("@")) return err(400, "bad email"); acc.email = r.p("email"); return text("ok"); }
                return xml("<user_info><account_info name=\"Иван\" surname=\"Клиентов\" middle_name=\"Иванович\" email=\"" + esc(acc.email) + "\"/>" + balanceXml(acc) + "</user_info>");
            case "user_info2.cfm": // the person's data would come from the checked documents; the stand-in derives it from the account
                return json(m("B_DATE", 631152000000L, "LIC_VALID_TO", now() / 86400000 * 86400000 + 3 * 365L * 86400000, "NAME", "Иван", "SURNAME", "Клиентов",
                    "MIDDLE_NAME", "Иванович", "LIC_NUMBER", "77 " + (10000000 + acc.id), "EMAIL", acc.email));
            case "CarListXML.cfm":
                return xml("<CarList>" + CARMAP.values().stream().filter(c -> c.rent == null || c.rent.acc == acc).map(StandInBackend::carXml).collect(joining()) + "</CarList>");
            case "CarListXML3.cfm": {
                String type = r.p("tasktype"); int sub = r.i("subtype", -1);
                return xml("<CarList>" + CARMAP.values().stream().filter(c -> TASKMAP.values().stream().anyMatch(t -> t.car == c && (sub < 0 || t.type == sub)
                    && (type.equals("assigned") ? t.state == 2 && t.who == acc : type.equals("unassigned") ? t.state == 1 : t.state <= 2)))
                    .map(StandInBackend::carXml).collect(joining()) + "</CarList>");
            }
            case "car_info2.cfm": {
                if (a.equals("car_photo")) {
                    byte[] f = r.files.get("photo"); if (f == null) return json(m("ERROR", "file part 'photo' required"));
                    Rent rent = activeRent(acc); if (rent == null) rent = RENTS.values().stream().filter(x -> x.acc == acc).max(Comparator.comparingInt(x -> x.id)).orElse(null);
                    int id = ++ids; String name = "damage_" + id + "_" + r.p("type") + ".jpg";
                    System.out.println("  damage photo " + name + ": " + f.length + " bytes");
                    return json(m("CAR_ID", rent == null ? 0 : rent.car.id, "PHOTO_ID", id, "FILENAME", name, "THUMB", "thumb_" + name, "RENT_ID", rent == null ? 0 : rent.id));
                }
                if (a.equals("car_rate")) {
                    Rent rent = RENTS.get(toInt(r.p("rent_id")));
                    if (rent == null || rent.acc != acc) return json(m("ERROR", "109", "TYPE", "rent", "MSG", "Аренда не найдена"));
                    rent.car.rankInt = clamp(toInt(r.p("int_rank")), rent.car.rankInt); rent.car.rankExt = clamp(toInt(r.p("ext_rank")), rent.car.rankExt);
                    return json(carInfo(rent.car));
                }
                Car c = CARMAP.get(toInt(r.p("id")));
                return json(c == null ? m("ERROR", "101", "TYPE", "car", "ACTION", a, "MSG", "Автомобиль не найден") : carInfo(c));
            }
            case "history2.cfm": return history(r, acc, a);
            case "payment3.cfm": {
                int amount = r.i("amount", 0);
                if (amount <= 0) return err(400, "amount must be positive");
                int id = ++ids; PAYORDERS.put(id, new Object[]{acc, amount, false});
                return json(m("ORDER", String.valueOf(id), "URL", "https://carshare.example/standin/pay?order=" + id));
            }
            case "bind_card.cfm":
                if (a.equals("drop_card_binding")) {
                    boolean removed = acc.cards.removeIf(c -> c[0].equals(r.p("binding_id")));
                    return json(m("ERROR", removed ? 0 : 1, "BINDING_ID", r.p("binding_id")));
                }
                return json(m("BINDINGS", acc.cards.stream().map(c -> m("BINDING_ID", c[0], "MASKED_PAN", c[1], "EXP_DATE", c[2])).toList()));
            case "fuel_tank.cfm":
                if (a.equals("get_station_info")) {
                    Object[] st = Arrays.stream(STATIONS).filter(s -> s[0].equals(r.p("id"))).findFirst().orElse(null);
                    return json(st == null ? m("ERROR", m("id", 404, "msg", "АЗС не найдена")) : stationInfo(st));
                }
                return json(m("SUCCESS", Arrays.stream(STATIONS).map(s -> m("ID", s[0], "NAME", s[1], "CITY", s[2], "ADDRESS", s[3], "LOCATION", m("LAT", s[4], "LON", s[5]))).toList()));
            case "chat_history.cfm": {
                int size = Math.max(1, r.i("pagesize", 50)), from = Math.max(0, r.i("page", 0)) * size;
                List<Msg> all = new ArrayList<>(acc.chat); Collections.reverse(all);
                return json(m("COUNT", all.size(), "MSG", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())).stream().map(x -> m("ID", x.id, "DIR", x.dir,
                    "TEXT", x.text, "S_TIME", ts(x.sent), "R_TIME", x.read > 0 ? ts(x.read) : "", "NAME", x.dir == 1 ? "Оператор" : "Вы")).toList()));
            }
        }
        return err(404, "unknown mob/" + file);
    }

    static Out history(Req r, Acc acc, String a) throws Exception {
        switch (a) {
            case "payments": {
                int size = Math.max(1, r.i("pagesize", 50)), from = Math.max(0, r.i("page", 0)) * size;
                return json(m("DATA", acc.pays.subList(Math.min(from, acc.pays.size()), Math.min(from + size, acc.pays.size())).stream().map(p -> m("ID", p.id, "DATE", ts(p.time),
                    "NAME", p.name, "TYPE", p.type, "EXPENSE", p.expense ? 1 : 0, "AMOUNT", p.amount)).toList(), "COUNT", acc.pays.size()));
            }
            case "payment_details": {
                Pay p = acc.pays.stream().filter(x -> x.id == toInt(r.p("flow_id")) && x.type.equals(r.p("type"))).findFirst().orElse(null);
                return json(p == null ? m("ERROR", "1", "TYPE", r.p("type"), "MSG", "Платёж не найден") : p.det);
            }
            case "penalty_photo": {
                Pay p = acc.pays.stream().filter(x -> x.type.equals("penalty") && r.p("bill_ids").contains(String.valueOf(x.det.get("BILL_ID")))).findFirst().orElse(null);
                if (p == null) return json(m("ERROR", m("0", "Фото не найдены")));
                String bill = String.valueOf(p.det.get("BILL_ID")); Map<String, Object> photos = new LinkedHashMap<>();
                for (int i = 0; i < 2; i++) photos.put(String.valueOf(i), Base64.getEncoder().encodeToString(png(image(640, 360, 80, bill.substring(bill.length() - 4 - i)), "jpg")));
                return json(m("PHOTOS", photos));
            }
            case "track": {
                Rent rent = RENTS.get(toInt(r.p("rent_id")));
                List<Map<String, Object>> t = rent == null || rent.acc != acc ? List.of() : rent.track;
                int size = Math.max(1, r.i("pagesize", 3000)), from = Math.min(t.size(), Math.max(0, r.i("page", 0)) * size);
                DoubleSummaryStatistics x = t.stream().mapToDouble(p -> (double) p.get("X")).summaryStatistics(), y = t.stream().mapToDouble(p -> (double) p.get("Y")).summaryStatistics();
                return json(m("COUNT", t.size(), "BOUNDS", t.isEmpty() ? m("X1", 0, "Y1", 0, "X2", 0, "Y2", 0) : m("X1", x.getMin(), "Y1", y.getMin(), "X2", x.getMax(), "Y2", y.getMax()),
                    "TRACK", t.subList(from, Math.min(from + size, t.size()))));
            }
            case "getCarKey": return json(acc.carKey);
        }
        return err(400, "unknown history2 action " + a);
    }

    // ---------------------------------------------------------------- rest/mobapi/* (headers token/key, JSON body)
    static Out mobapi(Req r, String path, Acc acc) {
        switch (path) {
            case "cartask/list": {
                int car = toInt(r.p("car_id"));
                return json(m("tasks", TASKMAP.values().stream().filter(t -> t.state <= 2 && (!r.p("listtype").equals("car") || t.car.id == car))
                    .map(t -> m("id", t.id, "type", t.type, "state", t.state, "task_text", t.text, "car_id", t.car.id, "car_state", carState(t.car),
                        "car_fuel", (int) t.car.fuel, "reg_plate", t.car.plate)).toList()));
            }
            case "cartask/set": {
                Task t = TASKMAP.get(toInt(r.p("task_id")));
                if (t == null) return jerr(404, "Задача не найдена");
                switch (r.p("action")) {
                    case "accept": if (t.state != 1) return jerr(409, "Задача уже назначена"); t.state = 2; t.who = acc; break;
                    case "cancel": if (t.state != 2 || t.who != acc) return jerr(403, "Задача не назначена вам"); t.state = 1; t.who = null; break;
                    case "end": if (t.state != 2 || t.who != acc) return jerr(403, "Задача не назначена вам"); t.state = 3; if (t.type == 2) t.car.fuel = TANK; break;
                    default: return jerr(400, "Неизвестное действие");
                }
                return json(m("task_id", t.id, "tast_state", t.state));
            }
            case "fuel/order": {
                Rent rent = activeRent(acc);
                if (r.p("action").equals("getstate")) {
                    Order o = ORDERS.get(toInt(r.p("order_id")));
                    if (o == null || o.rent.acc != acc) return jerr(6, "Заказ не найден");
                    return json(m("order", order(o)));
                }
                if (rent == null) return jerr(109, "Нет активной аренды");
                int fuelMax = Math.max(0, TANK - (int) Math.ceil(rent.car.fuel));
                if (r.p("action").equals("findStation")) return json(m("STATIONS", Arrays.stream(STATIONS).map(StandInBackend::stationInfo).toList(), "fuel_max", fuelMax));
                if (!r.p("action").equals("create")) return jerr(400, "Неизвестное действие");
                Object[] st = Arrays.stream(STATIONS).filter(s -> s[0].equals(r.p("station_id"))).findFirst().orElse(null);
                int vol = r.i("fuel_volume", 0);
                if (st == null) return jerr(404, "АЗС не найдена");
                if (vol <= 0 || vol > fuelMax) return jerr(2, "Объём должен быть от 1 до " + fuelMax + " л");
                Order o = new Order(); o.id = ++ids; o.station = toInt((String) st[0]); o.column = r.p("column_id"); o.fuel = r.p("fuel_id").isEmpty() ? "a92" : r.p("fuel_id");
                o.volume = vol; o.created = now(); o.rent = rent; ORDERS.put(o.id, o);
                return json(m("order", order(o)));
            }
        }
        return jerr(404, "unknown rest/mobapi/" + path);
    }

    static Map<String, Object> order(Order o) { // status: 1 accepted -> 2 pouring -> 4 done (by elapsed time)
        long age = now() - o.created; int status = age < 3000 ? 1 : age < 8000 ? 2 : 4;
        if (status == 4 && !o.done) {
            o.done = true; Car c = o.rent.car; c.fuel = Math.min(TANK, c.fuel + o.volume);
            double cost = Double.parseDouble((String) Arrays.stream(FUELS).filter(f -> f[0].equals(o.fuel)).findFirst().orElse(FUELS[0])[2]);
            pay(o.rent.acc, "fuel", "Заправка " + o.volume + " л", round(cost * o.volume), true, m("FUEL_TAX", (int) Math.round(cost), "CAR_REGPLATE", c.plate,
                "CAR_BRAND", c.brand, "TIME_END", ts(now()), "CHARGE_TIME", ts(now()), "TIME_BOOKING", ts(o.rent.booking), "RENT_ID", o.rent.id,
                "TIME_START", ts(o.rent.paidStart), "CAR_MODEL", c.model, "FUEL_VOLUME", o.volume, "AMOUNT", round(cost * o.volume)));
        }
        return m("Id", String.valueOf(o.id), "StationId", o.station, "ColumnId", o.column, "Status", String.valueOf(status),
            "status_text", status == 1 ? "Заказ принят" : status == 2 ? "Идёт пролив" : "Заправка завершена", "OrderType", "volume",
            "OrderVolume", o.volume, "FuelId", o.fuel, "RentId", o.rent.id);
    }

    static Map<String, Object> stationInfo(Object[] s) {
        return m("ID", s[0], "NAME", s[1], "CITY", s[2], "ADDRESS", s[3], "LOCATION", m("LAT", s[4], "LON", s[5]),
            "FUELS", Arrays.stream(FUELS).map(f -> m("ID", f[0], "MARKA", f[1], "COST", f[2])).toList(),
            "COLUMNS", List.of(m("ID", 1, "FUELS", List.of(COLUMNS[0])), m("ID", 2, "FUELS", List.of(COLUMNS[1]))));
    }

    // ---------------------------------------------------------------- test helpers
    static Out debug(Req r, String what) throws Exception {
        Acc acc = r.p.containsKey("phone") ? ACCS.values().stream().filter(v -> v.phone.equals(r.p("phone").replaceAll("\\D", ""))).findFirst().orElse(null)
            : ACCS.get(toInt(r.p("id")));
        switch (what) {
            case "reset": {
                for (Map<?, ?> map : List.of(ACCS, CARMAP, RENTS, TASKMAP, ORDERS, PAYORDERS, CAPTCHAS)) map.clear();
                nextAcc = 1001; ids = 5000; lastCaptcha = null; protocol = "2.1.1"; APPLOG.clear(); seed();
                return text("ok");
            }
            case "sms": return acc == null || acc.sms == null ? err(404, "no pending SMS code") : text(acc.sms);
            case "captcha": { String c = r.p.containsKey("sid") ? CAPTCHAS.get(r.p("sid")) : lastCaptcha; return c == null ? err(404, "no captcha") : text(c); }
            case "banner.png": return new Out(200, "image/png", png(image(600, 200, 120, r.p("id").replaceAll("\\D", "")), "png"));
            case "pay": {
                Object[] o = PAYORDERS.get(toInt(r.p("order")));
                if (o == null || (boolean) o[2]) return err(404, "no such unpaid order");
                Acc payer = (Acc) o[0]; double amount = (int) o[1] / 100.0; o[2] = true; // payment3 amounts are in kopecks
                pay(payer, "add", "Пополнение счёта", amount, false, m("TIME_END", now(), "AMOUNT", amount));
                String pan = r.p("pan"); // the card paid with (default: the first one); a new one gets bound
                if (payer.cards.isEmpty() || !pan.isEmpty() && payer.cards.stream().noneMatch(c -> c[1].equals(pan)))
                    payer.cards.add(new String[]{"bind-" + (++ids), pan.isEmpty() ? "4111 11** **** 1111" : pan, "12/30"});
                return html("<html><body>Оплата " + amount + " руб. прошла. Баланс: " + String.format(Locale.US, "%.2f", payer.balance) + " руб.</body></html>");
            }
            case "state": {
                int s = r.i("state", -1);
                if (acc == null || s < 0 || s > 8) return err(400, "id and state 0..8 required");
                acc.state = s; if (s == 5) Arrays.fill(acc.docs, false); if (s == 6) acc.signed = true;
                return text("ok " + acc.id + " state " + s);
            }
            case "protocol": protocol = r.p("version"); return text("protocol " + protocol);
            case "drop": { Conn c = acc == null ? null : CONNS.get(acc.id); if (c != null) c.s.close(); return text(c == null ? "no connection" : "dropped"); }
            case "log": { String all = String.join("\n", APPLOG); APPLOG.clear(); return text(all); }
            case "penalty": // the account gets a fine
                if (acc == null) return err(400, "id required");
                return text(String.valueOf(fine(acc, now() - 86400000L, String.format("18810177%012d", ++ids)).det.get("BILL_ID")));
            case "chat": {
                if (acc == null || r.p("text").isEmpty()) return err(400, "id and text required");
                return text("sent " + operatorSays(acc, r.p("text").replace(",", "<comma>").replace("\n", "<br>")));
            }
        }
        return err(404, "unknown /standin/" + what);
    }

    // ---------------------------------------------------------------- TCP line protocol
    static class Conn {
        final Socket s; int stage; String login; Acc acc; boolean push;
        Conn(Socket s) { this.s = s; }
        synchronized void send(String line) {
            System.out.println("TCP -> " + (acc == null ? "?" : acc.id) + ": " + line);
            try { s.getOutputStream().write((line + "\r\n").getBytes(UTF_8)); s.getOutputStream().flush(); } catch (IOException e) { System.out.println("  tcp write failed: " + e); }
        }
    }

    static void tcp(Socket s) {
        Conn c = new Conn(s);
        try (s) {
            s.setTcpNoDelay(true);
            System.out.println("TCP connect " + s.getRemoteSocketAddress());
            c.send("Weldebex stand-in");
            c.send(protocol + " http://carsharing.example/version3/;charset:utf-8");
            Reader in = new InputStreamReader(s.getInputStream(), UTF_8);
            for (String line; (line = readLine(in)) != null; ) {
                System.out.println("TCP <- " + (c.acc == null ? "?" : c.acc.id) + ": " + (c.stage == 2 ? "***" : line));
                synchronized (LOCK) { command(c, line.trim()); }
            }
        } catch (IOException e) { System.out.println("TCP " + e); }
        synchronized (LOCK) { if (c.acc != null) CONNS.remove(c.acc.id, c); }
        System.out.println("TCP disconnect " + s.getRemoteSocketAddress());
    }

    static String readLine(Reader in) throws IOException { // \r\n, \n\r, \n and \r all end a line; empty lines are skipped
        StringBuilder sb = new StringBuilder();
        for (int ch; (ch = in.read()) != -1; ) {
            if (ch != '\r' && ch != '\n') sb.append((char) ch); else if (sb.length() > 0) return sb.toString();
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    static void command(Conn c, String line) {
        if (c.stage < 3) {
            if (c.stage == 0 && line.equals("$ClientConnect")) c.stage = 1;
            else if (c.stage == 1) { c.login = line; c.stage = 2; }
            else if (c.stage == 2) {
                Acc a = auth(c.login, line);
                if (a == null) { c.send("ERROR:401"); c.stage = -1; }
                else if (a.state == 7 || a.state == 8) { c.send("ERROR:403"); c.stage = -1; }
                else { c.acc = a; c.stage = 3; CONNS.put(a.id, c); c.send("OK"); }
            }
            return;
        }
        Acc acc = c.acc;
        if (line.startsWith("$ClientConfig")) { c.push = line.contains("UnlockNavMsg"); c.send("$ClientConfig:OK"); }
        else if (line.startsWith("$RentCarEnd")) c.send(endRent(acc, toInt(line.substring(11).trim())));
        else if (line.startsWith("$RentCar")) { String[] p = line.substring(8).trim().split(","); c.send(rent(acc, toInt(p[0]), p.length > 1 ? toInt(p[1]) : 1)); }
        else if (line.startsWith("$GetCarInfo")) c.send(carInfoLine(acc, toInt(line.substring(11).trim())));
        else if (line.startsWith("$CarControl")) c.send(control(acc, line.substring(11).replaceFirst("^[:\\s]+", "").trim()));
        else if (line.startsWith("$ChatSendMessage:")) {
            String[] p = line.substring(17).split(",", 3);
            if (p.length < 3) { c.send("$ChatSendMessage:ERROR," + (p.length > 0 ? toInt(p[0]) : 0) + ",400,format"); return; }
            Msg x = msg(acc, 0, p[2], toLong(p[1]) > 0 ? toLong(p[1]) : now());
            c.send("$ChatSendMessage:OK," + toInt(p[0]) + "," + x.id);
            x.read = now(); c.send("$ChatSendConfirm:" + x.id); // the operator has read it
            operatorSays(acc, "Сообщение получено: " + p[2]);
        }
        else if (line.startsWith("$ChatSendConfirm:")) acc.chat.stream().filter(x -> x.id == toInt(line.substring(17).trim()) && x.dir == 1).forEach(x -> x.read = now());
        else System.out.println("  unknown TCP command ignored");
    }

    static int operatorSays(Acc acc, String encoded) {
        Msg x = msg(acc, 1, encoded, now());
        Conn c = CONNS.get(acc.id);
        if (c != null && c.push) c.send("$ChatServerMessage:" + x.id + "," + acc.id + "," + x.sent + "," + x.text);
        return x.id;
    }

    static Msg msg(Acc acc, int dir, String text, long sent) { Msg x = new Msg(); x.id = ++ids; x.dir = dir; x.text = text; x.sent = sent; acc.chat.add(x); return x; }

    static String rent(Acc acc, int carId, int type) {
        Rent mine = activeRent(acc); Car c = CARMAP.get(carId);
        if (carId == 50000 || c == null) return mine != null && carId == 50000 ? rentedOther(mine) : "$RentCar:Error,101,Автомобиль недоступен," + carId;
        if (mine != null && mine.car == c) return rentOk(mine); // continuing the caller's own rent
        if (mine != null) return rentedOther(mine);
        if (c.rent != null) return "$RentCar:Error,106,Машина арендована другим пользователем," + c.id + "," + c.rent.booking + "," + c.rent.paidStart;
        if (acc.state != 6) return "$RentCar:Error,500,Регистрация не завершена";
        if (!allowed(START_ZONE, c.lat, c.lon)) return "$RentCar:Error,110,Вне зоны начала аренды," + c.id;
        if (acc.balance <= 0) return "$RentCar:Error,104,Недостаточно средств," + tariff(c)[0];
        Rent r = new Rent(); r.id = ++ids; r.type = type < 1 || type > 6 ? 1 : type; r.car = c; r.acc = acc; r.booking = now(); r.paidStart = r.booking + FREE_MS;
        r.fuelStart = c.fuel; r.rnd = new Random(r.id); c.rent = r; RENTS.put(r.id, r); point(r, 1, 0);
        return rentOk(r);
    }

    static String rentedOther(Rent r) { return "$RentCar:Error,103,Вами уже арендована другая машина," + r.car.id + "," + r.booking + "," + r.paidStart; }
    static String rentOk(Rent r) { Car c = r.car;
        return "$RentCar:OK," + c.id + "," + r.id + "," + r.booking + "," + r.paidStart + "," + tax(r) + "," + c.lon + "," + c.lat + "," + c.plate + "," + c.brand + "," + c.model; }

    static String carInfoLine(Acc acc, int carId) {
        Car c = CARMAP.get(carId);
        if (c == null) return "$GetCarInfo:Error,101";
        Rent r = c.rent != null && c.rent.acc == acc ? c.rent : null;
        if (r != null) drive(r);
        return "$GetCarInfo:OK,id=" + c.id + ",tracker=" + (9000 + c.id) + ",state=" + carState(c) + ",brand=" + c.brand + ",model=" + c.model + ",lat=" + c.lat
            + ",lon=" + c.lon + ",tax=" + (r != null ? tax(r) : tariff(c)[0]) + ",reg_plate=" + c.plate + ",rent_id=" + (r != null ? r.id : 0) + ",tariff_id=" + (r != null ? r.type : 0)
            + ",time_booking=" + (r != null ? r.booking : 0) + ",time_start=" + (r != null ? r.paidStart : 0) + ",cost=" + (r != null ? price(r, now()) : 0)
            + ",mileage=" + (r != null ? round(r.mileage) : 0);
    }

    /**
     * Here, opening and closing only flip the guard flag and add a track point, and BLINK and HORN
     * only answer OK. The real backend commands the cars themselves.
     */
    static String control(Acc acc, String op) {
        Rent r = activeRent(acc);
        if (r == null) return "$CarControl:" + op + ",Error,107,Нет активной аренды";
        if (op.equals("CAROPEN")) { r.car.guard = 0; if (now() < r.paidStart) r.paidStart = now(); point(r, 2, 0); }
        else if (op.equals("CARCLOSE")) { r.car.guard = 1; point(r, 201, 0); } // 201: lock event (TrackPresenter)
        else if (!op.equals("BLINK") && !op.equals("HORN")) return "$CarControl:" + op + ",Error,400,Неизвестная команда";
        return "$CarControl:OK," + r.car.id + "," + op;
    }

    static String endRent(Acc acc, int carId) {
        Rent r = activeRent(acc);
        if (r == null || r.car.id != carId) return "$RentCarEnd:Error,107,Машина не арендована," + carId;
        Car c = r.car;
        if (!allowed(END_ZONE, c.lat, c.lon)) return "$RentCarEnd:Error,110,Вне зоны завершения аренды," + carId;
        r.end = now(); r.price = price(r, r.end); c.guard = 1; c.rent = null; point(r, 4, 0);
        int[] t = tariff(c); long paidMin = r.end > r.paidStart ? (r.end - r.paidStart + 59999) / 60000 : 0;
        double over = r.type % 2 == 0 ? round(Math.max(0, r.mileage - (paidMin + 1439) / 1440 * t[4]) * t[5]) : 0;
        pay(acc, "rent", "Аренда " + c.brand + " " + c.model, r.price, true, m("CAR_REGPLATE", c.plate, "CAR_BRAND", c.brand, "CAR_MODEL", c.model,
            "TIME_END", ts(r.end), "TIME_BOOKING", ts(r.booking), "TIME_START", ts(r.paidStart), "AMOUNT", r.price, "RENT_ID", r.id, "TARIFF_ID", r.type,
            "FUEL_LEVEL_START", String.valueOf((int) r.fuelStart), "FUEL_LEVEL_END", String.valueOf((int) c.fuel), "TAX_FUEL", "0", "COST_FUEL", "0",
            "COST_OVERDRIVE", String.valueOf(over), "COST_DRIVING", String.valueOf(round(r.price - over)), "COST_PARKING", "0", "TAX", String.valueOf(tax(r)), "TAX_PARK", String.valueOf(t[2]),
            "DURATION", String.valueOf((r.end - r.booking) / 60000), "TIME_PARKING", "0", "TIME_DRIVING", String.valueOf(paidMin), "MILEAGE", String.valueOf(round(r.mileage))));
        return "$RentCarEnd:OK," + c.id + "," + r.id + "," + r.booking + "," + r.paidStart + "," + r.end + "," + r.price + "," + round(r.mileage);
    }

    // ---------------------------------------------------------------- rent computations
    static Rent activeRent(Acc a) { return CARMAP.values().stream().map(c -> c.rent).filter(r -> r != null && r.acc == a).findFirst().orElse(null); }
    static int carState(Car c) { return c.rent == null ? 1 : now() >= c.rent.paidStart ? 3 : 2; }
    static int[] tariff(Car c) {
        String base = c.model.replace(" new", "").replace(" old", "");
        Object[] t = Arrays.stream(TARIFFS).filter(x -> x[0].equals(base)).findFirst().orElse(TARIFFS[0]);
        return new int[]{(int) t[1], (int) t[2], (int) t[3], (int) t[4], (int) t[5], (int) t[6]};
    }
    static int tax(Rent r) { return r.type % 2 == 1 ? tariff(r.car)[0] : tariff(r.car)[1]; }
    static double price(Rent r, long t) { // odd rent types: per started minute of the paid period; even: per started day + overdrive km
        int[] tf = tariff(r.car);
        if (t <= r.paidStart) return 0;
        long min = (t - r.paidStart + 59999) / 60000, days = (min + 1439) / 1440;
        return round(r.type % 2 == 1 ? min * tf[0] : days * tf[1] + Math.max(0, r.mileage - days * tf[4]) * tf[5]);
    }
    static void drive(Rent r) { // while in the paid period each info request moves the car 50..150 m inside the end zone
        Car c = r.car; long t = now();
        if (t < r.paidStart) return;
        double ang = r.rnd.nextDouble() * 2 * Math.PI, d = 50 + r.rnd.nextInt(100);
        double lat = c.lat + d * Math.cos(ang) / 111320, lon = c.lon + d * Math.sin(ang) / (111320 * Math.cos(Math.toRadians(c.lat)));
        if (!allowed(END_ZONE, lat, lon)) return;
        long last = r.track.isEmpty() ? r.booking : (long) r.track.get(r.track.size() - 1).get("TM");
        r.mileage += d / 1000; c.fuel = Math.max(0, c.fuel - d / 1000 * 0.08); c.lat = lat; c.lon = lon; c.dir = Math.round(Math.toDegrees(ang));
        point(r, 0, Math.min(90, d / 1000 / Math.max(1e-4, (t - last) / 3600000.0)));
    }
    static void point(Rent r, int ev, double v) {
        r.track.add(m("ID", ++ids, "TM", now(), "EV", ev, "X", r.car.lon, "Y", r.car.lat, "Z", 150, "V", round(v), "DIR", r.car.dir));
    }
    static boolean allowed(double[][] zone, double lat, double lon) { return inside(zone, lat, lon) && !inside(HOLE, lat, lon); }
    static boolean inside(double[][] poly, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++)
            if ((poly[i][0] > lat) != (poly[j][0] > lat) && lon < (poly[j][1] - poly[i][1]) * (lat - poly[i][0]) / (poly[j][0] - poly[i][0]) + poly[i][1]) in = !in;
        return in;
    }
    static List<Map<String, Object>> poly(double[][] p) { return Arrays.stream(p).map(x -> m("LT", x[0], "LG", x[1])).toList(); }
    static Map<String, Object> carInfo(Car c) {
        return m("ID", c.id, "BRAND", c.brand, "MODEL", c.model, "LAT", c.lat, "LON", c.lon, "WASHER", c.washer, "GAS", (int) c.fuel,
            "FCMIN", 10, "FCMAX", 30, "RANK_INT", c.rankInt, "RANK_EXT", c.rankExt, "GUARD", c.guard);
    }
    static String carXml(Car c) {
        return "<CAR CarID=\"" + c.id + "\" id=\"" + (9000 + c.id) + "\" State=\"" + carState(c) + "\" Brand=\"" + esc(c.brand) + "\" Model=\"" + esc(c.model)
            + "\" Fuel=\"" + (int) c.fuel + "\" washer=\"" + c.washer + "\" rank_ext=\"" + c.rankExt + "\" rank_int=\"" + c.rankInt + "\"><point dt=\"" + ts(now())
            + "\" lat=\"" + c.lat + "\" lng=\"" + c.lon + "\" alt=\"150\" dir=\"" + (int) c.dir + "\"/></CAR>";
    }
    static Pay pay(Acc a, String type, String name, double amount, boolean expense, Map<String, Object> det) {
        Pay p = new Pay(); p.id = ++ids; p.time = now(); p.type = type; p.name = name; p.amount = round(amount); p.expense = expense; p.det = det;
        a.pays.add(0, p); a.balance = round(a.balance + (expense ? -p.amount : p.amount));
        return p;
    }

    // ---------------------------------------------------------------- small helpers
    static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // 7-segment digits: no fonts needed
    static BufferedImage image(int w, int h, int size, String text) {
        w = Math.max(20, Math.min(w, 2000)); h = Math.max(20, Math.min(h, 2000)); size = Math.max(8, Math.min(size, h - 4));
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE); g.fillRect(0, 0, w, h);
        for (int i = 0; i < 10; i++) { g.setColor(new Color(RND.nextInt(0xFFFFFF))); g.drawLine(RND.nextInt(w), RND.nextInt(h), RND.nextInt(w), RND.nextInt(h)); }
        int cw = Math.max(6, size * 3 / 5), t = Math.max(2, size / 8), hh = size / 2, x = Math.max(2, (w - text.length() * (cw + 2 * t)) / 2);
        for (char ch : text.toCharArray()) {
            int y = Math.max(0, (h - size) / 2 + RND.nextInt(Math.max(1, size / 6)) - size / 12), sg = Character.isDigit(ch) ? SEG[ch - '0'] : 0x40;
            int[][] seg = {{x, y, cw, t}, {x + cw - t, y, t, hh}, {x + cw - t, y + hh, t, hh}, {x, y + size - t, cw, t}, {x, y + hh, t, hh}, {x, y, t, hh}, {x, y + hh - t / 2, cw, t}};
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(160)));
            for (int i = 0; i < 7; i++) if ((sg >> i & 1) != 0) g.fillRect(seg[i][0], seg[i][1], seg[i][2], seg[i][3]);
            x += cw + 2 * t;
        }
        g.dispose();
        return im;
    }
    static byte[] png(BufferedImage im, String fmt) throws IOException { ByteArrayOutputStream b = new ByteArrayOutputStream(); ImageIO.write(im, fmt, b); return b.toByteArray(); }
    static String js(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof Map<?, ?> mp) return mp.entrySet().stream().map(e -> js(String.valueOf(e.getKey())) + ":" + js(e.getValue())).collect(joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(StandInBackend::js).collect(joining(",", "[", "]"));
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }
    static Map<String, Object> m(Object... kv) { Map<String, Object> r = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]); return r; }
    static String esc(Object s) { return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    static Acc auth(String id, String key) { Acc a = ACCS.get(toInt(id)); return a != null && a.key.equals(key) ? a : null; }
    static Acc basic(Req r) {
        String h = r.h.getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8).split(":", 2);
        return up.length == 2 ? auth(up[0], up[1]) : null;
    }
    static String md5(String s) throws Exception { return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))); }
    static String hex(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return HexFormat.of().withUpperCase().formatHex(b); }
    static String digits(int n) { StringBuilder sb = new StringBuilder(); for (int i = 0; i < n; i++) sb.append(RND.nextInt(10)); return sb.toString(); }
    static String ts(long ms) { return TS.format(Instant.ofEpochMilli(ms)); }
    static long now() { return System.currentTimeMillis(); }
    static double round(double d) { return Math.round(d * 100) / 100.0; }
    static int clamp(int v, int dflt) { return v >= 1 && v <= 5 ? v : dflt; }
    static int toInt(String s) { try { return Integer.parseInt(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return -1; } }
    static long toLong(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return -1; } }
    static String prop(String k, String d) { return System.getProperty(k, d); }
}
