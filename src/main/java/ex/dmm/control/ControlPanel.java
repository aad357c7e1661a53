/*
 * Offers the measuring functions in one combo box and the ranges of the selected function in
 * another. Pressing Measure takes one reading on a SwingWorker. The range list is rebuilt whenever
 * the function selection changes. A reading is shown with six decimals and the function's unit,
 * and a failure goes to the status line.
 */
package ex.dmm.control;

import ex.Sfp;
import ex.dmm.DmmCore;
import ex.platform.PlatformCore;
import ex.spec.Dmm;
import ex.spec.DmmConstants;
import ex.swing.TitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Takes one reading of a chosen function on a chosen range.
 */
public class ControlPanel extends JPanel {

	private static final long serialVersionUID = -1L;

	Sfp sfpCalls = null;
	JComboBox<DmmConstants.VTEXDmmCalibrationFunctionEnum> functionBox = null;
	JComboBox<Dmm.VTEXDmmRangeEnum> rangeBox = null;
	JButton measureButton = null;
	JLabel readingLabel = null;

	public ControlPanel(Sfp sfpCalls) {
		super();
		this.sfpCalls = sfpCalls;
		setBorder(new TitledBorder("Measurement"));
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4, 4, 4, 4);
		c.gridy = 0;c.gridx = 0;
		add(new JLabel("Function"), c);
		c.gridx = 1;
		add(getFunctionBox(), c);
		c.gridy = 1;c.gridx = 0;
		add(new JLabel("Range"), c);
		c.gridx = 1;
		add(getRangeBox(), c);
		c.gridy = 2;c.gridx = 0;
		add(getMeasureButton(), c);
		c.gridx = 1;
		add(getReadingLabel(), c);
	}

	public JComboBox<DmmConstants.VTEXDmmCalibrationFunctionEnum> getFunctionBox() {
		if (functionBox == null) {
			functionBox = new JComboBox<>();
			for (DmmConstants.VTEXDmmCalibrationFunctionEnum function :
					DmmConstants.VTEXDmmCalibrationFunctionEnum.values()) {
				// Functions without a unit (Information and AC Filter) have no ranges and cannot
				// be measured, so they are left out and six remain.
				if (function.getUnit() != null) {
					functionBox.addItem(function);
				}
			}
			// Added after the items, so filling the box never reaches fillRanges; the range box
			// does its own first fill.
			functionBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fillRanges();
				}
			});
		}
		return functionBox;
	}

	public JComboBox<Dmm.VTEXDmmRangeEnum> getRangeBox() {
		if (rangeBox == null) {
			rangeBox = new JComboBox<>();
			// rangeBox is assigned before this call, so the getRangeBox() inside fillRanges
			// returns it rather than recursing.
			fillRanges();
		}
		return rangeBox;
	}

	/** Offers the ranges of the selected function. */
	private void fillRanges() {
		getRangeBox().removeAllItems();
		// For example, with DC Current selected the list becomes 10 mA, 100 mA, 1 A and 3 A, in
		// the order Dmm declares them.
		for (Dmm.VTEXDmmRangeEnum range : getFunction().getRanges()) {
			rangeBox.addItem(range);
		}
	}

	private DmmConstants.VTEXDmmCalibrationFunctionEnum getFunction() {
		return (DmmConstants.VTEXDmmCalibrationFunctionEnum) getFunctionBox().getSelectedItem();
	}

	public JButton getMeasureButton() {
		if (measureButton == null) {
			measureButton = new JButton("Measure");
			measureButton.setToolTipText("Takes one reading of the function on the range selected above.");
			measureButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					measure();
				}
			});
		}
		return measureButton;
	}

	public JLabel getReadingLabel() {
		if (readingLabel == null) {
			readingLabel = new JLabel(" ");
		}
		return readingLabel;
	}

	private void measure() {
		final DmmConstants.VTEXDmmCalibrationFunctionEnum function = getFunction();
		// Both selections are read on the event thread before the worker starts. Measuring DC
		// Current on 10 mA in slot 1 sends "MEAS? 1 VTEXDmmCalibrationFunctionDCCurrent 0.01".
		final Dmm.VTEXDmmRangeEnum range = (Dmm.VTEXDmmRangeEnum) getRangeBox().getSelectedItem();
		new SwingWorker<Double, Void>() {
			@Override
			public Double doInBackground() throws Exception {
				return DmmCore.measure(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), function,
					range.doubleValue());
			}

			@Override
			public void done() {
				try {
					// get() returns the parsed reply; a reading of 0.0123 on a voltage function
					// shows as "0.012300 V".
					getReadingLabel().setText(String.format("%.6f %s", get(), function.getUnit()));
				} catch (InterruptedException | ExecutionException e) {
					sfpCalls.statusWarning("Error when measuring: " + PlatformCore.getMessage(e));
				}
			}
		}.execute();
	}
}
