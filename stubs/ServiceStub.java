/*
 * Stand-in for the outside servers that the app talks to, for tests and the start on loopback.
 * One HTTP server that plays:
 *   - the Instapaper simple API under /instapaper/ (authenticate, add),
 *   - the Pocket v2 API under /pocket/ (auth, add),
 *   - an HTTP proxy for http:// links: short links of its table answer 301 to their long URL,
 *     any other proxied URL gets a small page,
 *   - a web server for the files of a folder (the pages whose titles are fetched).
 * Accounts, short links and the folder are given at its start. Every saved URL is printed.
 *
 * Start: java stubs/ServiceStub.java PORT [--account USER:PASSWORD]... [--short SHORT=LONG]... [--pages DIR]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStub {

	private final HttpServer server;
	private final Map<String, String> accounts;
	private final Map<String, String> shortLinks;
	private final Path pages;
	private final Map<String, List<String[]>> saved = new HashMap<String, List<String[]>>();

	public ServiceStub(int port, Map<String, String> accounts, Map<String, String> shortLinks, Path pages)
			throws IOException {
		this.accounts = accounts;
		this.shortLinks = shortLinks;
		this.pages = pages;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The {url, title} pairs saved under "service/user", e.g. "instapaper/alice". */
	public synchronized List<String[]> saved(String serviceUser) {
		List<String[]> list = saved.get(serviceUser);
		return list == null ? new ArrayList<String[]>() : new ArrayList<String[]>(list);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		if (uri.getHost() != null) {
			proxy(ex, uri.toString());
		} else if (path.equals("/instapaper/authenticate") || path.equals("/pocket/auth")) {
			Map<String, String> form = form(ex);
			respond(ex, known(form) ? 200 : refusal(path), "");
		} else if (path.equals("/instapaper/add") || path.equals("/pocket/add")) {
			Map<String, String> form = form(ex);
			if (!known(form) || form.get("url") == null) {
				respond(ex, form.get("url") == null ? 400 : refusal(path), "");
				return;
			}
			String key = path.substring(1, path.lastIndexOf('/')) + "/" + form.get("username");
			synchronized (this) {
				saved.computeIfAbsent(key, k -> new ArrayList<String[]>())
						.add(new String[] { form.get("url"), form.get("title") });
			}
			System.out.println("stub saved " + key + ": " + form.get("url") + " \"" + form.get("title") + "\"");
			respond(ex, path.startsWith("/instapaper/") ? 201 : 200, "");
		} else {
			Path file = pages == null ? null : pages.resolve(path.substring(1)).normalize();
			if (file == null || !file.startsWith(pages) || !Files.isRegularFile(file)) {
				respond(ex, 404, "not found");
			} else {
				ex.getResponseHeaders().set("Content-Type", "text/html");
				send(ex, 200, Files.readAllBytes(file));
			}
		}
	}

	private void proxy(HttpExchange ex, String url) throws IOException {
		String target = shortLinks.get(url);
		if (target != null) {
			System.out.println("stub redirects " + url + " -> " + target);
			ex.getResponseHeaders().set("Location", target);
			respond(ex, 301, "");
		} else {
			respond(ex, 200, "<html><head><title>" + url + "</title></head><body>" + url + "</body></html>");
		}
	}

	private static int refusal(String path) {
		return path.startsWith("/instapaper/") ? 403 : 401;
	}

	private boolean known(Map<String, String> form) {
		String password = accounts.get(form.get("username"));
		return password != null && password.equals(form.get("password"));
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void respond(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<String, String>();
		Map<String, String> shortLinks = new HashMap<String, String>();
		Path pages = null;
		for (int i = 1; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			if (args[i].equals("--account")) {
				accounts.put(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
			} else if (args[i].equals("--short")) {
				shortLinks.put(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
			} else if (args[i].equals("--pages")) {
				pages = Path.of(value).toAbsolutePath().normalize();
			}
		}
		ServiceStub stub = new ServiceStub(Integer.parseInt(args[0]), accounts, shortLinks, pages);
		System.out.println("stub listening on 127.0.0.1:" + stub.port());
	}
}
