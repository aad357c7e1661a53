package ex.platform;

import java.util.concurrent.ExecutionException;

/**
 * Helpers shared by the soft front panels.
 */
public class PlatformCore {

	/**
	 * The message of the cause that an ExecutionException wraps (the throwable's own otherwise),
	 * or its class name when it has none.
	 */
	public static String getMessage(Throwable t) {
		Throwable cause = (t instanceof ExecutionException && t.getCause() != null) ? t.getCause() : t;
		return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
	}
}
