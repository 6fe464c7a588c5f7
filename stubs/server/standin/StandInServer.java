/*
 * Stand-in server. It stands in for the app's web API (http://api.example of WebServiceData) and
 * for the other hosts that the app requests: the picture hosts images.example, app-server.example
 * and catalog-server.example, and the Facebook graph (graph.facebook.com, only /me and pictures).
 * None of them can be reached here.
 *
 * The app keeps its http:// URLs; the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> (useAsProxy) send every plain-http request here as a proxy request, and
 * the server picks the answer by the request's host. The API answers are computed from a seed
 * data file (stubs/server/seed.json) loaded into memory; picture paths get the placeholder
 * picture stubs/server/placeholder.png (or a picture uploaded at sign-up or profile update).
 *
 * Run alone: see main().
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	static final String API_HOST = "api.example";
	static final String FACEBOOK_GRAPH_HOST = "graph.facebook.com";
	static final String[] PICTURE_HOSTS = { "images.example", "app-server.example", "catalog-server.example" };

	/** Pictures uploaded at sign-up or profile update, by path (shared by every host). */
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private final HttpServer server;
	private final ExecutorService executor;
	private final JsonObject data;
	private final Api api;
	private final byte[] placeholder;

	private StandInServer(JsonObject data, byte[] placeholder) throws IOException {
		this.data = data;
		this.placeholder = placeholder;
		this.api = new Api(data, uploads);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Loads the seed data and starts answering on 127.0.0.1 at a free port. The placeholder
	 * picture is read from placeholder.png beside the seed file.
	 */
	public static StandInServer start(File seedJson) throws IOException {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(seedJson.toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		byte[] placeholder = Files.readAllBytes(new File(seedJson.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
		return new StandInServer(data, placeholder);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The live data that the answers are computed from; a test may change it between requests
	 * (rows removed from a table are reported as deleted by the next content sync). Note that the
	 * app sends, per table, the greatest int_updated_at that it stores, so a changed row must get
	 * an int_updated_at above that to be sent again.
	 */
	public JsonObject data() {
		return data;
	}

	/** Sends the JVM's plain-http requests through the stand-in server on that port. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Runs the server alone: java standin.StandInServer [seed.json]  (default stubs/server/seed.json),
	 * from the project folder with gson on the class path. It prints its port; point a JVM at it
	 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, or try it with
	 * curl -x 127.0.0.1:<port> "http://api.example/api/project_content.json?app_key=YOUR_APP_KEY".
	 */
	public static void main(String[] args) throws Exception {
		File seed = new File(args.length > 0 ? args[0] : "stubs/server/seed.json");
		StandInServer server = start(seed);
		System.out.println("Stand-in server on 127.0.0.1:" + server.port() + " (data " + seed.getPath() + ")");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			if (request.host.equals(API_HOST)) {
				Api.Answer answer = api.answer(request);
				sendJson(exchange, answer.status, answer.body.toString());
			}
			else if (request.host.equals(FACEBOOK_GRAPH_HOST)) {
				if (request.path.equals("/me")) {
					Api.Answer answer = api.facebookMe(request);
					sendJson(exchange, answer.status, answer.body.toString());
				}
				else {
					send(exchange, 200, "image/png", placeholder);
				}
			}
			else if (isPictureHost(request.host)) {
				byte[] uploaded = uploads.get(request.path);
				if (uploaded != null)
					send(exchange, 200, "image/jpeg", uploaded);
				else
					send(exchange, 200, "image/png", placeholder);
			}
			else {
				send(exchange, 502, "text/plain; charset=utf-8", ("No stand-in for host " + request.host).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			JsonObject body = new JsonObject();
			body.addProperty("error", 0);
			body.addProperty("exception", e.toString());
			sendJson(exchange, 500, new Gson().toJson(body));
		} finally {
			exchange.close();
		}
	}

	private static boolean isPictureHost(String host) {
		for (String pictureHost : PICTURE_HOSTS)
			if (pictureHost.equals(host))
				return true;
		return false;
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
