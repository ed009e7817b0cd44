// Stand-in for the SASLogon sign-in service (an OAuth server), for the calls the host makes
// (LogonUtilities, LogonFilter): it trades the Consul token it is started with for an
// administration token (/SASLogon/oauth/clients/consul), keeps the OAuth clients registered with it
// (/SASLogon/oauth/clients[/{id}]), signs a user in with the user and password it is started with
// and gives an authorization code (/SASLogon/oauth/authorize), issues tokens to registered clients
// (/SASLogon/oauth/token: client_credentials, authorization_code, refresh_token) and checks them
// (/SASLogon/check_token). Everything is kept in memory. Listens on 127.0.0.1.
// Usage: java stubs.logon.LogonService <port, 0 for any> <consul token> <user> <password>
package stubs.logon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogonService {
	private static final long ADMIN_TOKEN_VALIDITY = 3600;
	/**
	 * Only these four fields are read from a client registration; scope, authorities and
	 * authorized_grant_types are ignored, so any registered client may use every grant type here,
	 * while the real service refuses grant types a client was not registered for.
	 */
	private static final Pattern FIELD = Pattern.compile("\"(client_id|client_secret|redirect_uri|access_token_validity)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");

	private record Token(String clientId, long expires, boolean admin) {
	}

	private final String _consulToken;
	private final String _user;
	private final String _password;
	/** Client id to its fields: client_id, client_secret, redirect_uri, access_token_validity. */
	private final Map<String, Map<String, String>> _clients = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Token> _tokens = new HashMap<String, Token>();
	/** Refresh token to client id. */
	private final Map<String, String> _refreshTokens = new HashMap<String, String>();
	/** Authorization code to client id and redirect_uri. */
	private final Map<String, String[]> _codes = new HashMap<String, String[]>();

	public LogonService(String consulToken, String user, String password) {
		_consulToken = consulToken;
		_user = user;
		_password = password;
	}

	public static void main(String[] args) throws IOException {
		LogonService service = new LogonService(args[1], args[2], args[3]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/SASLogon/", service::handle);
		server.start();
		System.out.println("SASLogon stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/SASLogon".length());
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = parseForm(body);
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());

		if ("POST".equals(method) && "/oauth/clients/consul".equals(path)) {
			if (_consulToken.equals(exchange.getRequestHeaders().getFirst("X-Consul-Token"))) {
				reply(exchange, 200, tokenJson(issue(query.get("serviceId"), ADMIN_TOKEN_VALIDITY, true, false)));
			} else {
				reply(exchange, 401, "{\"error\":\"unauthorized\"}");
			}
		} else if (path.startsWith("/oauth/clients")) {
			handleClients(exchange, method, path, body);
		} else if ("POST".equals(method) && "/oauth/token".equals(path)) {
			handleToken(exchange, form);
		} else if ("POST".equals(method) && "/check_token".equals(path)) {
			Token token = _tokens.get(form.get("token"));
			if (null == authenticatedClient(exchange) || null == token || token.expires() < System.currentTimeMillis()) {
				reply(exchange, 401, "{\"error\":\"invalid_token\"}");
			} else {
				// Only client_id and exp are returned, not the scope and other claims the real
				// service reports for a token.
				reply(exchange, 200, "{\"client_id\":\"" + token.clientId() + "\",\"exp\":" + token.expires() / 1000 + "}");
			}
		} else if ("GET".equals(method) && "/oauth/authorize".equals(path)) {
			handleAuthorize(exchange, query);
		} else {
			reply(exchange, 404, "{\"error\":\"not_found\"}");
		}
	}

	private void handleClients(HttpExchange exchange, String method, String path, String body) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Token token = (null == authorization) ? null : _tokens.get(authorization.replaceFirst("^Bearer ", ""));
		if (null == token || false == token.admin() || token.expires() < System.currentTimeMillis()) {
			reply(exchange, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		if ("POST".equals(method) && "/oauth/clients".equals(path)) {
			Map<String, String> client = new HashMap<String, String>();
			Matcher matcher = FIELD.matcher(body);
			while (matcher.find()) {
				client.put(matcher.group(1), (null != matcher.group(2)) ? matcher.group(2) : matcher.group(3));
			}
			if (null == client.get("client_id") || null == client.get("client_secret") || null == client.get("redirect_uri")) {
				reply(exchange, 400, "{\"error\":\"invalid_client\"}");
			} else if (_clients.containsKey(client.get("client_id"))) {
				reply(exchange, 409, "{\"error\":\"conflict\"}");
			} else {
				_clients.put(client.get("client_id"), client);
				System.out.println("Registered client " + client.get("client_id"));
				reply(exchange, 201, clientJson(client));
			}
			return;
		}
		String id = path.substring("/oauth/clients/".length());
		Map<String, String> client = "DELETE".equals(method) ? _clients.remove(id) : _clients.get(id);
		if (null == client) {
			reply(exchange, 404, "{\"error\":\"not_found\"}");
		} else {
			reply(exchange, 200, clientJson(client));
		}
	}

	private void handleToken(HttpExchange exchange, Map<String, String> form) throws IOException {
		Map<String, String> client = authenticatedClient(exchange);
		if (null == client) {
			reply(exchange, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		String clientId = client.get("client_id");
		long validity = Long.parseLong(client.getOrDefault("access_token_validity", "43200"));
		String grantType = String.valueOf(form.get("grant_type"));
		String[] code = "authorization_code".equals(grantType) ? _codes.remove(form.get("code")) : null;
		if ("client_credentials".equals(grantType)) {
			reply(exchange, 200, tokenJson(issue(clientId, validity, false, false)));
		} else if ("refresh_token".equals(grantType) && clientId.equals(_refreshTokens.remove(form.get("refresh_token")))) {
			reply(exchange, 200, tokenJson(issue(clientId, validity, false, true)));
		} else if (null != code && clientId.equals(code[0]) && code[1].equals(form.get("redirect_uri"))) {
			reply(exchange, 200, tokenJson(issue(clientId, validity, false, true)));
		} else {
			reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
		}
	}

	/**
	 * Signs the user in with HTTP basic authentication, then sends the browser back to the
	 * client's redirect_uri with a one-time code.
	 */
	private void handleAuthorize(HttpExchange exchange, Map<String, String> query) throws IOException {
		String[] credentials = basicCredentials(exchange);
		Map<String, String> client = _clients.get(query.get("client_id"));
		String redirectUri = query.get("redirect_uri");
		// The user signs in by HTTP basic authentication on this request; the real service sends
		// an unauthenticated browser to its login page instead.
		if (null == credentials || false == _user.equals(credentials[0]) || false == _password.equals(credentials[1])) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SASLogon\"");
			reply(exchange, 401, "{\"error\":\"unauthorized\"}");
		} else if (null == client || false == "code".equals(query.get("response_type")) || null == redirectUri
				|| false == redirectUri.startsWith(client.get("redirect_uri"))) {
			reply(exchange, 400, "{\"error\":\"invalid_request\"}");
		} else {
			String code = UUID.randomUUID().toString();
			_codes.put(code, new String[] {client.get("client_id"), redirectUri});
			// Only the code is appended; a state parameter from the request is not passed back,
			// though OAuth 2.0 requires the server to return it unchanged.
			exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
			reply(exchange, 302, "");
		}
	}

	private Map<String, String> authenticatedClient(HttpExchange exchange) {
		String[] credentials = basicCredentials(exchange);
		Map<String, String> client = (null == credentials) ? null : _clients.get(credentials[0]);
		return (null != client && client.get("client_secret").equals(credentials[1])) ? client : null;
	}

	private static String[] basicCredentials(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (null == authorization || false == authorization.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		return (2 == credentials.length) ? credentials : null;
	}

	private String[] issue(String clientId, long validitySeconds, boolean admin, boolean withRefreshToken) {
		// Access tokens are random UUIDs looked up in memory, whereas the real service issues
		// signed JWTs that a caller can decode.
		String accessToken = UUID.randomUUID().toString();
		_tokens.put(accessToken, new Token(clientId, System.currentTimeMillis() + validitySeconds * 1000, admin));
		String refreshToken = withRefreshToken ? UUID.randomUUID().toString() : null;
		if (withRefreshToken) {
			_refreshTokens.put(refreshToken, clientId);
		}
		return new String[] {accessToken, refreshToken, String.valueOf(validitySeconds)};
	}

	private static String tokenJson(String[] token) {
		return "{\"access_token\":\"" + token[0] + "\",\"token_type\":\"bearer\"" + ((null != token[1]) ? ",\"refresh_token\":\"" + token[1] + "\"" : "")
				+ ",\"expires_in\":" + token[2] + "}";
	}

	private static String clientJson(Map<String, String> client) {
		return "{\"client_id\":\"" + client.get("client_id") + "\",\"redirect_uri\":[\"" + client.get("redirect_uri") + "\"],\"access_token_validity\":"
				+ client.getOrDefault("access_token_validity", "43200") + "}";
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : (null == text) ? new String[0] : text.split("&")) {
			String[] parts = pair.split("=", 2);
			if (2 == parts.length) {
				values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
