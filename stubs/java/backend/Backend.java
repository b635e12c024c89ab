// Stand-in backend for the app's server: one HTTP and HTTPS server on port 6969 for every api.*.example host (see stubs/hosts), data from stubs/seed/*.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final int PORT = 6969;
    private static Backend sInstance;

    public final Store store;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The paths of the requests that came over TLS. */
    public final Set<String> secure = ConcurrentHashMap.newKeySet();
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** Uploaded pictures by the path of the url the answers give them (/img/...). */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Routes ("GET /notification") that answer HTTP 500, as a failing server does, until the next reset. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final Random random = new SecureRandom();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private Closeable server;

    private Backend(File seedDir) {
        store = new Store(seedDir);
    }

    /**
     * Starts the server once in this JVM, at the address stubs/hosts gives the app's hosts (seed from stubs/seed).
     * A test sandbox with its own class loader has its own Backend: the one last started serves.
     */
    public static synchronized Backend start() throws IOException {
        if (sInstance == null) {
            Backend b = new Backend(new File("stubs/seed"));
            AppApi.register(b);
            AccountApi.register(b);
            ForumApi.register(b);
            PostApi.register(b);
            MessagesApi.register(b);
            MeApi.register(b);
            ToysApi.register(b);
            ShopApi.register(b);
            sInstance = b;
        }
        Object running = System.getProperties().get(Backend.class.getName());
        if (running == null || running != sInstance.server) {
            if (running != null) ((Closeable) running).close();
            sInstance.server = sInstance.listen();
            System.getProperties().put(Backend.class.getName(), sInstance.server);
        }
        return sInstance;
    }

    /**
     * Listens at PORT for plain HTTP and for TLS alike: each connection goes to the HTTP or the HTTPS server by its
     * first byte (a TLS handshake opens with 22). The key is the one the build makes, which the tests' JVM trusts.
     */
    private Closeable listen() throws IOException {
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (HttpServer s : new HttpServer[]{plain, tls}) {
            s.createContext("/", this::serve);
            s.start();
        }
        ServerSocket front = new ServerSocket(PORT, 50, InetAddress.getByName("api.app.example"));
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    daemon(() -> forward(client, plain, tls));
                } catch (IOException closed) {
                }
            }
        });
        return () -> {
            front.close();
            plain.stop(0);
            tls.stop(0);
        };
    }

    private static void forward(Socket client, HttpServer plain, HttpServer tls) {
        try (Socket c = client; PushbackInputStream in = new PushbackInputStream(c.getInputStream())) {
            int first = in.read();
            if (first < 0) return;
            in.unread(first);
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), (first == 22 ? tls : plain).getAddress().getPort())) {
                InputStream answers = server.getInputStream();
                Thread back = daemon(() -> copy(answers, c));
                copy(in, server);
                back.join();
            }
        } catch (Exception closed) {
        }
    }

    /** Copies what comes in to the other socket until it ends or fails, then ends that socket's output. */
    private static void copy(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
        } catch (IOException closed) {
        }
        try {
            to.shutdownOutput();
        } catch (IOException closed) {
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Empties the data back to the seed, the sessions, the codes sent and the failing routes. */
    public void reset() {
        store.reset();
        sessions.clear();
        sms.clear();
        images.clear();
        secure.clear();
        failing.clear();
    }

    /** A new session of this user: the Set-Cookie value that a login answers with. */
    public String session(int userId) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, userId);
        return "token=" + token + "; Domain=example; Path=/";
    }

    public void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    public static ObjectNode item(Object o) {
        ObjectNode n = sInstance.store.json.createObjectNode();
        n.set("item", sInstance.store.json.valueToTree(o));
        return n;
    }

    public static ObjectNode page(List<?> all, int page, int size) {
        ObjectNode n = sInstance.store.json.createObjectNode();
        int total = Math.max(1, (all.size() + size - 1) / size);
        page = Math.max(1, page);
        int from = Math.min(all.size(), (page - 1) * size);
        n.set("items", sInstance.store.json.valueToTree(all.subList(from, Math.min(all.size(), from + size))));
        n.put("current_page", page);
        n.put("total_page", total);
        return n;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req req = new Req(this, ex.getRequestMethod());
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            parseBody(ex, req);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("token=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
            if (m.find()) req.userId = sessions.get(m.group(1));
            if (ex instanceof HttpsExchange) secure.add(path);
            requests.add(req.method + " " + path + " " + (req.query.isEmpty() ? req.body : req.query));
            Handler h = routes.get(req.method + " " + path);
            if (h == null && images.containsKey(path)) h = r -> images.get(path);
            if (h == null || failing.contains(req.method + " " + path)) {
                ex.sendResponseHeaders(h == null ? 404 : 500, -1);
                ex.close();
                return;
            }
            ObjectNode env = store.json.createObjectNode();
            try {
                Object extra;
                synchronized (store) {
                    extra = h.handle(req);
                }
                if (extra instanceof byte[]) {
                    out = (byte[]) extra;
                    type = "application/octet-stream";
                } else {
                    env.put("code", 0).put("msg", "");
                    if (extra != null) env.set("extra", store.json.valueToTree(extra));
                    out = store.json.writeValueAsBytes(env);
                }
            } catch (ApiError e) {
                env.put("code", e.code).put("msg", e.getMessage());
                out = store.json.writeValueAsBytes(env);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            into.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseBody(HttpExchange ex, Req req) throws IOException {
        byte[] bytes = readAll(ex.getRequestBody());
        if (bytes.length == 0) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseQuery(new String(bytes, StandardCharsets.UTF_8), form);
            for (Map.Entry<String, String> e : form.entrySet()) req.body.put(e.getKey(), e.getValue());
        } else {
            JsonNode n = store.json.readTree(bytes);
            if (n instanceof ObjectNode) req.body = (ObjectNode) n;
        }
    }

    /** Text parts become body fields (a JSON text part is merged in as its object); file parts go to files. */
    private void parseMultipart(byte[] bytes, String boundary, Req req) throws IOException {
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                String fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                req.files.put(name.group(1), new Req.Part(fileName, data));
            } else {
                String text = new String(data, StandardCharsets.UTF_8);
                JsonNode n = text.startsWith("{") ? store.json.readTree(text) : null;
                if (n instanceof ObjectNode) req.body.setAll((ObjectNode) n);
                else req.body.put(name.group(1), text);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
