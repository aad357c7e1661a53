/*
 * Stand-in for the instrument, not the real device: a chassis on TCP whose slot 1 holds a DMM and
 * every other slot is empty. It keeps the DMM's cal constants in memory, a volatile set and eight
 * nonvolatile datasets, and computes its readings from them. One reply line for each command line.
 *
 * Start it with: java stubs/DmmDevice.java [PORT [DRIFT]]
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmmDevice {

	private static final String NONE = ":VTEXDmmCalibrationFunctionOptionNone:";
	private static final String INFO = "VTEXDmmCalibrationFunctionInfo" + NONE;

	private final double drift;
	private Map<String, Double> volatileSet = new HashMap<>();
	private final List<Map<String, Double>> datasets = new ArrayList<>();

	private DmmDevice(double drift) {
		this.drift = drift;
		for (int i = 0; i < 8; i++) {
			datasets.add(new HashMap<String, Double>());
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5025;
		double drift = args.length > 1 ? Double.parseDouble(args[1]) : 0.001;
		ServerSocket server = new ServerSocket(port);
		System.out.println("DMM stand-in on port " + server.getLocalPort() + ", drift " + drift);
		serve(server, drift);
	}

	/** Serves one device, with the given drift, to every connection that the socket accepts. */
	public static void serve(ServerSocket server, double drift) throws IOException {
		final DmmDevice device = new DmmDevice(drift);
		while (true) {
			final Socket socket = server.accept();
			new Thread(new Runnable() {
				@Override
				public void run() {
					device.session(socket);
				}
			}).start();
		}
	}

	private void session(Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			for (String line; (line = in.readLine()) != null;) {
				String reply;
				try {
					reply = answer(line.trim().split("\\s+"));
				} catch (RuntimeException e) {
					reply = "ERR " + e.getMessage();
				}
				out.println(reply);
			}
		} catch (IOException e) {
			// The connection is gone.
		}
	}

	private synchronized String answer(String[] words) {
		String command = words[0];
		if (words.length < 2) {
			throw new IllegalArgumentException("unknown command: " + command);
		}
		if (!words[1].equals("1")) {
			if (command.equals("TYPE?")) {
				return "EMPTY";
			}
			throw new IllegalArgumentException("slot " + words[1] + " is empty");
		}
		switch (command) {
			case "TYPE?":
				return "DMM";
			case "IDN?":
				return "Stand-in Instruments,DMM-1,000001,1.0.0";
			case "MEAS?":
				// Half the range is applied as the input.
				double range = Double.parseDouble(words[3]);
				String constant = words[2] + NONE + "VTEXDmmCalibrationItem";
				return String.valueOf(range / 2 * (1 + drift) * read(constant + "Gain:" + words[3])
					+ read(constant + "Offset:" + words[3]));
			case "CAL:RUN":
				volatileSet.clear();
				Calendar now = Calendar.getInstance();
				volatileSet.put(INFO + "VTEXDmmCalibrationItemDate:0.0", (double) now.getTimeInMillis());
				now.add(Calendar.YEAR, 1);
				volatileSet.put(INFO + "VTEXDmmCalibrationItemDueDate:0.0", (double) now.getTimeInMillis());
				return "OK";
			case "CAL:LOAD":
				volatileSet = new HashMap<>(dataset(words[2]));
				return "OK";
			case "CAL:SAVE":
				dataset(words[2]).clear();
				dataset(words[2]).putAll(volatileSet);
				return "OK";
			case "CAL:CONST?":
				return String.valueOf(read(words[2]));
			case "CAL:CONST":
				volatileSet.put(words[2], Double.parseDouble(words[3]));
				return "OK";
			default:
				throw new IllegalArgumentException("unknown command: " + command);
		}
	}

	/** A constant never written reads as calibrated: a gain undoes the drift, all else is 0. */
	private double read(String key) {
		Double value = volatileSet.get(key);
		return value != null ? value : key.contains("Gain") ? 1 / (1 + drift) : 0;
	}

	private Map<String, Double> dataset(String number) {
		int n = Integer.parseInt(number);
		if (n < 0 || n > 7) {
			throw new IllegalArgumentException("no dataset " + n);
		}
		return datasets.get(n);
	}
}
