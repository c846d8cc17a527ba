/*
 * Stand-in for the school's zone server, the registration service that SlzIntegration.verify asks.
 * Listens on localhost on the given port and holds the given registration UUIDs. Each
 * GET /registration/verify?registrationUUID=... is answered with the current UTC time as JSON
 * {"timestamp": "yyyy-MM-dd HH:mm:ss.SSS"}: 200 for a held registration, 403 with a "reason" as
 * well for any other. Each request is printed as "verify <uuid> <status>".
 * Run as a single source file: java stubs/ZoneServer.java PORT [REGISTRATION_UUID ...]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ZoneServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Set<String> registrations = new HashSet<String>(Arrays.asList(args).subList(1, args.length));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/registration/verify", exchange -> {
			String uuid = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String parameter : (query == null ? "" : query).split("&")) {
				if (parameter.startsWith("registrationUUID=")) {
					uuid = URLDecoder.decode(parameter.substring("registrationUUID=".length()), StandardCharsets.UTF_8);
				}
			}
			int status = registrations.contains(uuid) ? 200 : 403;
			String now = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
			String body = "{\"timestamp\": \"" + now + "\""
					+ (status == 200 ? "" : ", \"reason\": \"registration is not held by this zone server\"") + "}";
			System.out.println("verify " + uuid + " " + status);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("Zone server stand-in on http://localhost:" + port + " holding " + registrations);
	}
}
