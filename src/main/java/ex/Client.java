package ex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One TCP connection to the chassis. Each command is one line, answered by one reply line.
 */
public class Client {

	private final BufferedReader in;
	private final Writer out;

	public Client(String host, int port) throws IOException {
		Socket socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * Sends one command and returns the reply. A reply "ERR text" throws IOException with that
	 * text, and so does a closed connection.
	 */
	public synchronized String query(String command) throws IOException {
		out.write(command + "\n");
		out.flush();
		String reply = in.readLine();
		if (reply == null) {
			throw new IOException("Connection closed by the chassis");
		}
		if (reply.startsWith("ERR ")) {
			throw new IOException(reply.substring(4));
		}
		return reply;
	}
}
