package ex;

import ex.platform.PlatformCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A soft front panel for one module in a chassis: it holds the connection, the slot and a status
 * line, and shows the module's tabs in a window of their own.
 */
public abstract class DefaultSfp extends JPanel implements Sfp {

	private static final long serialVersionUID = -1L;

	private Client client = null;
	private int slot = 0;
	private JLabel statusLabel = null;

	/** The type of module in the slot. */
	protected abstract Slot.Type query(Client client, int slot, int chassis) throws IOException;

	/** The tabs, each titled with its name. */
	protected abstract Component[] getTabs();

	/** The tab that is selected when the window opens. */
	protected abstract Component getDefaultTab();

	/**
	 * Takes HOST[:PORT] SLOT [CHASSIS] (port 5025 and chassis 1 when left out), connects, and opens
	 * the window. Bad arguments, a failed connection or an empty slot end the program.
	 */
	public static void initStandalone(final DefaultSfp sfp, String[] args) {
		String host;
		int port, slot, chassis;
		try {
			int colon = args[0].lastIndexOf(':');
			host = colon < 0 ? args[0] : args[0].substring(0, colon);
			port = colon < 0 ? 5025 : Integer.parseInt(args[0].substring(colon + 1));
			slot = Integer.parseInt(args[1]);
			chassis = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		} catch (RuntimeException e) {
			System.err.println("Usage: java " + sfp.getClass().getName() + " HOST[:PORT] SLOT [CHASSIS]");
			System.exit(1);
			return;
		}
		try {
			sfp.connect(host, port, slot, chassis);
		} catch (IOException e) {
			System.err.println("Cannot open slot " + slot + " at " + host + ":" + port + ": "
				+ PlatformCore.getMessage(e));
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				sfp.openWindow();
			}
		});
	}

	/**
	 * Connects to the chassis and checks that the slot holds a module; an empty slot is refused.
	 */
	public void connect(String host, int port, int slot, int chassis) throws IOException {
		Client connected = new Client(host, port);
		if (query(connected, slot, chassis) == Slot.Type.EMPTY) {
			throw new IOException("Slot " + slot + " is empty");
		}
		this.client = connected;
		this.slot = slot;
	}

	private void openWindow() {
		JTabbedPane tabs = new JTabbedPane();
		for (Component tab : getTabs()) {
			tabs.addTab(tab.getName(), tab);
		}
		tabs.setSelectedComponent(getDefaultTab());
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		add(getStatusLabel(), BorderLayout.SOUTH);
		JFrame frame = new JFrame(getTitle() + " " + getVersion());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(this);
		frame.pack();
		frame.setVisible(true);
	}

	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel(" ");
		}
		return statusLabel;
	}

	@Override
	public Client getConnectedClient() {
		return client;
	}

	@Override
	public int getSlot() {
		return slot;
	}

	@Override
	public void statusWarning(String message) {
		getStatusLabel().setText(message);
	}
}
