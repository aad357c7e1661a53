package ex.dmm.control;

import static org.junit.Assert.assertEquals;

import ex.dmm.DmmCore;
import ex.dmm.DmmSfp;
import ex.dmm.StandIn;
import ex.spec.Dmm;
import ex.spec.DmmConstants;

import org.junit.Test;

public class ControlPanelTest {

	@Test
	public void measureShowsHalfTheRangeCorrectedByTheCalConstants() throws Exception {
		DmmSfp sfp = StandIn.connect(0.001);
		String constant = "VTEXDmmCalibrationFunctionDCVolts:VTEXDmmCalibrationFunctionOptionNone:VTEXDmmCalibrationItem";
		DmmCore.setCalConstant(sfp.getConnectedClient(), 1, constant + "Gain:10.0", 1.5);
		DmmCore.setCalConstant(sfp.getConnectedClient(), 1, constant + "Offset:10.0", 0.25);

		final ControlPanel panel = new ControlPanel(sfp);
		// Choosing 4-wire resistance first checks that the range list is rebuilt for the selected
		// function.
		panel.getFunctionBox().setSelectedItem(DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunction4WireRes);
		assertEquals(7, panel.getRangeBox().getItemCount());
		panel.getFunctionBox().setSelectedItem(DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionDCVolts);
		panel.getRangeBox().setSelectedItem(Dmm.VTEXDmmRangeEnum.VTEXDmmRange10V);
		panel.getMeasureButton().doClick();

		// With 10 V selected: 5 V × 1.001 = 5.005, × 1.5 gain = 7.5075, plus 0.25 offset gives
		// "7.757500 V".
		final String expected = String.format("%.6f V", 5 * 1.001 * 1.5 + 0.25);
		StandIn.waitFor("reading shown", () -> expected.equals(panel.getReadingLabel().getText()));
	}
}
