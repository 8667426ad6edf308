package com.valvalor.scan.app.tests;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A one-file HTTP server on localhost for the update check: every request gets the version
 * properties last given to it.
 */
class VersionServer implements AutoCloseable {
	private final ServerSocket socket;
	volatile String versionProperties;

	VersionServer(int port) throws Exception {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
		Thread thread = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket client = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						// the request line and headers are not needed
					}
					byte[] body = versionProperties.getBytes(StandardCharsets.ISO_8859_1);
					OutputStream out = client.getOutputStream();
					out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(body);
				} catch (Exception e) {
					// closed
				}
			}
		}, "version server");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws Exception {
		socket.close();
	}
}
