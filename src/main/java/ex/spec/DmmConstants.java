/*
 * Names the three parts of a calibration constant's key: function, option and item. Their enum
 * names form the key sent to the device, and their labels, returned by toString, are what cal
 * files and panels show. A function's unit decides both whether it can be measured and which of
 * Dmm's ranges belong to it.
 */
package ex.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the DMM's calibration constants. Each constant's toString is its name in a cal file.
 */
public class DmmConstants {

	/** A calibration function, with the unit that its ranges' labels end with. */
	public enum VTEXDmmCalibrationFunctionEnum {
		/**
		 * Information and AC Filter have no unit, so getRanges gives them no ranges and no
		 * measurement is offered for them.
		 */
		VTEXDmmCalibrationFunctionInfo("Information", null),
		VTEXDmmCalibrationFunctionACFilter("AC Filter", null),
		VTEXDmmCalibrationFunctionDCVolts("DC Voltage", "V"),
		VTEXDmmCalibrationFunctionDCCurrent("DC Current", "A"),
		VTEXDmmCalibrationFunctionACVolts("AC Voltage", "V"),
		VTEXDmmCalibrationFunctionACCurrent("AC Current", "A"),
		/**
		 * "Ohms" also matches the kOhms and MOhms labels, so both resistance functions get all
		 * seven resistance ranges.
		 */
		VTEXDmmCalibrationFunction4WireRes("4 Wire Resistance", "Ohms"),
		VTEXDmmCalibrationFunction2WireRes("2 Wire Resistance", "Ohms");

		private final String label;
		private final String unit;

		VTEXDmmCalibrationFunctionEnum(String label, String unit) {
			this.label = label;
			this.unit = unit;
		}

		/** V, A or Ohms; null for a function that does not measure. */
		public String getUnit() {
			return unit;
		}

		/** The ranges whose label ends with this function's unit. */
		public List<Dmm.VTEXDmmRangeEnum> getRanges() {
			List<Dmm.VTEXDmmRangeEnum> ranges = new ArrayList<>();
			for (Dmm.VTEXDmmRangeEnum range : Dmm.VTEXDmmRangeEnum.values()) {
				// Matching is by label suffix: "V" picks 100 mV, 1 V, 10 V, 100 V and 300 V, and
				// "A" picks the four current ranges. A null unit matches nothing.
				if (unit != null && range.toString().endsWith(unit)) {
					ranges.add(range);
				}
			}
			// Builds a new list on each call, in the order Dmm declares the ranges.
			return ranges;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum VTEXDmmCalibrationFunctionOptionEnum {
		VTEXDmmCalibrationFunctionOptionNone("No Option"),
		VTEXDmmCalibrationFunctionOptionSlowFilter("Slow Filter"),
		VTEXDmmCalibrationFunctionOptionMediumFilter("Medium Filter"),
		VTEXDmmCalibrationFunctionOptionFastFilter("Fast Filter"),
		VTEXDmmCalibrationFunctionOptionExternalProbe("External Probe"),
		VTEXDmmCalibrationFunctionOptionNoProbe("No Probe"),
		VTEXDmmCalibrationFunctionOptionLowTestCurrent("Low Test Current"),
		VTEXDmmCalibrationFunctionOptionHighTestCurrent("High Test Current");

		private final String label;

		VTEXDmmCalibrationFunctionOptionEnum(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum VTEXDmmCalibrationItemEnum {
		VTEXDmmCalibrationItemInternalTemp("Internal Temperature"),
		VTEXDmmCalibrationItemExternalTemp("External Temperature"),
		VTEXDmmCalibrationItemK1("K1"),
		VTEXDmmCalibrationItemK2("K2"),
		VTEXDmmCalibrationItemK4("K4"),
		VTEXDmmCalibrationItemGain("Gain"),
		VTEXDmmCalibrationItemPositiveGain("Positive Gain"),
		VTEXDmmCalibrationItemNegativeGain("Negative Gain"),
		VTEXDmmCalibrationItemOffset("Offset"),
		VTEXDmmCalibrationItemDACCompensation("DAC Compensation"),
		VTEXDmmCalibrationItemR10M("R10M"),
		VTEXDmmCalibrationItemISRC("ISRC"),
		VTEXDmmCalibrationItemDate("Date"),
		VTEXDmmCalibrationItemDueDate("Due Date"),
		VTEXDmmCalibrationItemNoItem("No Item");

		private final String label;

		VTEXDmmCalibrationItemEnum(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
