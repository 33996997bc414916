// Stand-in for a Learning Record Store (LRS), for trying LoggerXAPI.send_trace where no real LRS
// can be had. Not a real LRS: it only takes and stores statements.
// Start it with: java stubs/LRS.java PORT USER PASSWORD
// It listens on localhost only. A POST to /xAPI/statements with Basic auth of USER:PASSWORD is
// appended to lrs-statements.json in the working folder, printed, and answered with 200 and a
// JSON array holding a new statement id. A wrong or missing Authorization gives 401, any other
// method 405.
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class LRS {

	static final Path STORE = Path.of("lrs-statements.json");

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.out.println("Please use : java stubs/LRS.java PORT USER PASSWORD");
			return;
		}
		String expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/xAPI/statements", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				answer(exchange, 405, "");
			} else if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				answer(exchange, 401, "");
			} else {
				byte[] statement = exchange.getRequestBody().readAllBytes();
				Files.write(STORE, statement, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				System.out.println(new String(statement, StandardCharsets.UTF_8));
				answer(exchange, 200, "[\"" + UUID.randomUUID() + "\"]");
			}
		});
		server.start();
		System.out.println("LRS stand-in on http://localhost:" + args[0] + "/xAPI/statements, storing to " + STORE.toAbsolutePath());
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
