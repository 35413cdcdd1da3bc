// Stand-in for the account profile service (not the real one), on 127.0.0.1: GET <base URL><name> answers a valid
// name (3 to 16 letters, digits or _) with 200 and {"id":"<32 hex digits>","name":"<name>"}, the id made from the
// name with its case ignored, as the real service ignores case; any other name gets 404.
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public final class ProfileService {

	private ProfileService() {
	}

	public static UUID uuid(String name) {
		return UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
	}

	/** Serves on the port (0: any free one) and gives the port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (!name.matches("\\w{3,16}")) {
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			} else {
				byte[] body = ("{\"id\":\"" + uuid(name).toString().replace("-", "") + "\",\"name\":\"" + name + "\"}")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
