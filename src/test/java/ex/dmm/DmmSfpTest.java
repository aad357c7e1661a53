/*
 * Checks, against a device started by StandIn, that a connected DmmSfp offers its three named tabs
 * with the second as default, that an empty slot 2 is refused, and that InfoPanel shows the
 * reported model.
 */
package ex.dmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.IOException;

import org.junit.Test;

public class DmmSfpTest {

	@Test
	public void connectedPanelHasItsTabsAndRefusesAnEmptySlot() throws Exception {
		int port = StandIn.start(0.001);
		DmmSfp sfp = new DmmSfp();
		sfp.connect("localhost", port, 1, 1);
		Component[] tabs = sfp.getTabs();
		String[] names = new String[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			names[i] = tabs[i].getName();
		}
		assertArrayEquals(new String[] {"Device Information", "Monitor and Control", "Calibration"}, names);
		assertSame(tabs[1], sfp.getDefaultTab());

		try {
			// Uses a fresh panel, because connect throws before it sets the client or the slot.
			new DmmSfp().connect("localhost", port, 2, 1);
			fail("slot 2 is empty");
		} catch (IOException expected) {
			assertEquals("Slot 2 is empty", expected.getMessage());
		}
	}

	@Test
	public void infoPanelShowsTheModelThatTheDeviceReports() throws Exception {
		final InfoPanel panel = (InfoPanel) StandIn.connect(0.001).getTabs()[0];
		// The identity is read on a worker, so the test polls until the model label, the reply's
		// second field, is filled.
		StandIn.waitFor("model shown", () -> "DMM-1".equals(panel.values[1].getText()));
	}
}
