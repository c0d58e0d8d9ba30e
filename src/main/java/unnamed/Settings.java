package unnamed;

/**
 * 
 * Application global settings.
 * 
 */
public final class Settings {

	/**
	 * These static fields hold process-wide state, and nothing here synchronizes access.
	 */
	public static long baseTime;

	/**
	 * Maximum age in milliseconds (15 days).
	 */
	public static long maxAgeMillis = 1296000000L;

	public static byte mode;

	public static int counter;

	public static long timeout;

	public static long lastTime;
}
