/*
 * Stand-in for the device feed service (outside the project): a small HTTP server on 127.0.0.1
 * that answers GET http://<any host>/json_feed/<IMEI> with the file <IMEI>.json of its devices
 * folder, read anew on every request. An IMEI with no file is answered with a JSON document
 * without "location", as the app expects of an unknown device.
 * The app reaches it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 * Start: java stubs/feedstub/DeviceFeedStub.java [port] [devices folder]
 */
package feedstub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DeviceFeedStub {

	private static final String FEED_PATH = "/json_feed/";

	private final HttpServer mServer;

	public DeviceFeedStub(int port, final File devicesFolder) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int index = path.indexOf(FEED_PATH);
			int status = 200;
			byte[] body;
			if (index < 0) {
				status = 404;
				body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(devicesFolder, path.substring(index + FEED_PATH.length()) + ".json");
				body = file.isFile() ? Files.readAllBytes(file.toPath())
						: "{\"error\":\"unknown device\"}".getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File folder = new File(args.length > 1 ? args[1] : "stubs/devices");
		new DeviceFeedStub(port, folder);
		System.out.println("Device feed stand-in on 127.0.0.1:" + port + ", devices from " + folder);
	}

}
