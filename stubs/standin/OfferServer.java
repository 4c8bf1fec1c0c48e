package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the offerwall's servers: the offer pages on www.rewards.example (https), which
 * hand out a transaction with each offer link, and the coin API on www.coinsdk.example
 * (https), which checks those transactions and credits each once.
 */
public class OfferServer {

	private static final String PAGE = "https://www.rewards.example/mobile/";
	/** Transactions handed out: false until credited. */
	private static final Map<String, Boolean> credited = new ConcurrentHashMap<>();
	private static final AtomicInteger issued = new AtomicInteger();
	/** The Unity bridge's app info, by application id, and its open sessions' start times. */
	private static final Map<String, JSONObject> appInfo = new ConcurrentHashMap<>();
	private static final Map<String, Long> sessions = new ConcurrentHashMap<>();
	private static final AtomicInteger sessionsStarted = new AtomicInteger();

	public static void start() throws IOException {
		StandInServer.route("www.rewards.example", "/mobile/userInfo", OfferServer::userInfo);
		StandInServer.route("www.rewards.example", "/mobile/selfredirect/", OfferServer::selfredirect);
		StandInServer.route("www.rewards.example", "/mobile/thankyou/", OfferServer::thankyou);
		StandInServer.route("www.coinsdk.example", "/mobile/checkTransaction", OfferServer::checkTransaction);
		for (String call : new String[] { "sendAppInfo", "startSession", "endSession", "checkOfferWallCampaign" })
			StandInServer.route("www.coinsdk.example", "/mobile/" + call, OfferServer::unityBridge);
	}

	/** The offer page: offers of each shape the offerwall follows, each with a new transaction. */
	private static void userInfo(HttpExchange exchange) throws IOException {
		Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
		page(exchange, "Offers for " + query.get("appid"),
				offer("Install Demo Game: 50 coins", "appinstall/50/" + issue() + "/com.example.demogame/appinstall")
				+ offer("Open Demo Game: 30 coins", "appinstall/30/" + issue() + "/com.example.demogame/appopen")
				+ offer("Visit our sponsor: 20 coins", "webredirect/20/" + issue() + "/visit")
				+ offer("Answer a survey: 10 coins", "selfredirect/10/" + issue() + "/survey"));
	}

	/** An offer done inside the page (.../selfredirect/points/t_id/...): its end is the thank-you page. */
	private static void selfredirect(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		page(exchange, "Survey", offer("Done", "thankyou/" + path[4] + "/" + path[3]));
	}

	/** .../thankyou/t_id/points */
	private static void thankyou(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		page(exchange, "Thank you: " + path[4] + " coins are on their way", "");
	}

	private static void page(HttpExchange exchange, String title, String body) throws IOException {
		StandInServer.respond(exchange, 200, "text/html", "<html><body><h1>" + title + "</h1>" + body + "</body></html>");
	}

	private static String offer(String text, String path) {
		return "<p><a href=\"" + PAGE + path + "\">" + text + "</a></p>";
	}

	private static String issue() {
		String t_id = "T" + issued.incrementAndGet();
		credited.put(t_id, false);
		return t_id;
	}

	/** Field fields: Base64 JSON {"t_id":...}; answers in Base64 JSON status 1 (credited now), 0 (credited before), -1 (never issued). */
	private static void checkTransaction(HttpExchange exchange) throws IOException {
		try {
			String fields = StandInServer.form(StandInServer.body(exchange)).get("fields");
			String t_id = new JSONObject(new String(Base64.getDecoder().decode(fields), StandardCharsets.UTF_8)).getString("t_id");
			JSONObject answer = new JSONObject();
			if (!credited.containsKey(t_id))
				answer.put("status", "-1").put("message", "Unknown transaction " + t_id);
			else if (credited.replace(t_id, false, true))
				answer.put("status", "1").put("message", "Transaction " + t_id + " credited");
			else
				answer.put("status", "0").put("message", "Transaction " + t_id + " already credited");
			byte[] encoded = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
			StandInServer.respond(exchange, 200, "text/plain", encoded);
		} catch (JSONException e) {
			StandInServer.respond(exchange, 400, "text/plain", "bad fields: " + e);
		}
	}

	/** The app info last sent for the application id, or null. */
	public static JSONObject appInfo(String appid) {
		return appInfo.get(appid);
	}

	/**
	 * The Unity bridge's calls, fields as checkTransaction's: sendAppInfo keeps the app info, startSession
	 * opens a session (its session_id in the answer), endSession closes one, checkOfferWallCampaign tells
	 * whether the app has offers. Status 1 when done, 0 with the reason when not.
	 */
	private static void unityBridge(HttpExchange exchange) throws IOException {
		try {
			String fields = StandInServer.form(StandInServer.body(exchange)).get("fields");
			JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(fields), StandardCharsets.UTF_8));
			String appid = request.optString("appid");
			String call = exchange.getRequestURI().getPath().substring("/mobile/".length());
			String session = request.optString("session_id");
			JSONObject answer = new JSONObject().put("status", "1");
			if (call.equals("endSession")) {
				Long started = sessions.remove(session);
				if (started == null)
					answer.put("status", "0").put("message", "Unknown session " + session);
				else
					answer.put("message", "Session " + session + " ended after " + (request.getLong("timestamp") - started) + " s");
			} else if (appid.isEmpty()) {
				answer.put("status", "0").put("message", "No application id");
			} else if (call.equals("sendAppInfo")) {
				appInfo.put(appid, request);
				answer.put("message", "App info of " + appid + " saved");
			} else if (call.equals("startSession")) {
				session = "S" + sessionsStarted.incrementAndGet();
				sessions.put(session, request.getLong("timestamp"));
				answer.put("message", "Session " + session + " started").put("session_id", session);
			} else {
				answer.put("message", "Offers available for " + appid);
			}
			byte[] encoded = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
			StandInServer.respond(exchange, 200, "text/plain", encoded);
		} catch (JSONException e) {
			StandInServer.respond(exchange, 400, "text/plain", "bad fields: " + e);
		}
	}
}
