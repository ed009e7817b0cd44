// Stand-in for the Consul agent's HTTP API, for the calls the host makes (ConsulUtilities): the
// key/value store (/v1/kv/...), service registration (/v1/agent/service/register, deregister/{id})
// and the list of registered services (/v1/agent/services). It keeps what it is told in memory.
// Listens on 127.0.0.1. Usage: java stubs.consul.ConsulAgent <port, 0 for any> [ACL token]
// With a token, requests without that X-Consul-Token are refused (403) as an agent with ACLs does.
package stubs.consul;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsulAgent {
	private static final Pattern ID = Pattern.compile("\"(?:ID|Name)\"\\s*:\\s*\"([^\"]*)\"");

	private final Map<String, byte[]> _kv = new TreeMap<String, byte[]>();
	/** Service id to the registration as it was sent. */
	private final Map<String, String> _services = new LinkedHashMap<String, String>();
	private final String _token;

	public ConsulAgent(String token) {
		_token = token;
	}

	public static void main(String[] args) throws IOException {
		ConsulAgent agent = new ConsulAgent(args.length > 1 ? args[1] : null);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/v1/", agent::handle);
		server.start();
		System.out.println("Consul agent stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = (null == exchange.getRequestURI().getQuery()) ? "" : exchange.getRequestURI().getQuery();
		String method = exchange.getRequestMethod();
		byte[] body = exchange.getRequestBody().readAllBytes();
		// Only the X-Consul-Token header is checked here; Consul also accepts the token as an
		// Authorization: Bearer header.
		if (null != _token && false == _token.equals(exchange.getRequestHeaders().getFirst("X-Consul-Token"))) {
			reply(exchange, 403, "Permission denied");
		} else if (path.startsWith("/v1/kv/")) {
			handleKeyValue(exchange, method, path.substring("/v1/kv/".length()), query, body);
		} else if ("PUT".equals(method) && "/v1/agent/service/register".equals(path)) {
			Matcher matcher = ID.matcher(new String(body, StandardCharsets.UTF_8));
			// Whichever of ID or Name comes first in the body is taken as the service id; Consul
			// uses Name only when ID is absent.
			if (matcher.find()) {
				_services.put(matcher.group(1), new String(body, StandardCharsets.UTF_8));
				System.out.println("Registered service " + matcher.group(1));
				reply(exchange, 200, "");
			} else {
				reply(exchange, 400, "Missing service ID");
			}
		} else if ("PUT".equals(method) && path.startsWith("/v1/agent/service/deregister/")) {
			String id = path.substring("/v1/agent/service/deregister/".length());
			boolean known = (null != _services.remove(id));
			System.out.println(known ? "Deregistered service " + id : "Unknown service " + id);
			reply(exchange, known ? 200 : 404, known ? "" : "Unknown service ID \"" + id + "\"");
		} else if ("GET".equals(method) && "/v1/agent/services".equals(path)) {
			StringJoiner services = new StringJoiner(",", "{", "}");
			// Each service is listed as its registration body was sent, not in the normalized form
			// Consul returns.
			_services.forEach((id, registration) -> services.add(quote(id) + ":" + registration));
			reply(exchange, 200, services.toString());
		} else {
			reply(exchange, 404, "");
		}
	}

	private void handleKeyValue(HttpExchange exchange, String method, String key, String query, byte[] body) throws IOException {
		if ("PUT".equals(method)) {
			// cas=0 writes only a key that is not there yet.
			boolean write = false == (query.matches("(.*&)?cas=0(&.*)?") && _kv.containsKey(key));
			if (write) {
				_kv.put(key, body);
			}
			reply(exchange, 200, String.valueOf(write));
		} else if (query.matches("(.*&)?raw(&.*)?")) {
			if (_kv.containsKey(key)) {
				send(exchange, 200, _kv.get(key));
			} else {
				reply(exchange, 404, "");
			}
		} else {
			// A DELETE also lands here and lists the key; Consul would remove it.
			boolean recurse = query.matches("(.*&)?recurse(&.*)?");
			StringJoiner entries = new StringJoiner(",", "[", "]");
			_kv.forEach((k, value) -> {
				if (recurse ? k.startsWith(key) : k.equals(key)) {
					// Flags is always 0 and the CreateIndex, ModifyIndex and LockIndex fields
					// Consul returns are left out.
					entries.add("{\"Key\":" + quote(k) + ",\"Flags\":0,\"Value\":" + quote(Base64.getEncoder().encodeToString(value)) + "}");
				}
			});
			reply(exchange, (entries.length() > 2) ? 200 : 404, (entries.length() > 2) ? entries.toString() : "");
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", text.matches("[\\[{].*|true|false") ? "application/json" : "text/plain");
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
