package ex;

/**
 * What a panel of a soft front panel needs from it: its identity, its connection and its slot,
 * and a place to report failures.
 */
public interface Sfp {

	String getVersion();

	String getTitle();

	Client getConnectedClient();

	int getSlot();

	void statusWarning(String message);
}
