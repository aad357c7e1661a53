package ex.dmm;

import ex.Client;
import ex.Slot;
import ex.spec.DmmConstants;

import java.io.IOException;

/**
 * The DMM's commands. Each call sends one command to the module in the slot; a device error
 * reaches the caller as IOException.
 */
public class DmmCore {

	public static Slot.Type query(Client client, int slot) throws IOException {
		return Slot.Type.valueOf(client.query("TYPE? " + slot));
	}

	/** Maker, model, serial number and firmware version. */
	public static String[] getIdentity(Client client, int slot) throws IOException {
		return client.query("IDN? " + slot).split(",");
	}

	/** One reading of the function on the range. */
	public static double measure(Client client, int slot,
			DmmConstants.VTEXDmmCalibrationFunctionEnum function, double range) throws IOException {
		return Double.parseDouble(client.query("MEAS? " + slot + " " + function.name() + " " + range));
	}

	/** Runs a calibration, which rewrites the volatile cal constants. */
	public static void calibrate(Client client, int slot) throws IOException {
		client.query("CAL:RUN " + slot);
	}

	/** Copies a nonvolatile dataset over the volatile cal constants. */
	public static void loadCalibrationData(Client client, int slot, int dataset) throws IOException {
		client.query("CAL:LOAD " + slot + " " + dataset);
	}

	/** Copies the volatile cal constants into a nonvolatile dataset. */
	public static void saveCalibrationData(Client client, int slot, int dataset) throws IOException {
		client.query("CAL:SAVE " + slot + " " + dataset);
	}

	/** The volatile value of one cal constant, dates as epoch milliseconds. */
	public static double getCalConstant(Client client, int slot, String key) throws IOException {
		return Double.parseDouble(client.query("CAL:CONST? " + slot + " " + key));
	}

	public static void setCalConstant(Client client, int slot, String key, double value) throws IOException {
		client.query("CAL:CONST " + slot + " " + key + " " + value);
	}
}
