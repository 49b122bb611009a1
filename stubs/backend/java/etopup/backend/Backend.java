/*
 * Backend stand-in. The app's real backend can't be had, so this small working replacement answers the
 * app's form POSTs: a JDK HttpServer on 127.0.0.1, one endpoint per ApiUrls path, backed by an SQLite
 * database built from the schema and seed files beside it (etopup/backend/*.sql). Each reply is XML
 * whose non-blank text nodes stand at the positions the app's handler reads.
 */
package etopup.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** One endpoint: takes the form fields of a call and returns the XML reply. */
    public interface Endpoint {
        String handle(Call call) throws Exception;
    }

    /** The schema and seed files, run in this order on every reset. */
    static final String[] SQL_FILES = {"core.sql", "home.sql", "reports.sql", "profile.sql", "support.sql", "commission.sql"};

    /** Starts a query with the table "down": the ids of the downline, at any depth, of member ? (its first parameter). */
    public static final String DOWNLINE = "WITH RECURSIVE down(id) AS (SELECT id FROM member WHERE parent_id = ?"
            + " UNION SELECT m.id FROM member m JOIN down ON m.parent_id = down.id) ";

    private static Backend shared;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final AtomicInteger calls = new AtomicInteger();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private Connection db;

    /**
     * The one stand-in of this JVM, started on a free port; the app's base URL setting
     * (system property etopup.baseUrl, read by ApiUrls) points at it. Its data is seeded afresh.
     */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = new Backend(0);
        }
        shared.reset();
        return shared;
    }

    public Backend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("etopup.baseUrl", baseUrl());
        reset();
        AccountApi.register(this);
        HomeApi.register(this);
        GroupsApi.register(this);
        ReportsApi.register(this);
        ProfileApi.register(this);
        SupportApi.register(this);
        CommissionApi.register(this);
        server.createContext("/", counted(this::answer));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Drops all data and runs the schema and seed files again; no endpoint fails any more. */
    public synchronized void reset() {
        failing.clear();
        try {
            if (db != null) {
                db.close();
            }
            Class.forName("org.sqlite.JDBC");
            db = DriverManager.getConnection("jdbc:sqlite::memory:");
            for (String file : SQL_FILES) {
                try (InputStream in = Backend.class.getResourceAsStream(file)) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    try (Statement st = db.createStatement()) {
                        for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
                            if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                                st.execute(sql);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the bytes stored under a name, or null. */
    public interface Files {
        byte[] find(String name) throws Exception;
    }

    /** Answers a GET of url + name with the bytes that files finds for that name, or 404 when it finds none. */
    public void files(String url, Files files) {
        String prefix = URI.create(url).getPath();
        server.createContext(prefix, counted(exchange -> {
            try (exchange) {
                byte[] body;
                try {
                    synchronized (this) {
                        body = files.find(exchange.getRequestURI().getPath().substring(prefix.length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    body = null;
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            }
        }));
    }

    /** Registers an endpoint under the path of the app's URL constant (e.g. ApiUrls.loginUrl). */
    public void on(String url, Endpoint endpoint) {
        endpoints.put(URI.create(url).getPath(), endpoint);
    }

    /** Until the next reset, calls to the path of this URL get HTTP 500, as from a failing server: the app's error path. */
    public void fail(String url) {
        failing.add(URI.create(url).getPath());
    }

    /** True while a call is being answered. */
    public boolean busy() {
        return calls.get() > 0;
    }

    /** The handler, counted while it answers (see busy). */
    private HttpHandler counted(HttpHandler handler) {
        return exchange -> {
            calls.incrementAndGet();
            try {
                handler.handle(exchange);
            } finally {
                calls.decrementAndGet();
            }
        };
    }

    private void answer(HttpExchange exchange) throws IOException {
        String reply;
        int code = 200;
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        if (failing.contains(exchange.getRequestURI().getPath())) {
            code = 500;
            reply = xml("FALSE", "Server error");
        } else if (endpoint == null) {
            code = 404;
            reply = xml("FALSE", "No such endpoint");
        } else {
            try {
                Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = endpoint.handle(new Call(this, params));
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = xml("FALSE", "Server error: " + e.getMessage());
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
        return params;
    }

    /**
     * The reply: one element per value, in order. A blank value would be dropped by the app's
     * trim/drop-blank loop and shift every later position, so it is sent as "-".
     */
    public static String xml(Object... values) {
        List<Object> list = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof List) {
                list.addAll((List<?>) value);
            } else {
                list.add(value);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n");
        for (Object value : list) {
            String text = value == null ? "" : String.valueOf(value).trim();
            if (text.isEmpty()) {
                text = "-";
            }
            sb.append("  <Item>").append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</Item>\n");
        }
        return sb.append("</Response>\n").toString();
    }

    /** Rows of a query, values bound as parameters; the app's strSearch clauses come within sql, as given. */
    public List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row of a query, or null. */
    public Map<String, Object> one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs an insert/update/delete; returns the new row id for an insert, else the changed row count. */
    public long update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            int count = ps.executeUpdate();
            if (sql.trim().toLowerCase().startsWith("insert")) {
                try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                    return rs.next() ? rs.getLong(1) : count;
                }
            }
            return count;
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }
}
