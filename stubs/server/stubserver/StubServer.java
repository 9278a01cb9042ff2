// Stub server: a small working replacement for the app's REST server, which can't be had here.
// JDK HttpServer + Gson. Its data (students, tests with their questions, app versions) come from a JSON file,
// and each answer is computed from them. Arguments: port, data file, folder for issue reports.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static class Student {
        public String token;
        public int id;
        public String loginId;
        public String email;
        public Integer institute;
    }

    public static class Question {
        public int id;
        public String subject;
        public String question;
        public String solution;
        public String solutionText;
    }

    public static class Test {
        public int id;
        public int institute;
        public String name;
        public String startTime;
        public String endTime;
        public int durationInMinutes;
        public String password;
        public int classPracticeTest;
        public String wifiName;
        public String wifiPassword;
        public List<String> wifiNames;
        public boolean partial;
        public List<Question> questions;
    }

    public static class Version {
        public int org;
        public double version;
        public String url;
        public int flexible_update;
    }

    public static class Data {
        public List<Student> students;
        public List<Test> tests;
        public List<Version> versions;
    }

    public final Data data;
    // each request as "METHOD path?query", in the order they came
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File reportFolder;
    private final HttpServer server;
    private final Gson gson = new Gson();

    public StubServer(int port, String dataFile, String reportFolder) throws IOException {
        try (FileReader reader = new FileReader(dataFile)) {
            data = gson.fromJson(reader, Data.class);
        }
        this.reportFolder = new File(reportFolder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        System.out.println("Stub server: " + requests.get(requests.size() - 1));
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/version")) {
            for (Version version : data.versions) {
                if (String.valueOf(version.org).equals(first(query, "org"))) {
                    send(exchange, 200, version);
                    return;
                }
            }
            send(exchange, 404, null);
            return;
        }
        if (path.equals("/issue/report")) {
            saveReport(exchange);
            send(exchange, 200, null);
            return;
        }
        Student student = null;
        for (Student each : data.students) {
            if (each.token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                student = each;
            }
        }
        if (student == null) {
            send(exchange, 302, null);
            return;
        }
        if (path.equals("/mock/list")) {
            if (student.institute == null) {
                send(exchange, 204, null);
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Test test : data.tests) {
                if (test.institute == student.institute) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", test.id);
                    row.put("name", test.name);
                    row.put("startTime", test.startTime);
                    row.put("endTime", test.endTime);
                    row.put("duration", test.durationInMinutes);
                    row.put("numberOfQuestions", test.questions.size());
                    row.put("password", test.password);
                    row.put("classPracticeTest", test.classPracticeTest);
                    list.add(row);
                }
            }
            send(exchange, 200, list);
            return;
        }
        Test test = null;
        for (Test each : data.tests) {
            if (String.valueOf(each.id).equals(first(query, "testId")) && student.institute != null && each.institute == student.institute) {
                test = each;
            }
        }
        if (test == null) {
            send(exchange, 404, null);
        } else if (path.equals("/mock/metadata") || path.equals("/mock/questions")) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("id", test.id);
            body.put("name", test.name);
            body.put("durationInMinutes", test.durationInMinutes);
            body.put("timeLeftForStartExam", secondsTo(test.startTime));
            body.put("wifiName", test.wifiName);
            body.put("wifiPassword", test.wifiPassword);
            body.put("wifiNames", test.wifiNames);
            body.put("partial", test.partial);
            List<Object> questions = new ArrayList<>();
            for (Question question : test.questions) {
                if (path.equals("/mock/questions")) {
                    questions.add(question);
                } else {
                    Map<String, Object> idOnly = new LinkedHashMap<>();
                    idOnly.put("id", question.id);
                    idOnly.put("subject", question.subject);
                    questions.add(idOnly);
                }
            }
            body.put("questionMobileVos", questions);
            send(exchange, 200, body);
        } else if (path.equals("/mock/content")) {
            List<String> ids = query.containsKey("ids") ? query.get("ids") : new ArrayList<String>();
            List<Question> questions = new ArrayList<>();
            for (Question question : test.questions) {
                if (ids.contains(String.valueOf(question.id))) {
                    questions.add(question);
                }
            }
            send(exchange, 200, questions);
        } else {
            send(exchange, 404, null);
        }
    }

    // seconds from now to a time in the server's form, yyyy-MM-dd HH:mm:ss
    private static long secondsTo(String time) {
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time).getTime();
            return Math.max(0, (start - System.currentTimeMillis()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    // keeps each uploaded file, and the mail-log record as mailLogs.json
    private void saveReport(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find()) {
            return;
        }
        reportFolder.mkdirs();
        MultipartStream multipart = new MultipartStream(exchange.getRequestBody(), boundary.group(1).getBytes(StandardCharsets.US_ASCII), 4096, null);
        boolean next = multipart.skipPreamble();
        while (next) {
            String headers = multipart.readHeaders();
            Matcher fileName = Pattern.compile("filename=\"([^\"]+)\"").matcher(headers);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            multipart.readBodyData(body);
            if (fileName.find()) {
                try (OutputStream out = new FileOutputStream(new File(reportFolder, new File(fileName.group(1)).getName()))) {
                    body.writeTo(out);
                }
            } else if (headers.contains("name=\"mailLogs\"")) {
                String record = gson.fromJson(body.toString("UTF-8"), String.class);
                try (OutputStream out = new FileOutputStream(new File(reportFolder, "mailLogs.json"))) {
                    out.write(record.getBytes(StandardCharsets.UTF_8));
                }
            }
            next = multipart.readBoundary();
        }
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] json = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, json.length);
        exchange.getResponseBody().write(json);
    }

    private static String first(Map<String, List<String>> query, String name) {
        return query.containsKey(name) ? query.get(name).get(0) : null;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                String name = URLDecoder.decode(parts[0], "UTF-8");
                if (!query.containsKey(name)) {
                    query.put(name, new ArrayList<String>());
                }
                query.get(name).add(parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json",
                args.length > 2 ? args[2] : "stubs/server/reports");
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
