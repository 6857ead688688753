/*
 * Replacement for the app's field-service back-end (not the real server): a small in-memory
 * server on the JDK's HTTP server that answers the app's /service/<name> calls from the state
 * in seed.json (users, tasks, stock, documents, surveys). Every answer is a JSON object; errors
 * are {"global": msg, "errors": [msg]}. /photos/<n>.jpg serves uploaded photos back and
 * /admin/approve?email=..&approved=true|false plays the centre approving a daily photo.
 * user_status: 0 = pending or no photo, 1 = approved, -1 = denied.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Long, JSONObject> tasks = new LinkedHashMap<>();
    private final Map<Long, JSONObject> records = new HashMap<>();
    private final Path seedFile;
    private JSONObject stock;
    private JSONArray documents;
    private JSONArray surveys;
    private final List<byte[]> photos = new ArrayList<>();
    private final JSONArray photoUploads = new JSONArray();
    private HttpServer http;
    private int port;
    /** Path, status and body of one answer given as it is (an error page, a cut answer), or null. */
    private String[] nextAnswer;

    /** Thrown by the handlers; becomes a {"global": msg, "errors": [msg]} answer. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public FieldServer(Path seedFile) throws IOException, JSONException {
        this.seedFile = seedFile;
        reset();
    }

    /** Puts every user, task, session, record and photo back as the seed file gives them. */
    public synchronized void reset() throws IOException, JSONException {
        users.clear();
        tokens.clear();
        tasks.clear();
        records.clear();
        photos.clear();
        while (photoUploads.length() > 0)
            photoUploads.remove(0);
        nextAnswer = null;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), UTF8));
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject user = u.getJSONObject(i);
            users.put(user.getString("email"), user);
        }
        JSONArray t = seed.getJSONArray("tasks");
        for (int i = 0; i < t.length(); i++) {
            JSONObject task = t.getJSONObject(i);
            if (!task.has("status"))
                task.put("status", "open");
            tasks.put(task.getLong("id"), task);
            records.put(task.getLong("id"), new JSONObject().put("barcodes", new JSONObject()));
        }
        stock = seed.getJSONObject("stock");
        documents = seed.getJSONArray("documents");
        surveys = seed.getJSONArray("surveys");
    }

    /** Listens on 127.0.0.1; port 0 picks a free port. Returns the actual port. */
    public int start(int wantedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        port = http.getAddress().getPort();
        return port;
    }

    public void stop() {
        if (http != null)
            http.stop(0);
    }

    public int getPort() {
        return port;
    }

    private synchronized String[] takeAnswer(String path) {
        String[] answer = nextAnswer != null && nextAnswer[0].equals(path) ? nextAnswer : null;
        if (answer != null)
            nextAnswer = null;
        return answer;
    }

    /** The value for the app's "sahahizmetleri.url_base" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/service/";
    }

    // ---- test-facing state ----

    /** The next call of the service gets this status and body as they are, as a gateway or a cut connection gives them. */
    public synchronized void answerNext(String service, int code, String body) {
        nextAnswer = new String[] {"/service/" + service, String.valueOf(code), body};
    }

    /** The centre's decision on the user's daily photo: user_status 1 or -1. */
    public synchronized void setApproval(String email, boolean approved) throws JSONException {
        JSONObject user = users.get(email);
        if (user != null)
            user.put("user_status", approved ? 1 : -1);
    }

    /** Leaves get_documents with an empty list until the next reset. */
    public synchronized void clearDocuments() {
        documents = new JSONArray();
    }

    /** Copy of a user: user_status, daily_photo, warnings, last_location, device fields. */
    public synchronized JSONObject getUser(String email) throws JSONException {
        JSONObject user = users.get(email);
        return user == null ? null : new JSONObject(user.toString());
    }

    /** Copy of a task as stored: status (open, not_reached, completed), date, meeting_time, location. */
    public synchronized JSONObject getTask(long id) throws JSONException {
        JSONObject task = tasks.get(id);
        return task == null ? null : new JSONObject(task.toString());
    }

    /** Every form field of the task's checkout (access_token left out), or null. */
    public synchronized JSONObject getCheckout(long id) throws JSONException {
        return copyOf(records.get(id), "checkout");
    }

    /** modem_type -> serial_no registered for the task by validate_barcode and send_barcode. */
    public synchronized JSONObject getBarcodes(long id) throws JSONException {
        return copyOf(records.get(id), "barcodes");
    }

    /** The task's last check-in: email, latitude, longitude, time; or null. */
    public synchronized JSONObject getCheckin(long id) throws JSONException {
        return copyOf(records.get(id), "checkin");
    }

    /** One object per upload: url, folder, case_number, latitude, longitude, email, size. */
    public synchronized JSONArray getPhotoUploads() throws JSONException {
        return new JSONArray(photoUploads.toString());
    }

    private static JSONObject copyOf(JSONObject record, String key) throws JSONException {
        if (record == null || !record.has(key))
            return null;
        return new JSONObject(record.getJSONObject(key).toString());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/photos/")) {
                servePhoto(ex, path.substring("/photos/".length()));
                return;
            }
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), fields);
            readBody(ex, fields, files);
            String[] raw = takeAnswer(path);
            if (raw != null) {
                send(ex, Integer.parseInt(raw[1]), "text/plain; charset=utf-8", raw[2].getBytes(UTF8));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                if (path.equals("/admin/approve"))
                    answer = adminApprove(fields);
                else if (path.startsWith("/service/"))
                    answer = service(path.substring("/service/".length()), fields, files, token(ex, fields));
                else
                    throw new Fail(404, "Bilinmeyen adres: " + path);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF8));
        } catch (Fail f) {
            sendError(ex, f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "Sunucu hatası: " + e);
        }
    }

    private JSONObject service(String name, Map<String, String> f, Map<String, byte[]> files, String token)
            throws Fail, JSONException {
        if (name.equals("login"))
            return login(f);
        String email = token == null ? null : tokens.get(token);
        if (email == null)
            throw new Fail(401, "Oturum geçersiz, lütfen tekrar giriş yapın.");
        JSONObject user = users.get(email);
        JSONObject ok = new JSONObject();

        if (name.equals("check_approval")) {
            return ok.put("user_status", user.optInt("user_status", 0));
        } else if (name.equals("send_user_photo")) {
            return uploadPhoto(email, f, files);
        } else if (name.equals("send_user_daily_photo")) {
            user.put("daily_photo", required(f, "url"));
            user.put("user_status", 0);
            return ok;
        } else if (name.equals("send_warning_to_hq")) {
            user.put("warnings", user.optInt("warnings", 0) + 1);
            return ok;
        } else if (name.equals("logout")) {
            tokens.remove(token);
            return ok;
        } else if (name.equals("get_tasks")) {
            return ok.put("meetings", meetings(email, "open", f.get("start"), f.get("end")));
        } else if (name.equals("get_completed_tasks")) {
            return ok.put("meetings", meetings(email, "completed", f.get("start"), f.get("end")));
        } else if (name.equals("send_location/1")) {
            JSONObject task = openTask(email, f);
            JSONObject checkin = location(f);
            checkin.put("email", email).put("time", System.currentTimeMillis());
            records.get(task.getLong("id")).put("checkin", checkin);
            user.put("last_location", location(f));
            return ok;
        } else if (name.equals("send_location")) {
            JSONObject loc = location(f);
            if (f.containsKey("accuracy"))
                loc.put("accuracy", number(f, "accuracy"));
            user.put("last_location", loc.put("time", System.currentTimeMillis()));
            return ok;
        } else if (name.equals("update_location")) {
            JSONObject task = ownTask(email, f);
            JSONObject loc = location(f);
            if (loc.has("latitude") && loc.has("longitude"))
                task.put("latitude", loc.getDouble("latitude")).put("longitude", loc.getDouble("longitude"));
            return ok;
        } else if (name.equals("validate_barcode") || name.equals("send_barcode")) {
            JSONObject task = ownTask(email, f);
            String serial = required(f, "serial_no").trim();
            String type = required(f, "modem_type");
            if (name.equals("validate_barcode") && !inStock(type, serial))
                throw new Fail(404, "Seri numarası (" + serial + ") stok kayıtlarında bulunamadı.");
            records.get(task.getLong("id")).getJSONObject("barcodes").put(type, serial);
            return ok.put("serial_no", serial).put("modem_type", type);
        } else if (name.equals("get_vodafone_barcode")) {
            return ok.put("vfmodem", ownTask(email, f).optString("vfmodem", ""));
        } else if (name.equals("set_meeting_date")) {
            JSONObject task = openTask(email, f);
            String date = required(f, "date");
            try {
                dateFormat().parse(date);
            } catch (ParseException e) {
                throw new Fail(400, "Geçersiz tarih: " + date);
            }
            double hour = number(f, "meeting_time");
            int minutes = (int) Math.round(hour * 60);
            task.put("date", date);
            task.put("meeting_time", String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
            return ok;
        } else if (name.equals("unable_to_reach_to_customer")) {
            openTask(email, f).put("status", "not_reached");
            return ok;
        } else if (name.equals("validate_task")) {
            ownTask(email, f);
            return ok;
        } else if (name.equals("get_documents")) {
            return ok.put("documents", documents);
        } else if (name.equals("get_survey")) {
            return ok.put("fields", survey((int) number(f, "survey_type"), f.get("service_type")));
        } else if (name.equals("checkout")) {
            return checkout(email, f);
        }
        throw new Fail(404, "Bilinmeyen servis: " + name);
    }

    private JSONObject login(Map<String, String> f) throws Fail, JSONException {
        JSONObject user = users.get(required(f, "email").trim());
        if (user == null || !user.getString("password").equals(required(f, "password")))
            throw new Fail(401, "E-posta adresi veya şifre hatalı.");
        for (String key : new String[] {"installation_id", "brand", "model"}) {
            if (f.containsKey(key))
                user.put(key, f.get(key));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("email"));
        String photo = user.optString("photo", "");
        if (photo.startsWith("/"))
            photo = "http://127.0.0.1:" + port + photo;
        return new JSONObject().put("access_token", token).put("full_name", user.getString("full_name"))
                .put("photo", photo).put("user_status", user.optInt("user_status", 0));
    }

    private JSONObject adminApprove(Map<String, String> f) throws Fail, JSONException {
        String email = required(f, "email");
        if (!users.containsKey(email))
            throw new Fail(404, "Kullanıcı bulunamadı: " + email);
        setApproval(email, "true".equals(f.get("approved")));
        return new JSONObject().put("email", email).put("user_status", users.get(email).getInt("user_status"));
    }

    private JSONObject uploadPhoto(String email, Map<String, String> f, Map<String, byte[]> files)
            throws Fail, JSONException {
        byte[] bytes = files.get("photo");
        if (bytes == null)
            throw new Fail(400, "Fotoğraf gönderilmedi (photo).");
        photos.add(bytes);
        String url = "http://127.0.0.1:" + port + "/photos/" + photos.size() + ".jpg";
        JSONObject upload = location(f).put("url", url).put("folder", f.get("folder"))
                .put("case_number", f.get("case_number")).put("email", email).put("size", bytes.length);
        photoUploads.put(upload);
        return new JSONObject().put("url", url);
    }

    private JSONObject checkout(String email, Map<String, String> f) throws Fail, JSONException {
        JSONObject task = tasks.get(Long.valueOf((long) number(f, "meeting_id")));
        if (task == null || !email.equals(task.optString("assigned_to")))
            throw new Fail(400, "Bu görev size ait değil.");
        if (task.getString("status").equals("completed"))
            throw new Fail(400, "Bu görev zaten tamamlanmış.");
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("access_token"))
                record.put(e.getKey(), e.getValue());
        }
        records.get(task.getLong("id")).put("checkout", record);
        task.put("status", "completed");
        return new JSONObject();
    }

    /** The user's tasks of today with the status, whose meeting_time falls in [start, end]; all-day also later days. */
    private JSONArray meetings(String email, String status, String start, String end) throws Fail, JSONException {
        int from = minutes(start, "\\.");
        int to = minutes(end, "\\.");
        String today = dateFormat().format(new Date());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : tasks.values()) {
            int at = minutes(task.getString("meeting_time"), ":");
            boolean allDay = from < 0 || to < 0 || from == to;
            if (email.equals(task.optString("assigned_to")) && status.equals(task.getString("status"))
                    && (allDay ? task.optString("date", today).compareTo(today) >= 0 : today.equals(task.optString("date", today)) && at >= from && at <= to)) {
                JSONObject meeting = new JSONObject(task.toString());
                meeting.remove("assigned_to");
                meeting.remove("vfmodem");
                meeting.put("date", task.optString("date", today));
                found.add(meeting);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("meeting_time").compareTo(b.optString("meeting_time"));
            }
        });
        return new JSONArray(found);
    }

    /** "HH.MM" or "HH:MM" as minutes of the day; -1 when absent. */
    private static int minutes(String time, String separator) throws Fail {
        if (time == null || time.isEmpty())
            return -1;
        String[] parts = time.trim().split(separator);
        try {
            return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Geçersiz saat: " + time);
        }
    }

    private JSONArray survey(int type, String serviceName) throws Fail, JSONException {
        JSONArray general = null;
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject s = surveys.getJSONObject(i);
            if (s.getInt("survey_type") != type)
                continue;
            if (!s.has("service_name"))
                general = s.getJSONArray("fields");
            else if (s.getString("service_name").equals(serviceName))
                return s.getJSONArray("fields");
        }
        if (general == null)
            throw new Fail(404, "Form bulunamadı: " + type);
        return general;
    }

    private boolean inStock(String type, String serial) throws JSONException {
        JSONArray serials = stock.optJSONArray(type);
        for (int i = 0; serials != null && i < serials.length(); i++) {
            if (serials.getString(i).equals(serial))
                return true;
        }
        return false;
    }

    /** The task of meeting_id if it is assigned to the user; 404 otherwise. */
    private JSONObject ownTask(String email, Map<String, String> f) throws Fail, JSONException {
        JSONObject task = tasks.get(Long.valueOf((long) number(f, "meeting_id")));
        if (task == null || !email.equals(task.optString("assigned_to")))
            throw new Fail(404, "Görev bulunamadı: " + f.get("meeting_id"));
        return task;
    }

    /** As ownTask, and not yet completed; 400 otherwise. */
    private JSONObject openTask(String email, Map<String, String> f) throws Fail, JSONException {
        JSONObject task = ownTask(email, f);
        if (task.getString("status").equals("completed"))
            throw new Fail(400, "Bu görev zaten tamamlanmış.");
        return task;
    }

    /** latitude/longitude of the request, left out when absent or a "no position" sentinel. */
    private static JSONObject location(Map<String, String> f) throws Fail, JSONException {
        JSONObject loc = new JSONObject();
        for (String key : new String[] {"latitude", "longitude"}) {
            if (f.containsKey(key) && Math.abs(number(f, key)) <= 180)
                loc.put(key, number(f, key));
        }
        return loc;
    }

    private static String required(Map<String, String> f, String key) throws Fail {
        String value = f.get(key);
        if (value == null || value.isEmpty())
            throw new Fail(400, "Eksik alan: " + key);
        return value;
    }

    private static double number(Map<String, String> f, String key) throws Fail {
        String value = required(f, key);
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Geçersiz sayı: " + key + "=" + value);
        }
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        return format;
    }

    private static String token(HttpExchange ex, Map<String, String> fields) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer "))
            return auth.substring("Bearer ".length()).trim();
        return fields.get("access_token");
    }

    private void servePhoto(HttpExchange ex, String name) throws IOException, Fail {
        int n;
        try {
            n = Integer.parseInt(name.replace(".jpg", ""));
        } catch (NumberFormatException e) {
            n = -1;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = n >= 1 && n <= photos.size() ? photos.get(n - 1) : null;
        }
        if (bytes == null)
            throw new Fail(404, "Fotoğraf bulunamadı: " + name);
        send(ex, 200, "image/jpeg", bytes);
    }

    // ---- request and response bodies ----

    private static void readBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files)
            throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data"))
            parseMultipart(body, type, fields, files);
        else
            parseUrlEncoded(new String(body, UTF8), fields);
    }

    private static void parseUrlEncoded(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty())
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
            Map<String, byte[]> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        boundary = boundary.split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        byte[] headerEnd = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next)
                break;
            String headers = new String(body, start, headersEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find())
                    files.put(name.group(1), content);
                else
                    fields.put(name.group(1), new String(content, UTF8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        String body = "{\"global\":" + JSONObject.quote(message) + ",\"errors\":[" + JSONObject.quote(message) + "]}";
        send(ex, code, "application/json; charset=utf-8", body.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Arguments: [port (0 = free port)] [seed file]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        int wanted = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        FieldServer server = new FieldServer(seed);
        server.start(wanted);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }
}
