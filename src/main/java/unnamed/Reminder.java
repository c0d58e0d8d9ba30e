package unnamed;

/**
 * 
 * Reminder elements propertie.
 * 
 */
public final  class Reminder{

	/**
	 * Time the reminder starts.
	 */
	public  int startTime;

	/**
	 *The time unit for next reminder .
	 */
	public  byte intervalUnit;

	/**
	 * The number of time units between occurrences.
	 */
	public short interval;

	/**
	 *Indicate the mode in witch the repeat is computed
	 */
	public byte repeatMode;

	/**
	 * The number of repetitions of the event reminder, or the end time when
	 * repeating until a date.
	 */
	public int maxRepeats;

	/**
	 * The time the reminder is (will be) triggered.
	 */
	public int time;

	/**
	 * The number of repetitions of event triggered.
	 */
	public short repeatsDone;

	/**
	 * Auto incremental added when recorded in the database.
	 */
	public short id;

	/**
	 * The status of the reminder. May be idle(2) or active(0) or done(1).
	 */
	public byte status;
	/**
	 * The pending time to be completed
	 */
	public int pendingTime;

	/**
	 * When idle is ignored by the alarm
	 */
	public static byte STATUS_IDLE = 2;
	/**
	 * When active the alarm it will trigger
	 */
	public static byte STATUS_ACTIVE = 0;
	/**
	 * When done the reminder is finished and it is not reactivated unless set
	 * to active
	 */
	public static byte STATUS_DONE = 1;

	/**
	 * Zero fields give an active (STATUS_ACTIVE is 0), unsnoozed reminder in repeat mode 0 with
	 * interval unit 0.
	 */
	public Reminder() {

	    startTime = 0;		intervalUnit = 0;
		interval = 0;        repeatMode = 0;
		// In repeat mode 1, maxRepeats counts repetitions. In other non-zero modes it holds an
		// encoded end time.
		maxRepeats = 0;         time = 0;
		repeatsDone = 0;         id = 0;
		status = 0;        pendingTime = 0;

		
	}

	/**
	 * Field-by-field copy. AlarmScheduler relies on it to keep an occurrence's values before the
	 * store's object is advanced.
	 */
	public Reminder(Reminder oldDescriptor)
	{

		startTime = oldDescriptor.startTime;
		time = oldDescriptor.time;
		intervalUnit = oldDescriptor.intervalUnit;
		repeatMode = oldDescriptor.repeatMode;
		id = oldDescriptor.id;
		interval = oldDescriptor.interval;
		maxRepeats = oldDescriptor.maxRepeats;
		repeatsDone = oldDescriptor.repeatsDone;
		id = oldDescriptor.id;
		status = oldDescriptor.status;
		pendingTime=oldDescriptor.pendingTime;
		
	}
}
