/*
 * Lists the module's ranges, each with a label, shown in combo boxes and cal files, and a value in
 * volts, amperes or ohms. A function's ranges are those whose label ends with its unit, so each
 * label's suffix decides where it belongs.
 */
package ex.spec;

/**
 * The DMM's ranges.
 */
public class Dmm {

	/** A range: its label, and its value in volts, amperes or ohms. */
	public enum VTEXDmmRangeEnum {
		/**
		 * Values repeat across units (0.1, 1, 100), so callers match a value only within one
		 * function's ranges.
		 */
		VTEXDmmRange100mV("100 mV", 0.1),
		VTEXDmmRange1V("1 V", 1),
		VTEXDmmRange10V("10 V", 10),
		VTEXDmmRange100V("100 V", 100),
		VTEXDmmRange300V("300 V", 300),
		VTEXDmmRange10mA("10 mA", 0.01),
		VTEXDmmRange100mA("100 mA", 0.1),
		VTEXDmmRange1A("1 A", 1),
		VTEXDmmRange3A("3 A", 3),
		VTEXDmmRange100Ohms("100 Ohms", 100),
		VTEXDmmRange1kOhms("1 kOhms", 1e3),
		VTEXDmmRange10kOhms("10 kOhms", 1e4),
		VTEXDmmRange100kOhms("100 kOhms", 1e5),
		VTEXDmmRange1MOhms("1 MOhms", 1e6),
		VTEXDmmRange10MOhms("10 MOhms", 1e7),
		VTEXDmmRange100MOhms("100 MOhms", 1e8);

		private final String label;
		private final double value;

		VTEXDmmRangeEnum(String label, double value) {
			this.label = label;
			this.value = value;
		}

		public double doubleValue() {
			return value;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
