/*
 * Provides the DMM soft front panel on top of DefaultSfp: main hands a new instance to
 * initStandalone, query passes detection of the slot's type to DmmCore, and getTabs returns the
 * information, control and calibration panels in that order. Each tab getter builds its panel on
 * the first call, names it and keeps it in a field, so getTabs and getDefaultTab hand back the
 * same control panel object.
 */
package ex.dmm;

import ex.Client;
import ex.DefaultSfp;
import ex.Sfp;
import ex.Slot;
import ex.dmm.calibration.CalibrationPanel;
import ex.dmm.control.ControlPanel;

import java.awt.Component;
import java.io.IOException;

public class DmmSfp extends DefaultSfp implements Sfp {

	public static void main(String[] args) {
		DmmSfp.initStandalone(new DmmSfp(), args);
	}

	@Override
    public String getVersion() {
        return "3.14.1"; 
    }

	@Override
    public String getTitle() {
        return "VTI DMM Soft Front Panel";
    }

	@Override
	protected Slot.Type query(Client client, int slot, int chassis) throws IOException {
		return DmmCore.query(client, slot);
	}

	@Override
	protected Component[] getTabs() {
		return new Component[] {
			getInfoPanel(),
			getControlPanel(),
			getCalibrationPanel()
		};
	}

	@Override
	protected Component getDefaultTab() {
		return getControlPanel();
	}

	// *********************************************************************************
	// * Tabs
	// *********************************************************************************
		
	private Component infoPanel = null;
	private Component controlPanel = null;
	private Component calibrationPanel = null;

	private Component getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new InfoPanel(this);
			infoPanel.setName("Device Information");
		}
		return infoPanel;
	}
	
	private Component getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new ControlPanel(this);
			controlPanel.setName("Monitor and Control");
		}
		return controlPanel;
	}

	private Component getCalibrationPanel() {
		if (calibrationPanel == null) {
			calibrationPanel = new CalibrationPanel(this);
			calibrationPanel.setName("Calibration");
		}
		return calibrationPanel;
	}

	
	public static final long serialVersionUID = -1L;

}
