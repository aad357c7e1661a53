package ex.dmm;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import stubs.DmmDevice;

/**
 * Starts the stand-in instrument in this JVM on a free port, and connects a panel to its DMM.
 */
public class StandIn {

	/** Starts a stand-in and returns its port. */
	public static int start(final double drift) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		Thread device = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DmmDevice.serve(server, drift);
				} catch (Exception e) {
					// The JVM is ending.
				}
			}
		});
		device.setDaemon(true);
		device.start();
		return server.getLocalPort();
	}

	public static DmmSfp connect(double drift) throws Exception {
		DmmSfp sfp = new DmmSfp();
		sfp.connect("localhost", start(drift), 1, 1);
		return sfp;
	}

	/** Waits up to ten seconds for a panel's worker to show its result. */
	public static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(what, done.call());
	}
}
