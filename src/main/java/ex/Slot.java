package ex;

/**
 * A slot of the chassis.
 */
public class Slot {

	/** What a slot holds. */
	public enum Type { EMPTY, DMM }
}
