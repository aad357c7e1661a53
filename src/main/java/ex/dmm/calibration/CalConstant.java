package ex.dmm.calibration;

import ex.spec.Dmm;
import ex.spec.DmmConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One calibration constant: a number with its tolerance, or a date.
 */
public class CalConstant {

	final DmmConstants.VTEXDmmCalibrationFunctionEnum function;
	final DmmConstants.VTEXDmmCalibrationFunctionOptionEnum option;
	final DmmConstants.VTEXDmmCalibrationItemEnum item;
	final double range;
	final double min;
	final double max;
	double value;
	Calendar date = null;

	public CalConstant(DmmConstants.VTEXDmmCalibrationFunctionEnum function,
			DmmConstants.VTEXDmmCalibrationFunctionOptionEnum option,
			DmmConstants.VTEXDmmCalibrationItemEnum item, double range, double value, double min, double max) {
		this.function = function;
		this.option = option;
		this.item = item;
		this.range = range;
		this.value = value;
		this.min = min;
		this.max = max;
	}

	public CalConstant(DmmConstants.VTEXDmmCalibrationFunctionEnum function,
			DmmConstants.VTEXDmmCalibrationFunctionOptionEnum option,
			DmmConstants.VTEXDmmCalibrationItemEnum item, double range, Calendar value, double min, double max) {
		this(function, option, item, range, 0.0, min, max);
		this.date = value;
	}

	/** FUNCTION:OPTION:ITEM:RANGE, the name that the device knows this constant by. */
	public String getKey() {
		return function.name() + ":" + option.name() + ":" + item.name() + ":" + range;
	}

	/** The value as the device carries it, dates as epoch milliseconds. */
	public double getDeviceValue() {
		return date != null ? date.getTimeInMillis() : value;
	}

	public void setDeviceValue(double deviceValue) {
		if (date != null) {
			date.setTimeInMillis((long) deviceValue);
		} else {
			value = deviceValue;
		}
	}

	/** A number within [min, max]; a date always is. */
	public boolean isInTolerance() {
		return date != null || (value >= min && value <= max);
	}

	/**
	 * The row of a cal file: ranges of a measuring function by label, with "Ohm" for "Ohms", others
	 * as plain numbers; dates as yyyy-M-d.
	 */
	public String toCsv() {
		String rangeText = String.valueOf(range);
		for (Dmm.VTEXDmmRangeEnum r : function.getRanges()) {
			if (r.doubleValue() == range) {
				rangeText = r.toString().replace("Ohms", "Ohm");
			}
		}
		String valueText = date != null ? new SimpleDateFormat("yyyy-M-d").format(date.getTime())
			: Float.toString((float) value);
		return function + ", " + option + ", " + item + ", " + rangeText + ", " + valueText;
	}
}
