/*
 * Shows six labelled rows for the module. The first four come from the identity reply, which a
 * SwingWorker reads once while the panel is built. The slot and the panel version are filled in at
 * once from the Sfp. A failed read leaves the four identity rows blank and reports through the
 * Sfp's status line.
 */
package ex.dmm;

import ex.Sfp;
import ex.platform.PlatformCore;
import ex.swing.TitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Shows the module's identity, its slot and the panel's version. The identity is read once, when
 * the panel is built.
 */
public class InfoPanel extends JPanel {

	private static final long serialVersionUID = -1L;
	private static final String[] NAMES = {
		"Manufacturer", "Model", "Serial Number", "Firmware", "Slot", "Panel Version" };

	/**
	 * Value labels by row, in the order of NAMES. They are package-visible, so a test in this
	 * package can read the model at index 1.
	 */
	JLabel[] values = new JLabel[NAMES.length];

	public InfoPanel(final Sfp sfpCalls) {
		super();
		setBorder(new TitledBorder("Module"));
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 4, 4, 4);
		for (int i = 0; i < NAMES.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			add(new JLabel(NAMES[i] + ":"), c);
			c.gridx = 1;
			values[i] = new JLabel();
			add(values[i], c);
		}
		// Slot and version need no device call, so they are set before the worker starts.
		values[4].setText(String.valueOf(sfpCalls.getSlot()));
		values[5].setText(sfpCalls.getVersion());
		new SwingWorker<String[], Void>() {
			@Override
			public String[] doInBackground() throws Exception {
				return DmmCore.getIdentity(sfpCalls.getConnectedClient(), sfpCalls.getSlot());
			}

			@Override
			public void done() {
				try {
					String[] identity = get();
					// The identity is the reply split at commas. Only its first four fields are
					// shown, so a shorter reply leaves the later rows blank and any extra fields
					// are dropped.
					for (int i = 0; i < 4 && i < identity.length; i++) {
						values[i].setText(identity[i]);
					}
				} catch (InterruptedException | ExecutionException e) {
					sfpCalls.statusWarning("Error when reading device information: " +
						PlatformCore.getMessage(e));
				}
			}
		}.execute();
	}
}
