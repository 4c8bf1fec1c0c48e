package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the fullscreen-ad cloud (an ad service, not rebuilt), at
 * http://cloud.adservice-spotlight.example: GetAd gives a known app a new impression and its
 * content URL, which serves the ad bundle kept in stubs/standin/adbundle as a zip made on request;
 * the device-info and app-event routes record the forms they get.
 */
public class AdCloudServer {

	public static final String HOST = "cloud.adservice-spotlight.example";
	private static final File BUNDLE = new File("stubs/standin/adbundle");
	public static final Set<String> apps = ConcurrentHashMap.newKeySet();
	public static final Set<String> impressions = ConcurrentHashMap.newKeySet();
	public static final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
	public static final List<Map<String, String>> appEvents = new CopyOnWriteArrayList<>();

	/** Registers the cloud's routes; appKeys are the apps it serves ads to. */
	public static void start(String... appKeys) throws IOException {
		apps.addAll(Arrays.asList(appKeys));
		StandInServer.route(HOST, "/V2/Api/GetAd", AdCloudServer::getAd);
		StandInServer.route(HOST, "/V2/Api/DeviceInfo", exchange -> record(exchange, devices));
		StandInServer.route(HOST, "/V2/Api/AppEvent", exchange -> record(exchange, appEvents));
		StandInServer.route(HOST, "/content/", AdCloudServer::content);
	}

	private static void getAd(HttpExchange exchange) throws IOException {
		Map<String, String> request = StandInServer.form(StandInServer.body(exchange));
		if (!apps.contains(request.get("app_key"))) {
			StandInServer.respond(exchange, 200, "application/json", "{\"result\":false}");
			return;
		}
		String impressionId = UUID.randomUUID().toString();
		impressions.add(impressionId);
		StandInServer.respond(exchange, 200, "application/json", String.format(
				"{\"result\":true,\"content_url\":\"http://%s/content/%s.zip\",\"impression_id\":\"%s\"}",
				HOST, impressionId, impressionId));
	}

	private static void record(HttpExchange exchange, List<Map<String, String>> into) throws IOException {
		into.add(StandInServer.form(StandInServer.body(exchange)));
		StandInServer.respond(exchange, 200, "application/json", "{\"result\":true}");
	}

	/** /content/<impression id>.zip: the bundle folder zipped, with its directory entries. */
	private static void content(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/content/".length());
		if (!name.endsWith(".zip") || !impressions.contains(name.substring(0, name.length() - 4))) {
			StandInServer.respond(exchange, 404, "text/plain", "no content " + name);
			return;
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		Path root = BUNDLE.toPath().getParent();
		try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(BUNDLE.toPath())) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				boolean folder = Files.isDirectory(file);
				out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/') + (folder ? "/" : "")));
				if (!folder)
					Files.copy(file, out);
				out.closeEntry();
			}
		}
		StandInServer.respond(exchange, 200, "application/zip", zip.toByteArray());
	}
}
