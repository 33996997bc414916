/*
 * Exercises LoggerXAPI. main turns each line of a cleaned log into an xAPI statement and writes
 * them to a sibling .json file; send_trace posts one statement to a statements URL. The second
 * test runs a local HTTP server to capture that request.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

class LoggerXAPITest {

	@Test
	void writesOneStatementPerTrace(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("ap.log.cleaned");
		Files.write(log, List.of(
			"2024-03-01T10:00:00;alice;M1;Hello.java;algorithm()",
			"2024-03-01T10:01:00;alice;M1;Sum.java;testSum();2/2 passed"));

		LoggerXAPI.main(new String[] { log.toString() });

		String ls = System.lineSeparator();
		// Adjacent statements meet as a closing brace, a line separator and an opening brace, so
		// splitting on that quoted sequence gives one chunk per trace: two traces give two chunks.
		String[] statements = Files.readString(dir.resolve("ap.log.cleaned.json"))
			.split(Pattern.quote("}" + ls + "{"));
		assertEquals(2, statements.length);
		// An algorithm() trace maps to the Run.Program verb with no result. A test trace maps to
		// Run.Test and stores its sixth field followed by " |" in a result extension. Both object
		// ids end with module and file name.
		assertTrue(statements[0].contains("progsnap2/Run.Program\""));
		assertFalse(statements[0].contains("\"result\""));
		assertTrue(statements[0].contains("\"id\": \"https://school.example/info/R1.01/M1/Hello.java\""));
		assertTrue(statements[1].contains("progsnap2/Run.Test\""));
		assertTrue(statements[1].contains("\"http://lab.example/xapi/dev/tests\": \"2/2 passed |\""));
		assertTrue(statements[1].contains("\"id\": \"https://school.example/info/R1.01/M1/Sum.java\""));
	}

	@Test
	void sendTracePostsTheStatementWithBasicAuth() throws Exception {
		// Port 0 lets the system choose a free port, which is read back with getAddress; binding
		// to loopback keeps the server local.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One-element arrays let the handler lambda record values, since locals it captures must
		// be effectively final.
		String[] method = new String[1];
		Headers[] headers = new Headers[1];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		server.createContext("/", exchange -> {
			method[0] = exchange.getRequestMethod();
			headers[0] = exchange.getRequestHeaders();
			exchange.getRequestBody().transferTo(body);
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String statement = LoggerXAPI.generate_xapi_json("2024-03-01T10:00:00", "alice", "M1", "Hello.java", "Run.Program", "algorithm()");
			LoggerXAPI.send_trace("http://localhost:" + server.getAddress().getPort() + "/xAPI/statements", "user", "password", statement);

			assertEquals("POST", method[0]);
			assertEquals("application/json", headers[0].getFirst("Content-Type"));
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:password".getBytes()), headers[0].getFirst("Authorization"));
			assertEquals(statement, body.toString(StandardCharsets.UTF_8));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
