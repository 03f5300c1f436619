// A stand-in for the app's server, for tests and the start command: a small in-memory HTTP
// server (JDK only) that answers the app's .aspx calls with XML, the subdivision and city lists
// over several lines, the rest on one line. State is seeded from
// stubs/data/seed.txt on every start; stubs/images is served at /images/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    static final Charset U8 = StandardCharsets.UTF_8;
    static final String BAD_LOGIN = "Invalid username or password";
    static final List<String> CALLS = List.of("login.aspx", "billinfo.aspx", "mobrecharge.aspx",
            "getsubdivision.aspx", "getcity.aspx", "updatepayment.aspx", "getupi.aspx", "updateupi.aspx",
            "getsender.aspx", "sendervalidate.aspx", "dmr.aspx", "transferwallet.aspx", "getprofile.aspx",
            "setprofile.aspx", "getmemberprofile.aspx", "getlevelusers.aspx", "banklist.aspx", "updatebank.aspx",
            "deletebank.aspx", "getbankdetails.aspx", "updatebankdetails.aspx", "deletebankdetails.aspx");

    static class User {
        String id, user, pass, pin, type, name, email, mobile, serial, parent, added, status, gender,
                last = "", dob = "", father = "", mother = "", addr = "", postal = "", city = "", state = "", otp = "";
        BigDecimal bal, bal2, earn;
    }

    static class Sender {
        String user, mobile, id, name, otp;
        boolean ok;
        BigDecimal total, used;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path images, fsRoot;
    private final SecureRandom rnd = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final List<Sender> senders = new ArrayList<>();
    // Records keep the seed file's fields (without the kind); see seed.txt for the order.
    private final List<String[]> operators = new ArrayList<>(), bills = new ArrayList<>(), subdivisions = new ArrayList<>(),
            cities = new ArrayList<>(), upis = new ArrayList<>(), benes = new ArrayList<>(), details = new ArrayList<>(),
            sliders = new ArrayList<>(), recharges = new ArrayList<>(), payments = new ArrayList<>(), transfers = new ArrayList<>();
    private final Map<String, String> banks = new LinkedHashMap<>();
    private String news = "", color = "#000000";
    private int nextId = 1000;
    private Map<String, String> q = Map.of(); // parameters of the call being handled (under the lock)

    private StubServer(int port) throws IOException {
        images = Paths.get(System.getProperty("stub.images", "stubs/images")).toAbsolutePath().normalize();
        fsRoot = Paths.get(System.getProperty("firestore.root", "stubs/firestore"));
        load(Paths.get(System.getProperty("stub.seed", "stubs/data/seed.txt")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server running at " + s.baseUrl());
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, U8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1), r = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "user" -> {
                    User u = new User();
                    u.id = r[0]; u.user = r[1]; u.pass = r[2]; u.pin = r[3]; u.type = r[4]; u.name = r[5];
                    u.email = r[6]; u.mobile = r[7]; u.bal = new BigDecimal(r[8]); u.bal2 = new BigDecimal(r[9]);
                    u.earn = new BigDecimal(r[10]); u.serial = r[11]; u.parent = r[12]; u.added = r[13];
                    u.status = r[14]; u.gender = r[15];
                    users.add(u);
                }
                case "profile" -> {
                    User u = users.stream().filter(x -> x.id.equals(r[0])).findFirst().orElseThrow();
                    u.last = r[1]; u.dob = r[2]; u.father = r[3]; u.mother = r[4]; u.addr = r[5];
                    u.postal = r[6]; u.city = r[7]; u.state = r[8];
                }
                case "sender" -> {
                    Sender s = new Sender();
                    s.user = r[0]; s.mobile = r[1]; s.id = r[2]; s.name = r[3]; s.ok = r[4].equals("yes");
                    s.otp = r[5]; s.total = new BigDecimal(r[6]); s.used = new BigDecimal(r[7]);
                    senders.add(s);
                }
                case "news" -> { news = r[0]; color = r[1]; }
                case "bank" -> banks.put(r[0], r[1]);
                case "slider" -> sliders.add(r);
                case "operator" -> operators.add(r);
                case "bill" -> bills.add(r);
                case "subdivision" -> subdivisions.add(r);
                case "city" -> cities.add(r);
                case "upi" -> upis.add(r);
                case "bene" -> benes.add(r);
                case "bankdetail" -> details.add(r);
                case "recharge" -> recharges.add(r);
                default -> throw new IOException("Unknown seed line: " + line);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), type = "text/xml; charset=UTF-8";
            int code = 200;
            byte[] body;
            if (path.startsWith("/images/")) {
                Path f = images.resolve(path.substring(8)).normalize();
                boolean found = f.startsWith(images) && Files.isRegularFile(f);
                body = found ? Files.readAllBytes(f) : "Not found".getBytes(U8);
                type = found ? (f.toString().endsWith(".png") ? "image/png" : "application/octet-stream") : "text/plain";
                code = found ? 200 : 404;
            } else {
                Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
                if (ex.getRequestMethod().equals("POST"))
                    params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), U8)));
                String xml;
                try {
                    synchronized (this) {
                        q = params;
                        xml = call(path.substring(1).toLowerCase(Locale.ROOT));
                    }
                } catch (RuntimeException e) {
                    xml = "Server error: " + e;
                    code = 500;
                }
                if (xml == null) {
                    xml = "Not found";
                    code = 404;
                }
                if (code != 200) type = "text/plain; charset=UTF-8";
                body = xml.getBytes(U8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private String call(String path) {
        if (path.equals("getoperator.aspx"))
            return "<root>" + rows(operators.stream().filter(o -> o[0].equals(p("rechargetype"))),
                    o -> new Object[]{"Name", o[1], "Logo", img(o[3]), "OperatorCode", o[2]}) + "</root>";
        if (!CALLS.contains(path)) return null;
        User u = users.stream().filter(x -> x.user.equals(p("UserName")) && x.pass.equals(p("Password")))
                .findFirst().orElse(null);
        if (u == null)
            return !path.equals("login.aspx") ? fail(BAD_LOGIN) : data("Failure", BAD_LOGIN, "askotp", "", "otp", "",
                    "balance", "", "balance2", "", "usertype", "", "email", "", "name", "", "f", "", "s", "", "p", "",
                    "r", "", "color", "", "news", "");
        switch (path) {
            case "login.aspx": return login(u);
            case "billinfo.aspx": {
                String[] b = bill(p("operatorcode"), p("number"));
                if (b == null) return ok("Fill not fetched", "desc", "No bill found for this number");
                return ok("Bill fetched", "billname", b[2], "billno", b[3], "billdate", b[4], "billamount", b[5],
                        "billduedate", b[6], "billperiod", b[7]);
            }
            case "mobrecharge.aspx": {
                if (badPin(u)) return fail("Invalid PIN");
                BigDecimal a = amount(p("amount"));
                if (a == null) return fail("Invalid amount");
                if (a.compareTo(u.bal) > 0) return fail("Insufficient balance");
                u.bal = u.bal.subtract(a);
                recharges.add(new String[]{u.id, p("operatorcode"), p("number"), fmt(a), "Success", p("field1"),
                        p("field2"), p("rechargeType")});
                bills.remove(bill(p("operatorcode"), p("number")));
                return ok("Recharge successful of Rs " + fmt(a) + " to " + p("number"), "balance", u.bal);
            }
            case "getsubdivision.aspx": return codes(subdivisions);
            case "getcity.aspx": return codes(cities);
            case "updatepayment.aspx": {
                BigDecimal a = amount(p("amount"));
                if (a == null) return fail("Invalid amount");
                if (!p("balancetype").equals("Main") && !p("balancetype").equals("DMR")) return fail("Invalid balance type");
                String id = String.valueOf(++nextId);
                payments.add(new String[]{id, u.id, fmt(a), p("balancetype"), "Pending", "", ""});
                return ok("Payment request created", "Id", id);
            }
            case "getupi.aspx":
                return "<root>" + rows(upis.stream(), r -> new Object[]{"Name", r[1], "Image", img(r[4]), "Id", r[0],
                        "App", r[2], "UpiId", r[3]}) + "</root>";
            case "updateupi.aspx": return updateUpi(u);
            case "getsender.aspx": {
                Sender s = sender(u, p("mobile"));
                if (s == null) return fail("Sender not found");
                if (!s.ok) return ok("Remitter not verified", "remitterid", s.id);
                return "<root><data>" + x("status", "Success", "message", "Sender found") + "</data><Recharges2>"
                        + x("name", s.name, "mobile", s.mobile, "id", s.id, "consumedlimit", s.used,
                        "remaininglimit", s.total.subtract(s.used), "totallimit", s.total) + "</Recharges2>"
                        + rows(benes.stream().filter(b -> b[0].equals(s.mobile)), b -> new Object[]{"id", b[1],
                        "name", b[2], "bank", b[3], "account", b[4], "ifsc", b[5]}) + "</root>";
            }
            case "sendervalidate.aspx": {
                Sender s = sender(u, p("mobile"));
                if (s == null || !s.id.equals(p("remitterid"))) return fail("Sender not found");
                if (s.otp.isEmpty() || !s.otp.equals(p("otp"))) return fail("Invalid OTP");
                s.ok = true;
                return ok("Sender verified");
            }
            case "dmr.aspx": return dmr(u);
            case "transferwallet.aspx": {
                if (badPin(u)) return fail("Invalid PIN");
                BigDecimal a = amount(p("Amount"));
                if (a == null) return fail("Invalid amount");
                if (a.compareTo(u.earn) > 0) return fail("Insufficient earning");
                u.earn = u.earn.subtract(a);
                u.bal = u.bal.add(a);
                return ok("Transferred to main wallet", "balance", u.bal, "earning", u.earn);
            }
            case "getprofile.aspx":
                return ok("", "Username", u.user, "CustName", u.name, "Id", u.id, "Email", u.email, "Mobile", u.mobile);
            case "setprofile.aspx": {
                String n = p("Username1").trim();
                if (n.isEmpty()) return fail("Please enter username");
                if (users.stream().anyMatch(o -> o != u && o.user.equals(n))) return fail("Username already exists");
                u.user = n;
                u.name = p("CustName");
                u.email = p("Email");
                return ok("Profile updated successfully");
            }
            case "getmemberprofile.aspx": {
                if (!p("update").equals("true"))
                    return ok("", "CustName", u.name, "Lastname", u.last, "DOB", u.dob.isEmpty() ? "" : u.dob + " 00:00:00",
                            "Email", u.email, "Mobile", u.mobile, "Fathername", u.father, "Mothername", u.mother,
                            "Address", u.addr, "PostalCode", u.postal, "City", u.city, "State", u.state, "Gender", u.gender);
                u.name = p("firstName"); u.last = p("lastName"); u.dob = p("dob"); u.email = p("email");
                u.mobile = p("mobile"); u.father = p("fatherName"); u.mother = p("motherName"); u.addr = p("address");
                u.postal = p("pincode"); u.city = p("city"); u.state = p("state"); u.gender = p("gender");
                return ok("Profile updated successfully");
            }
            case "getlevelusers.aspx":
                return "<root>" + rows(users.stream().filter(o -> o.parent.equals(p("userid"))), o -> new Object[]{
                        "Id", o.id, "Name", o.name, "Username", o.user, "Adddate", o.added, "Status", o.status,
                        "Mobile", o.mobile, "Gender", o.gender}) + "</root>";
            case "banklist.aspx":
                return "<root>" + rows(banks.entrySet().stream(), e -> new Object[]{"Id", e.getKey(), "Bank", e.getValue()})
                        + "</root>";
            case "updatebank.aspx": {
                if (p("BankName").trim().isEmpty()) return fail("Please enter bank name");
                if (!banks.containsKey(p("Id"))) return fail("Invalid bank");
                banks.put(p("Id"), p("BankName").trim());
                return ok("Bank updated successfully");
            }
            case "deletebank.aspx":
                return banks.remove(p("Id")) == null ? fail("Invalid bank") : ok("Bank deleted successfully");
            case "getbankdetails.aspx":
                return "<root>" + rows(details.stream().filter(d -> d[0].equals(u.id)), d -> new Object[]{"Id", d[1],
                        "Bank", banks.getOrDefault(d[2], ""), "AccountType", d[3], "AccountName", d[4],
                        "AccountNo", d[5], "IFSC", d[6], "Branch", d[7]}) + "</root>";
            case "updatebankdetails.aspx": {
                String[] d = detail(u);
                if (d == null) return fail("Invalid bank details");
                if (!banks.containsKey(p("Bankid"))) return fail("Please select bank");
                String t = p("AccountType");
                if (!t.equals("Current") && !t.equals("Saving")) return fail("Please select account type");
                d[2] = p("Bankid"); d[3] = t; d[4] = p("AccountName"); d[5] = p("AccountNo");
                d[6] = p("IFSCode"); d[7] = p("Branch");
                return ok("Bank details updated successfully");
            }
            case "deletebankdetails.aspx": {
                String[] d = detail(u);
                if (d == null) return fail("Invalid bank details");
                details.remove(d);
                return ok("Bank details deleted successfully");
            }
            default: return null;
        }
    }

    // The PIN check of the calls that move money: skipped only when the app says PIN security is off
    private boolean badPin(User u) {
        return !p("pinsecurity").equals("off") && !p("PIN").equals(u.pin);
    }

    private String login(User u) {
        String serial = p("SerialNo"), ask = "no", otp = "", msg = "Login successful";
        if (!serial.equals(u.serial)) {
            if (p("SerialNoUpdate").equalsIgnoreCase("true")) u.serial = serial;
            else {
                ask = "yes";
                otp = u.otp = String.valueOf(1000 + rnd.nextInt(9000));
                msg = "OTP sent to your mobile";
            }
        }
        List<String> kinds = List.of("Failure", "Success", "Pending", "Refund");
        int[] n = new int[4];
        for (String[] r : recharges) if (r[0].equals(u.id) && kinds.contains(r[4])) n[kinds.indexOf(r[4])]++;
        return "<data>" + x("status", "Success", "message", msg, "askotp", ask, "otp", otp, "balance", u.bal,
                "balance2", u.bal2, "usertype", u.type, "email", u.email, "name", u.name, "f", n[0], "s", n[1],
                "p", n[2], "r", n[3], "color", color, "news", news)
                + sliders.stream().map(s -> "<slider>" + x("sliderimage", img(s[0])) + "</slider>").collect(Collectors.joining())
                + "</data>";
    }

    private String updateUpi(User u) {
        String plain;
        try {
            Properties k = new Properties();
            try (Reader r = Files.newBufferedReader(fsRoot.resolve("upiauth/upivalues.properties"), U8)) {
                k.load(r);
            }
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                    k.getProperty("passwordvalue").toCharArray(), k.getProperty("saltvalue").getBytes(U8), 65536, 128)).getEncoded();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(k.getProperty("ivvalue").getBytes(U8)));
            plain = new String(c.doFinal(Base64.getMimeDecoder().decode(p("data").replace(' ', '+'))), U8);
        } catch (Exception e) {
            return fail("Invalid data");
        }
        String[] f = plain.split("###", -1);
        if (f.length < 3 || !f[2].equals("A") && !f[2].equals("R")) return fail("Invalid data");
        String[] pay = payments.stream().filter(r -> r[0].equals(f[0]) && r[1].equals(u.id) && r[4].equals("Pending"))
                .findFirst().orElse(null);
        if (pay == null) return fail("Invalid payment");
        pay[5] = f[1];
        pay[6] = f.length > 3 ? f[3] : "";
        if (f[2].equals("R")) {
            pay[4] = "Rejected";
            return fail("Payment failed");
        }
        pay[4] = "Success";
        BigDecimal a = new BigDecimal(pay[2]);
        if (pay[3].equals("DMR")) u.bal2 = u.bal2.add(a);
        else u.bal = u.bal.add(a);
        return ok("Amount added successfully", "balance", u.bal, "balance2", u.bal2);
    }

    private String dmr(User u) {
        String mode = p("mode");
        if (!mode.equals("IMPS") && !mode.equals("NEFT")) return fail("Invalid mode");
        Sender s = sender(u, p("mobile"));
        if (s == null) return fail("Sender not found");
        if (!s.ok) return fail("Sender not verified");
        String[] b = benes.stream().filter(r -> r[0].equals(s.mobile) && r[1].equals(p("beneid"))).findFirst().orElse(null);
        if (b == null) return fail("Invalid beneficiary");
        BigDecimal a = amount(p("Amount"));
        if (a == null) return fail("Invalid amount");
        if (a.compareTo(u.bal2) > 0) return fail("Insufficient DMR balance");
        if (a.compareTo(s.total.subtract(s.used)) > 0) return fail("Sender limit exceeded");
        u.bal2 = u.bal2.subtract(a);
        s.used = s.used.add(a);
        transfers.add(new String[]{u.id, s.mobile, b[1], fmt(a), mode});
        return ok("Transfer of Rs " + fmt(a) + " by " + mode + " successful", "balance2", u.bal2);
    }

    private String p(String name) {
        return q.getOrDefault(name, "");
    }

    private String img(String file) {
        return baseUrl() + "images/" + file;
    }

    private String[] bill(String op, String number) {
        return bills.stream().filter(b -> b[0].equals(op) && b[1].equals(number)).findFirst().orElse(null);
    }

    private Sender sender(User u, String mobile) {
        return senders.stream().filter(s -> s.user.equals(u.id) && s.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private String[] detail(User u) {
        return details.stream().filter(d -> d[0].equals(u.id) && d[1].equals(p("id"))).findFirst().orElse(null);
    }

    private static String codes(List<String[]> list) {
        return "<root>\n" + rows(list.stream(), r -> new Object[]{"Subdivision", r[0], "Code", r[1], "Id", r[2]}) + "\n</root>";
    }

    private static <T> String rows(Stream<T> items, Function<T, Object[]> fields) {
        return items.map(t -> "<Recharge>" + x(fields.apply(t)) + "</Recharge>").collect(Collectors.joining());
    }

    /** Positive amount with at most two decimals, else null. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            return a.signum() > 0 && a.stripTrailingZeros().scale() <= 2 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String fmt(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String ok(String msg, Object... more) {
        return data("Success", msg, more);
    }

    private static String fail(String msg) {
        return data("Failure", msg);
    }

    private static String data(String status, String msg, Object... more) {
        return "<data>" + x("status", status, "message", msg) + x(more) + "</data>";
    }

    /** Elements from tag/value pairs; amounts get two decimals; never a raw newline. */
    private static String x(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String s = v == null ? "" : v instanceof BigDecimal d ? fmt(d) : v.toString();
            s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                    .replace("\r", "&#13;").replace("\n", "&#10;");
            b.append('<').append(kv[i]).append('>').append(s).append("</").append(kv[i]).append('>');
        }
        return b.toString();
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, U8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
