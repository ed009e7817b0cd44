/*
 * Runs the host as a separate JVM with a freshly written config folder and web app per test,
 * reached over loopback by HTTP or TLS. The tests check the TLS mode, start-up failures, forwarded
 * headers, the access log, Consul registration, the Vault certificate and the logon redirect. host
 * writes the files and starts SASStudioApplication with this JVM's class path. start launches a
 * command, writes its output to a numbered file in the temp folder and waits for a marker; standIn
 * runs a program from stubs/ the same way and reads its port from that output. Every started
 * process is kept in a list and destroyed after the test.
 */
package com.ralnoro.studio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.studio.viya.logon.LogonUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the host as the README does (its main with a config folder) with each test's settings,
 * against the stand-ins in stubs/ on loopback, and checks their effect.
 */
class HostTest {
	/**
	 * Resolved against the working directory, so the tests expect stubs/ to sit beside the folder
	 * they run from.
	 */
	private static final Path STUBS = Path.of("..", "stubs").toAbsolutePath().normalize();
	/**
	 * Output line most tests wait for before going on; tests that expect the start to fail pass
	 * null, so no wait happens.
	 */
	private static final String STARTED = "/SASLogon integration disabled.";

	@TempDir
	Path dir;
	/**
	 * A process's index in this list also names its output file, which is how output finds the
	 * file start wrote.
	 */
	private final List<Process> processes = new ArrayList<Process>();

	@AfterEach
	void stopProcesses() {
		processes.forEach(Process::destroy);
		// Some tests set these keys in this JVM, and later tests would otherwise see them, since
		// ConfigurationProperties reads system properties on each call.
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("sasstudio.appserver.") || "sas.url.httpd".equals(key));
	}

	@Test
	void httpsServesTheModesProtocolAndCipherWithTheConfiguredKeystore() throws Exception {
		Path keystore = dir.resolve("host.jks");
		// Makes a self-signed RSA key pair under alias studio, with different store and key
		// passwords, both passed to the host below.
		run("keytool", "-genkeypair", "-storetype", "JKS", "-keystore", keystore.toString(), "-storepass", "storepass", "-keypass", "keypass",
				"-alias", "studio", "-keyalg", "RSA", "-dname", "CN=localhost");
		int port = freePort();
		host(STARTED, "sasstudio.appserver.https.enabled=true", "sasstudio.appserver.https.port=" + port, "sasstudio.appserver.https.keystorefile=" + keystore,
				"sasstudio.appserver.https.keyalias=studio", "sasstudio.appserver.https.keystorepass=storepass", "sasstudio.appserver.https.keypass=keypass",
				"sasstudio.appserver.https.sasMode=SAS_SP800-131A_MODE");

		// The client trusts the same keystore the host serves from, since the certificate is
		// self-signed.
		SSLSession session = handshake(port, keystore, "storepass");
		assertEquals("TLSv1.2", session.getProtocol());
		// The first suite of the mode's list the RSA key can serve, as the server's order is used.
		assertEquals("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", session.getCipherSuite());
	}

	@Test
	void unknownTlsModeStopsTheStart() throws Exception {
		// A null marker makes start return at once; the test then waits for the process to exit on
		// its own.
		Process host = host(null, "sasstudio.appserver.https.enabled=true", "sasstudio.appserver.https.port=" + freePort(),
				"sasstudio.appserver.https.sasMode=SAS_FIPS_MODE");
		assertTrue(host.waitFor(60, TimeUnit.SECONDS));
		// The test expects exit code 254 for an unrecognised mode, as against 255 for a busy port
		// below.
		assertEquals(254, host.exitValue());
		assertTrue(output(host).contains("Unrecognized mode: SAS_FIPS_MODE"));
	}

	@Test
	void busyPortStopsTheStart() throws Exception {
		// The socket stays open through the try block, so the port is still taken while the host
		// tries to bind it.
		try (ServerSocket busy = new ServerSocket(0)) {
			Process host = host(null, "sasstudio.appserver.port=" + busy.getLocalPort());
			assertTrue(host.waitFor(60, TimeUnit.SECONDS));
			assertEquals(255, host.exitValue());
			assertTrue(output(host).contains("ERROR: SAS Studio host port already in use."));
		}
	}

	@Test
	void requestsAreLoggedAndForwardedHeadersFromInternalProxiesHonoured() throws Exception {
		int port = freePort();
		// The doubled backslashes survive properties-file escaping as single ones, so the setting
		// reaches the host as the pattern 127\.0\.0\.1.
		host(STARTED, "sasstudio.appserver.port=" + port, "sasstudio.appserver.logdir=" + dir.resolve("logs"),
				"sasstudio.appserver.internalproxies=127\\\\.0\\\\.0\\\\.1");

		HttpURLConnection connection = open("http://127.0.0.1:" + port + "/SASStudio/index.jsp");
		connection.setRequestProperty("X-Forwarded-Proto", "https");
		// 127.0.0.5 is no internal proxy under the setting (it is under the valve's default).
		connection.setRequestProperty("X-Forwarded-For", "10.1.2.3, 127.0.0.5");
		assertEquals("https|127.0.0.5", body(connection));

		// The access log is written out in the background, within about ten seconds.
		String log = "";
		// Re-reads every file in the log folder each 500 ms, for up to 30 seconds, until the
		// request line appears.
		for (long end = System.currentTimeMillis() + 30000; false == log.contains("GET /SASStudio/index.jsp") && System.currentTimeMillis() < end; Thread.sleep(500)) {
			try (Stream<Path> files = Files.list(dir.resolve("logs"))) {
				log = files.map(HostTest::read).reduce("", String::concat);
			}
		}
		// The final check needs the full request line with status 200 and prints the collected log
		// if it fails.
		assertTrue(log.contains("\"GET /SASStudio/index.jsp HTTP/1.1\" 200"), log);
	}

	@Test
	void consulGivesTheSettingsAndHoldsTheRegistrationUntilExit() throws Exception {
		String consul = "http://127.0.0.1:" + standIn("consul/ConsulAgent.java", "0");
		// The host should load this key as its context path; the health check URL asserted below
		// shows it as /fromconsul.
		assertEquals("true", body(send("PUT", consul + "/v1/kv/config/sasstudio/sasstudio/appserver/contextpath", "/fromconsul", null)));
		int port = freePort();
		// One retry with one second of sleep keeps any Consul retry wait short.
		Process host = host(STARTED, "sasstudio.appserver.port=" + port, "sasstudio.appserver.virtualhostname=localhost",
				"sasstudio.appserver.consul.register=true", "sasstudio.appserver.consul.host=127.0.0.1", "sasstudio.appserver.consul.port=" + consul.split(":")[2],
				"sasstudio.appserver.consul.healthcheck=true", "sasstudio.appserver.consul.retries=1", "sasstudio.appserver.consul.sleepseconds=1");

		String services = body(open(consul + "/v1/agent/services"));
		// The registration must carry the host's port and an HTTP check of /health under the
		// Consul-given context path, on the virtual host name.
		assertTrue(services.contains("\"Port\":" + port + ",\"Check\":{\"HTTP\":\"http://localhost:" + port + "/fromconsul/health\""), services);

		// The host is stopped while Consul still runs; the test then expects deregistration output
		// and an empty service list.
		host.destroy();
		assertTrue(host.waitFor(30, TimeUnit.SECONDS));
		assertTrue(output(host).contains("Result of deregistration: true"));
		assertEquals("{}", body(open(consul + "/v1/agent/services")));
	}

	@Test
	void vaultCertificateIsMadeByTheToolAndServed() throws Exception {
		String consulPort = standIn("consul/ConsulAgent.java", "0");
		Path certframe = dir.resolve("certframe");
		int port = freePort();
		// https.enabled is not set; the handshake below expects vault.enabled to bring up TLS on
		// https.port.
		host(STARTED, "sasstudio.appserver.https.port=" + port, "sasstudio.appserver.virtualhostname=localhost", "sasstudio.appserver.consul.register=true",
				"sasstudio.appserver.consul.host=127.0.0.1", "sasstudio.appserver.consul.port=" + consulPort, "sasstudio.appserver.vault.enabled=true",
				"certframe.home=" + STUBS.resolve("certframe"), "certframe.confdir=" + certframe, "sasstudio.appserver.productid=studio",
				"sasstudio.appserver.instanceid=1");

		// The keystore path follows the productid and instanceid settings: studio and 1.
		assertTrue(Files.exists(certframe.resolve("private/studio/1/sas.jks")));
		// Trusting only the certificate framework's trust store proves the served certificate was
		// issued through it.
		SSLSession session = handshake(port, certframe.resolve("cacerts/trustedcerts.jks"), "changeit");
		assertEquals("CN=localhost", session.getPeerPrincipal().getName());
	}

	@Test
	void logonRegistersTheClientAndProtectedPathsAreRedirected() throws Exception {
		String consul = "http://127.0.0.1:" + standIn("consul/ConsulAgent.java", "0");
		// The logon program gets consul-token, the same token the host is configured with below;
		// the refusing test gives the host a different one.
		String logon = "http://127.0.0.1:" + standIn("logon/LogonService.java", "0", "consul-token", "user", "password");
		int port = freePort();
		// Waits for the registration result line rather than STARTED, so the assertion below sees
		// it.
		Process host = host("Result of registration:", "sasstudio.appserver.port=" + port, "sasstudio.appserver.virtualhostname=localhost",
				"sasstudio.appserver.consul.register=true", "sasstudio.appserver.consul.host=127.0.0.1", "sasstudio.appserver.consul.port=" + consul.split(":")[2],
				"sasstudio.appserver.consul.token=consul-token", "sasstudio.appserver.saslogon.enabled=true", "sas.url.httpd=" + logon);
		assertTrue(output(host).contains("Result of registration: true"));

		// The client is registered with the secret kept in Consul, so the logon issues it a token.
		String secret = body(open(consul + "/v1/kv/secrets/sasstudio/client_secret?raw"));
		// Client credentials use the service id sasstudio as user name and the secret read from
		// Consul as password.
		HttpURLConnection token = send("POST", logon + "/SASLogon/oauth/token", "grant_type=client_credentials", "sasstudio:" + secret);
		assertTrue(body(token).contains("\"access_token\""));

		assertEquals("ok", body(open("http://127.0.0.1:" + port + "/SASStudio/health")));
		// LogonFilter is mapped to every path, yet health answered directly while index.jsp gets a
		// 302 to the authorize endpoint with the page as redirect_uri.
		HttpURLConnection page = open("http://127.0.0.1:" + port + "/SASStudio/index.jsp");
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, page.getResponseCode());
		assertTrue(page.getHeaderField("Location").endsWith("/SASLogon/oauth/authorize?client_id=sasstudio&redirect_uri=%2FSASStudio%2Findex.jsp&response_type=code"));
	}

	@Test
	void logonRefusingTheConsulTokenEndsTheRegistration() throws Exception {
		String consulPort = standIn("consul/ConsulAgent.java", "0");
		String logon = "http://127.0.0.1:" + standIn("logon/LogonService.java", "0", "consul-token", "user", "password");
		// This test calls LogonUtilities in this JVM instead of starting the host, so its settings
		// go straight into the system properties; stopProcesses clears them.
		System.setProperty("sasstudio.appserver.consul.host", "127.0.0.1");
		System.setProperty("sasstudio.appserver.consul.port", consulPort);
		// Differs from consul-token, the token the logon program was started with.
		System.setProperty("sasstudio.appserver.consul.token", "another-token");
		// One attempt with no sleep keeps the expected failure fast.
		System.setProperty("sasstudio.appserver.saslogon.retries", "1");
		System.setProperty("sasstudio.appserver.saslogon.sleepseconds", "0");
		System.setProperty("sas.url.httpd", logon);

		assertFalse(LogonUtilities.bootstrapRegistrationWithLogonWithRetry());
	}

	/** Starts the host with these init.properties lines and waits for the marker in its output. */
	private Process host(String marker, String... settings) throws Exception {
		// Writes a minimal web app under the folder that sasstudio.home names below;
		// init.properties is rewritten on each call.
		Path war = Files.createDirectories(dir.resolve("home/war/WEB-INF"));
		Files.writeString(war.resolve("web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\">"
				+ "<filter><filter-name>logon</filter-name><filter-class>com.ralnoro.studio.viya.logon.LogonFilter</filter-class></filter>"
				+ "<filter-mapping><filter-name>logon</filter-name><url-pattern>/*</url-pattern></filter-mapping></web-app>");
		// The page echoes scheme and remote address joined by |, which the forwarded-header test
		// compares.
		Files.writeString(war.resolveSibling("index.jsp"), "<%= request.getScheme() %>|<%= request.getRemoteAddr() %>");
		Files.writeString(war.resolveSibling("health"), "ok");
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("init.properties"), "sasstudio.home=" + dir.resolve("home") + "\n" + String.join("\n", settings) + "\n");
		// The child uses this JVM's class path to find the host and its libraries; confdir points
		// it at the folder just written.
		return start(marker, javaCommand("-Dsasstudio.appserver.confdir=" + conf, "-cp", System.getProperty("java.class.path"), SASStudioApplication.class.getName()));
	}

	/** Starts a stand-in from its source in stubs/ and returns the port it listens on. */
	private String standIn(String source, String... arguments) throws Exception {
		// The java launcher runs a single source file directly, so the stub needs no build step.
		List<String> command = javaCommand(STUBS.resolve("src/main/java/stubs/" + source).toString());
		command.addAll(List.of(arguments));
		String output = output(start("listening on 127.0.0.1:", command));
		return output.substring(output.indexOf("127.0.0.1:") + 10).split("\\s")[0];
	}

	private static List<String> javaCommand(String... arguments) {
		// Uses the java binary of the JDK running the tests.
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(List.of(arguments));
		return command;
	}

	private Process start(String marker, List<String> command) throws Exception {
		// Output and errors share one file named by the list size before adding, which equals the
		// index output later looks up.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("out-" + processes.size() + ".txt").toFile()).start();
		processes.add(process);
		// Polls every 200 ms and fails with the output so far if the process exits or 60 seconds
		// pass before the marker; a null marker skips the wait.
		for (long end = System.currentTimeMillis() + 60000; null != marker && false == output(process).contains(marker); Thread.sleep(200)) {
			assertTrue(process.isAlive() && System.currentTimeMillis() < end, output(process));
		}
		return process;
	}

	private String output(Process process) {
		return read(dir.resolve("out-" + processes.indexOf(process) + ".txt"));
	}

	private static String read(Path file) {
		try {
			// A missing or unreadable file gives empty text, so the polling loops keep waiting
			// instead of failing.
			return Files.readString(file);
		} catch (Exception ex) {
			return "";
		}
	}

	private static void run(String... command) throws Exception {
		// Output is discarded; only a zero exit code is checked.
		assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed on return so the host can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static SSLSession handshake(int port, Path trustStore, String password) throws Exception {
		KeyStore trusted = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(trustStore.toFile())) {
			trusted.load(in, password.toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers, so the client sends no certificate; the returned session shows the
		// negotiated protocol, suite and peer.
		context.init(null, trust.getTrustManagers(), null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
			socket.startHandshake();
			return socket.getSession();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible.
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	private static HttpURLConnection send(String method, String url, String content, String basicAuth) throws Exception {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod(method);
		connection.setDoOutput(true);
		if (null != basicAuth) {
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes(StandardCharsets.UTF_8)));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	private static String body(HttpURLConnection connection) throws Exception {
		// Any status other than 200 fails the test before the body is read.
		assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			// Lines are joined with "\n", so a trailing line break is dropped.
			return String.join("\n", in.lines().toList());
		}
	}
}
