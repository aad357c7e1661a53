package ex.dmm.calibration;

import ex.Client;
import ex.Sfp;
import ex.dmm.DmmCore;
import ex.spec.Dmm;
import ex.spec.DmmConstants.VTEXDmmCalibrationFunctionEnum;
import ex.spec.DmmConstants.VTEXDmmCalibrationFunctionOptionEnum;
import ex.spec.DmmConstants.VTEXDmmCalibrationItemEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The table of the DMM's calibration constants, moved to and from the device as a whole.
 */
public class CalConstantArray {

	private static CalConstantArray allConstants = null;

	private final List<CalConstant> constants = new ArrayList<>();

	/**
	 * Builds the table of every constant: the information dates and temperature, then a Gain and
	 * an Offset for each range of each measuring function.
	 */
	public static void init() {
		CalConstantArray table = new CalConstantArray();
		VTEXDmmCalibrationFunctionEnum info = VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionInfo;
		VTEXDmmCalibrationFunctionOptionEnum none = VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionNone;
		table.set(new CalConstant(info, none, VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDate,
			0.0, Calendar.getInstance(), 0.0, 0.0));
		table.set(new CalConstant(info, none, VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDueDate,
			0.0, Calendar.getInstance(), 0.0, 0.0));
		table.set(new CalConstant(info, none, VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemInternalTemp,
			0.0, 0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
		for (VTEXDmmCalibrationFunctionEnum function : VTEXDmmCalibrationFunctionEnum.values()) {
			for (Dmm.VTEXDmmRangeEnum r : function.getRanges()) {
				double range = r.doubleValue();
				table.set(new CalConstant(function, none, VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemGain,
					range, 1.0, 0.95, 1.05));
				table.set(new CalConstant(function, none, VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemOffset,
					range, 0.0, -0.01 * range, 0.01 * range));
			}
		}
		allConstants = table;
	}

	/** The table that init() built last. */
	public static CalConstantArray getAllConstants() {
		return allConstants;
	}

	/** Replaces the constant with the same function, option, item and range, or adds it. */
	public void set(CalConstant constant) {
		for (int i = 0; i < constants.size(); i++) {
			if (constants.get(i).getKey().equals(constant.getKey())) {
				constants.set(i, constant);
				return;
			}
		}
		constants.add(constant);
	}

	/** Reads every constant from the device. */
	public void get(Sfp sfp) throws IOException {
		Client client = sfp.getConnectedClient();
		for (CalConstant constant : constants) {
			constant.setDeviceValue(DmmCore.getCalConstant(client, sfp.getSlot(), constant.getKey()));
		}
	}

	/** Writes every constant to the device. */
	public void apply(Sfp sfp) throws IOException {
		Client client = sfp.getConnectedClient();
		for (CalConstant constant : constants) {
			DmmCore.setCalConstant(client, sfp.getSlot(), constant.getKey(), constant.getDeviceValue());
		}
	}

	public boolean isInTolerance() {
		for (CalConstant constant : constants) {
			if (!constant.isInTolerance()) {
				return false;
			}
		}
		return true;
	}

	/** The constants as cal file text, or only those out of tolerance. */
	public String report(boolean outOfToleranceOnly) {
		StringBuilder text = new StringBuilder("Function, Option, Item, Range, Value\n");
		for (CalConstant constant : constants) {
			if (!outOfToleranceOnly || !constant.isInTolerance()) {
				text.append(constant.toCsv()).append('\n');
			}
		}
		return text.toString();
	}
}
