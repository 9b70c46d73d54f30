package com.u3c4u.b2bapp.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's backend, which can't be had (NOT app code): the ASP.NET .asmx SOAP services at
 * http://services.mall.example/XxxService.asmx (SOAP 1.1 posts of util.SoapClient / util.AsyncHttpUtils: the
 * method's one parameter {@code <json>} in, its {@code <MethodResult>} text out), the multipart API of http.HttpAPIRequest (plain JSON answer), and plain GETs of the web
 * hosts the app opens in WebViews (a top-level page kept in the data folder as &lt;name&gt;.html, else a tiny HTML page, or a 1x1 PNG for image paths; a .json/.txt/.ashx data file is answered
 * from the store like the action named after the file).
 * The answers come from {@link Store}, which keeps its records as JSON files in the data folder.
 * Start: {@code java -cp gson.jar:classes com.u3c4u.b2bapp.standin.StandInServer [port=80] [dataDir=stubs/server/data]}
 * with the app's JVM started with -Djdk.net.hosts.file=stubs/server/hosts. With -Dstandin.keystore=&lt;PKCS12 file&gt;
 * (password "standin", a key for the https hosts, e.g. the WeChat API's) it also answers HTTPS on port 443 of the same address.
 */
public class StandInServer implements AutoCloseable {
    private static final Pattern SOAP_METHOD = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(\\w+)");
    private static final Pattern JSON_ARG = Pattern.compile("<json>(.*?)</json>", Pattern.DOTALL);
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final File dataDir;

    private StandInServer(InetSocketAddress address, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts the server on port (0 = any free port, see {@link #port()}) over the records in dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        return start(new InetSocketAddress(port), dataDir);
    }

    /** Starts the server on one address of this machine (the one the hosts file maps the shop's names to). */
    public static StandInServer start(InetSocketAddress address, File dataDir) throws IOException {
        StandInServer s = new StandInServer(address, dataDir);
        s.http.start();
        s.startHttps(address.getAddress());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** The HTTPS listener (port 443 of host) over the key of -Dstandin.keystore, when that is set. */
    private void startHttps(InetAddress host) throws IOException {
        String file = System.getProperty("standin.keystore");
        if (file == null) {
            return;
        }
        char[] pass = "standin".toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        pool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /** args: [port, default 80] [data folder, default stubs/server/data] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = start(port, dir);
        System.out.println("stand-in server on port " + s.port() + ", data " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
                    send(ex, "image/png", PNG);
                } else if (path.matches("(?i).*\\.(json|txt|ashx)$") || store.routed(path.substring(path.lastIndexOf('/') + 1))) {
                    // a data file of the web hosts, or a path routes.json names (e.g. the WeChat API's sns/userinfo):
                    // answered like the action named after the file, query as parameters
                    JsonObject query = new JsonObject();
                    String raw = ex.getRequestURI().getRawQuery();
                    for (String kv : raw == null ? new String[0] : raw.split("&")) {
                        String[] p = kv.split("=", 2);
                        query.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                    }
                    String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.\\w+$", "");
                    // a plain API path names no charset, as such an API answers (the app reads it as ISO-8859-1 and turns it back)
                    send(ex, path.contains(".") ? "application/json; charset=utf-8" : "text/plain", store.answer(name, query).getBytes(StandardCharsets.UTF_8));
                } else if (path.matches("/[\\w-]+\\.html") && new File(dataDir, path.substring(1)).isFile()) {
                    // a web page kept in the data folder (e.g. a tab's page of links)
                    send(ex, "text/html; charset=utf-8", java.nio.file.Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
                } else {
                    String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                    send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                            + esc(host) + "</title></head><body><p>" + esc(host + ex.getRequestURI())
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String method = path.substring(path.lastIndexOf('/') + 1);
            if (type.startsWith("multipart/")) {
                String answer = store.answer(method, multipart(body, type));
                send(ex, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) {
                String answer = store.answer(method, JsonParser.parseString(text).getAsJsonObject());
                send(ex, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (action != null && !action.replace("\"", "").isEmpty()) {
                action = action.replace("\"", "");
                method = action.substring(action.lastIndexOf('/') + 1);
            } else {
                Matcher m = SOAP_METHOD.matcher(text);
                method = m.find() ? m.group(1) : method;
            }
            Matcher j = JSON_ARG.matcher(text);
            String json = j.find() ? unescape(j.group(1)) : "";
            JsonObject params = new JsonObject();
            try {
                if (json.trim().startsWith("{")) {
                    params = JsonParser.parseString(json).getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON: answered as a request without parameters
            }
            String result = store.answer(method, params);
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result)
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
            send(ex, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Form fields of a multipart post; a file part is saved to dataDir/uploads and its value is the file name. */
    private JsonObject multipart(byte[] body, String type) throws IOException {
        JsonObject params = new JsonObject();
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                File dir = new File(dataDir, "uploads");
                dir.mkdirs();
                String fileName = new File(file.group(1)).getName();
                try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    out.write(bytes);
                }
                params.addProperty(name.group(1), fileName);
            } else {
                params.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String g = m.group(1);
            String r = g.equals("lt") ? "<" : g.equals("gt") ? ">" : g.equals("amp") ? "&" : g.equals("quot") ? "\""
                    : g.equals("apos") ? "'" : new String(Character.toChars(g.charAt(1) == 'x'
                    ? Integer.parseInt(g.substring(2), 16) : Integer.parseInt(g.substring(1))));
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
