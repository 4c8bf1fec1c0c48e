package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the remote servers the code names (hosts under .example): one HTTP server on
 * port 80 and one HTTPS server on port 443 of this machine, which hand each request to the
 * stand-in registered for its Host and path. The JVM's hosts file (-Djdk.net.hosts.file, see
 * stubs/hosts) points those names here. The HTTPS certificate is made at start with the JDK's
 * keytool for every name in that hosts file, and this JVM is set to trust it.
 */
public class StandInServer {

	private static final String STOP_KEY = "standin.server.stop";
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	/** Registers the handler for requests to host whose path starts with pathPrefix, and starts the servers. */
	public static synchronized void route(String host, String pathPrefix, HttpHandler handler) throws IOException {
		routes.put(host + pathPrefix, handler);
		start();
	}

	private static void start() throws IOException {
		if (http != null)
			return;
		// Servers started from another class loader (another test sandbox) give way to these.
		Object previous = System.getProperties().get(STOP_KEY);
		if (previous instanceof Runnable)
			((Runnable) previous).run();
		try {
			SSLContext ssl = sslContext();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			SSLContext.setDefault(ssl);
		} catch (IOException e) {
			stop();
			throw e;
		} catch (Exception e) {
			stop();
			throw new IOException(e);
		}
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandInServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.getProperties().put(STOP_KEY, (Runnable) StandInServer::stop);
	}

	private static synchronized void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		http = null;
		https = null;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		HttpHandler best = null;
		int length = -1;
		for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
			String key = route.getKey();
			if ((host + path).startsWith(key) && key.length() > length) {
				best = route.getValue();
				length = key.length();
			}
		}
		try {
			if (best == null)
				respond(exchange, 404, "text/plain", "no stand-in for " + host + path);
			else
				best.handle(exchange);
		} catch (RuntimeException e) {
			respond(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** A key pair and self-signed certificate for the hosts file's names, made with keytool. */
	private static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		File store = new File(dir, "standin.p12");
		StringBuilder names = new StringBuilder("dns:localhost");
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile != null)
			for (String line : Files.readAllLines(Paths.get(hostsFile))) {
				String[] parts = line.trim().split("\\s+");
				for (int i = 1; i < parts.length; i++)
					if (!parts[0].startsWith("#") && !parts[i].equals("localhost"))
						names.append(",dns:").append(parts[i]);
			}
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", "SAN=" + names,
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("keytool failed: " + output);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, "standin".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	public static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The fields of a form-encoded text (a POST body or a query string). */
	public static Map<String, String> form(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		return fields;
	}

	public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		respond(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
