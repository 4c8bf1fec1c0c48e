package standin;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the package-event API (api.adservice.example): POST /v1/events records the form's
 * fields (event, package_name, ...) and answers 200 with the number of events recorded; a request
 * without an event gets 400.
 */
public class EventApiServer {

	private static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

	/** Registers the route and starts a fresh record. */
	public static void start() throws IOException {
		events.clear();
		StandInServer.route("api.adservice.example", "/v1/events", exchange -> {
			Map<String, String> fields = StandInServer.form(StandInServer.body(exchange));
			if (fields.get("event") == null) {
				StandInServer.respond(exchange, 400, "application/json", "{\"error\":\"event missing\"}");
				return;
			}
			events.add(fields);
			StandInServer.respond(exchange, 200, "application/json", "{\"recorded\":" + events.size() + "}");
		});
	}

	/** The events received since start(), each as its form fields in order. */
	public static List<Map<String, String>> events() {
		return events;
	}
}
