/*
 * Lays out a Calibrate button above the CalDataPanel and runs each calibration on a SwingWorker.
 * The device calibrates, a fresh constant table is read back, and it is saved through the data
 * panel only if every constant is in tolerance and Auto-Save is checked. The data panel stays
 * disabled for the whole run. A failure, or any constant out of tolerance, is shown once the
 * worker finishes.
 */
package ex.dmm.calibration;

import ex.Sfp;
import ex.dmm.DmmCore;
import ex.platform.PlatformCore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Runs calibrations and holds the calibration data group.
 */
public class CalibrationPanel extends JPanel {

	private static final long serialVersionUID = -1L;

	Sfp sfpCalls = null;
	CalDataPanel dataPanel = null;
	JButton calibrateButton = null;

	public CalibrationPanel(Sfp sfpCalls) {
		super();
		this.sfpCalls = sfpCalls;
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4, 4, 4, 4);
		c.gridy = 0;c.gridx = 0;
		add(getCalibrateButton(), c);
		c.gridy = 1;
		add(getDataPanel(), c);
	}

	public CalDataPanel getDataPanel() {
		if (dataPanel == null) {
			dataPanel = new CalDataPanel(this);
		}
		return dataPanel;
	}

	public JButton getCalibrateButton() {
		if (calibrateButton == null) {
			calibrateButton = new JButton("Calibrate");
			calibrateButton.setToolTipText(
				"Runs a calibration and checks every constant against its tolerance.");
			calibrateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					calibrate();
				}
			});
		}
		return calibrateButton;
	}

	/**
	 * Calibrates, then reads every constant. When all are in tolerance and Auto-Save is checked,
	 * the data is saved; when any is not, nothing is saved and those constants are shown.
	 */
	private void calibrate() {
		// Read on the event thread before the worker starts, so the background step uses the
		// choice as it stood at the click.
		final boolean autoSave = getDataPanel().getSaveDoneCheck().isSelected();
		getDataPanel().setEnabled(false);
		new SwingWorker<CalConstantArray, Void>() {
			@Override
			public CalConstantArray doInBackground() throws Exception {
				DmmCore.calibrate(sfpCalls.getConnectedClient(), sfpCalls.getSlot());
				// A new table replaces the shared one, so each run fills every constant fresh from
				// the device.
				CalConstantArray.init();
				CalConstantArray constants = CalConstantArray.getAllConstants();
				constants.get(sfpCalls);
				// Saving happens inside the worker, so it runs before done() and only after every
				// constant has been read.
				if (constants.isInTolerance() && autoSave) {
					getDataPanel().doSave();
				}
				return constants;
			}

			@Override
			public void done() {
				// Re-enabled before get(), so the data panel comes back even when the calibration
				// failed.
				getDataPanel().setEnabled(true);
				try {
					CalConstantArray constants = get();
					if (!constants.isInTolerance()) {
						// report(true) lists only the failing rows under the header line.
						JOptionPane.showMessageDialog(CalibrationPanel.this, constants.report(true),
							"Constants out of tolerance", JOptionPane.WARNING_MESSAGE);
					}
				} catch (InterruptedException | ExecutionException e) {
					// getMessage unwraps the ExecutionException, so the status shows the device's
					// own error text, which is the text after "ERR ".
					sfpCalls.statusWarning("Error when calibrating: " + PlatformCore.getMessage(e));
				}
			}
		}.execute();
	}
}
