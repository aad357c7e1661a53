/*
 * Exercises the calibration data path against a device started by StandIn. It covers saving and
 * loading datasets, dumping every constant to a cal file and uploading it back, refusing malformed
 * files, tolerance reports, and Auto-Save after a calibration. Device constants are addressed
 * directly by the key text that CalConstant.getKey builds.
 */
package ex.dmm.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ex.Client;
import ex.dmm.DmmCore;
import ex.dmm.DmmSfp;
import ex.dmm.StandIn;
import ex.spec.DmmConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalibrationTest {

	/**
	 * Same text as getKey gives for the 2 Wire Resistance Gain on the 100 Ohms range, whose value
	 * 100 prints as "100.0".
	 */
	static final String GAIN_100_OHMS =
		"VTEXDmmCalibrationFunction2WireRes:VTEXDmmCalibrationFunctionOptionNone:VTEXDmmCalibrationItemGain:100.0";
	static final String DATE =
		"VTEXDmmCalibrationFunctionInfo:VTEXDmmCalibrationFunctionOptionNone:VTEXDmmCalibrationItemDate:0.0";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedDatasetLoadsBack() throws Exception {
		DmmSfp sfp = StandIn.connect(0.001);
		Client client = sfp.getConnectedClient();
		CalDataPanel data = new CalibrationPanel(sfp).getDataPanel();
		DmmCore.setCalConstant(client, 1, GAIN_100_OHMS, 1.02);
		data.getDatasetBox().setSelectedItem(5);
		data.doSave();
		DmmCore.setCalConstant(client, 1, GAIN_100_OHMS, 0.97);
		DmmCore.loadCalibrationData(client, 1, 5);
		// Delta 0 means the dataset must return exactly the value saved.
		assertEquals(1.02, DmmCore.getCalConstant(client, 1, GAIN_100_OHMS), 0);

		try {
			DmmCore.loadCalibrationData(client, 1, 8);
			fail("there is no dataset 8");
		} catch (IOException expected) {
			// The device answers "ERR no dataset 8", and Client throws with the text after "ERR ".
			assertEquals("no dataset 8", expected.getMessage());
		}
	}

	@Test
	public void dumpedFileUploadsUnchanged() throws Exception {
		DmmSfp sfp = StandIn.connect(0.001);
		Client client = sfp.getConnectedClient();
		DmmCore.setCalConstant(client, 1, GAIN_100_OHMS, 1.03);
		// Dates travel as epoch milliseconds, here those of local midnight on that day.
		DmmCore.setCalConstant(client, 1, DATE, new SimpleDateFormat("yyyy-M-d").parse("2025-3-9").getTime());
		CalConstantArray.init();
		CalConstantArray.getAllConstants().get(sfp);
		String dump = CalConstantArray.getAllConstants().report(false);
		// The gain prints through Float.toString, so 1.03 stays "1.03", and the range label "100
		// Ohms" is written as "100 Ohm".
		assertTrue(dump, dump.contains("2 Wire Resistance, No Option, Gain, 100 Ohm, 1.03\n"));
		assertTrue(dump, dump.contains("Information, No Option, Date, 0.0, 2025-3-9\n"));
		File file = folder.newFile("cal.csv");
		Files.write(file.toPath(), dump.getBytes(StandardCharsets.UTF_8));

		DmmCore.loadCalibrationData(client, 1, 0);
		// Dataset 0 must hold a different gain, or the upload below would prove nothing.
		assertNotEquals(1.03, DmmCore.getCalConstant(client, 1, GAIN_100_OHMS), 1e-6);
		CalFileReader.readFile(file).apply(sfp);
		CalConstantArray.init();
		CalConstantArray.getAllConstants().get(sfp);
		assertEquals(dump, CalConstantArray.getAllConstants().report(false));

		// A one-element array, because the anonymous panel below can capture only effectively
		// final locals and the warning arrives later, on the event thread.
		final String[] warning = {null};
		CalDataPanel data = new CalibrationPanel(new DmmSfp() {
			@Override
			public void statusWarning(String message) {
				warning[0] = message;
			}
		}).getDataPanel();
		// A folder named like a cal file, so the dump cannot write there and must report the
		// failure through statusWarning.
		data.new DumpWorker(folder.newFolder("dir.csv"), CalConstantArray.getAllConstants()).execute();
		StandIn.waitFor("dump failure shown", () -> warning[0] != null);
		assertEquals("Failed to dump all cal constants: Cannot write to file", warning[0]);
	}

	@Test
	public void malformedFilesAreRefused() throws Exception {
		File noHeader = folder.newFile("no-header.csv");
		Files.write(noHeader.toPath(), "DC Voltage, No Option, Gain, 10 V, 1.0\n".getBytes(StandardCharsets.UTF_8));
		try {
			CalFileReader.readFile(noHeader);
			fail("no header");
		} catch (ParseException expected) {
		}
		File badRange = folder.newFile("bad-range.csv");
		Files.write(badRange.toPath(), ("Function, Option, Item, Range, Value\n"
			+ "DC Voltage, No Option, Gain, 10 V, 1.0\n"
			+ "DC Voltage, No Option, Gain, 7 V, 1.0\n").getBytes(StandardCharsets.UTF_8));
		try {
			CalFileReader.readFile(badRange);
			fail("7 V is no range");
		} catch (UncheckedIOException expected) {
		}
	}

	@Test
	public void outOfToleranceReportListsOnlyThoseRows() throws Exception {
		CalConstantArray.init();
		CalConstantArray constants = CalConstantArray.getAllConstants();
		assertTrue(constants.isInTolerance());
		constants.set(offsetOf10mA(0.0002));
		assertFalse(constants.isInTolerance());
		// Only the changed row fails: 0.0002 lies outside ±0.0001, each default from init lies
		// within its bounds, and Float.toString prints the value as 2.0E-4.
		assertEquals("Function, Option, Item, Range, Value\nDC Current, No Option, Offset, 10 mA, 2.0E-4\n",
			constants.report(true));
		constants.set(offsetOf10mA(0.00005));
		// The new constant has the same key, so it replaces the failing one; had it been added,
		// the 0.0002 row would still fail.
		assertTrue("set replaces the constant", constants.isInTolerance());
	}

	private static CalConstant offsetOf10mA(double value) {
		return new CalConstant(DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionDCCurrent,
			DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionNone,
			DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemOffset, 0.01, value, -0.0001, 0.0001);
	}

	@Test
	public void calibrationAutoSavesOnlyWhenChecked() throws Exception {
		String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
		assertEquals(today, calibrateAndLoad(true));
		// Without Auto-Save, dataset 3 is never written and its Date is expected to read back as
		// 0, formatted in the same time zone.
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date(0)), calibrateAndLoad(false));
	}

	/** Calibrates with Auto-Save set as given, then loads dataset 3 and gives its Date. */
	private String calibrateAndLoad(boolean autoSave) throws Exception {
		DmmSfp sfp = StandIn.connect(0.001);
		final CalibrationPanel panel = new CalibrationPanel(sfp);
		panel.getDataPanel().getDatasetBox().setSelectedItem(3);
		panel.getDataPanel().getSaveDoneCheck().setSelected(autoSave);
		panel.getCalibrateButton().doClick();
		// calibrate() disables the data panel before its worker starts, so the Load button is
		// already off when doClick returns.
		assertFalse(panel.getDataPanel().getLoadButton().isEnabled());
		// done() re-enables the panel, so an enabled Load button marks the end of the run.
		StandIn.waitFor("calibration done", () -> panel.getDataPanel().getLoadButton().isEnabled());
		DmmCore.loadCalibrationData(sfp.getConnectedClient(), 1, 3);
		double date = DmmCore.getCalConstant(sfp.getConnectedClient(), 1, DATE);
		return new SimpleDateFormat("yyyy-M-d").format(new Date((long) date));
	}
}
