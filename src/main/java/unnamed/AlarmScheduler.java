package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * Basic alarm management and trigger.
 * 
 */
public abstract class AlarmScheduler {

	/**
	 * MIDlet being controlled.
	 */
	public MIDlet midlet;

	/**
	 * The next alarm time.
	 */
	public int nextAlarmTime;

	/**
	 * The time in minutes the alarm remains in snooze mode.
	 */
	public byte leadMinutes = 5;

	/**
	 * Flag indicating that the pending alarms have already been processed
	 * once.
	 */
	private boolean started;

	/**
	 * Timer. Only one timer can be assigned.
	 */
	private Timer timer;

	/**
	 * The push registration thread started last.
	 */
	private Thread registration;

	/**
	 * Constructor
	 * 
	 * @param midlet
	 *            MIDlet being controlled.
	 */
	public AlarmScheduler(MIDlet midlet) {
		// The scheduler keeps this MIDlet for its class name, which registerPushAlarm passes to
		// PushRegistry.registerAlarm.
		this.midlet = midlet;
		started = false;
		this.timer = new Timer();
		// -1 means no alarm is scheduled. Every scheduling path checks for it before touching the
		// timer or the push registry.
		nextAlarmTime = -1;
	}

	/**
	 * timePassed is false for reminders found by collectMissed during start(). From the timer it is
	 * true when the occurrence's time is earlier than the current encoded time.
	 */
	public abstract void onAlarm(short id, boolean timePassed);

	/**
	 * Triggers the behaviour of fired alarms.
	 */
	public final void start() {
		// The started flag limits this sweep to once per instance. Later firings come from the
		// timer task.
		if (!started) {
			Date now = new Date();

			// Both collectors write advanced or completed reminders back to the store. Each
			// returns copies taken before that, so onAlarm gets the ids of the occurrences that
			// actually fired.
			Reminder[] pendingReminders = collectDue(now);
			Reminder[] missedReminders = collectMissed(now);

			if (pendingReminders != null) {
				for (int i = 0; i < pendingReminders.length; i++)
					onAlarm(pendingReminders[i].id, true);
			}

			if (missedReminders != null) {
				for (int i = 0; i < missedReminders.length; i++)
					onAlarm(missedReminders[i].id, false);
			}

			// Rescheduling happens after both sweeps, so the earliest time already reflects the
			// advanced reminders.
			scheduleNext();
			started = true;
		}
	}

	/**
	 * Gets the list of alarms that should be triggered at the specified time,
	 * which may be different to the actual time.
	 * 
	 * @param now
	 *            The effective alarm time.
	 * @return The list of alarms to trigger.
	 */
	private Reminder[] collectDue(Date now) {
		Reminder[] pendingReminders = PeriodicityStore.getInstance()
				.findActiveBefore(Utils.encodeDate(now));
		// Stays null when the store returns null, and start() checks for that.
		Reminder[] pendingReminderCopies = null;

		if (pendingReminders != null) {
			pendingReminderCopies = new Reminder[pendingReminders.length];

			// The copies must be taken before the loop below, because completeOccurrence and
			// postponeOccurrence change the store's objects in place.
			for (short i = 0; i < pendingReminders.length; i++)
				pendingReminderCopies[i] = new Reminder(pendingReminders[i]);

			if (pendingReminders != null) {

				for (int i = 0; i < pendingReminders.length; i++) {
					// A non-zero pendingTime means the occurrence was snoozed. snooze() saves the
					// real time there.
					if (pendingReminders[i].pendingTime != 0)
						completeOccurrence(pendingReminders[i]);
					else
						postponeOccurrence(pendingReminders[i]);
				}
			}

		}

		return pendingReminderCopies;
	}

	/**
	 * Gets the list of alarms that should be triggered at the specified time
	 * ignoring if the actual time has passed.
	 * 
	 * @param now
	 *            The effective alarm time.
	 * @return The list of alarms to trigger.
	 */
	private Reminder[] collectMissed(Date now) {
		Reminder[] pendingReminders = PeriodicityStore.getInstance()
				.findByTime(Utils.encodeDate(now));
		Reminder[] pendingReminderCopies = null;

		if (pendingReminders != null) {

			pendingReminderCopies = new Reminder[pendingReminders.length];

			for (short i = 0; i < pendingReminders.length; i++)
				pendingReminderCopies[i] = new Reminder(pendingReminders[i]);

			for (int i = 0; i < pendingReminders.length; i++) {
				if (pendingReminders[i].pendingTime != 0)
					completeOccurrence(pendingReminders[i]);
				else
					postponeOccurrence(pendingReminders[i]);
			}

		}

		return pendingReminderCopies;
	}

	/**
	 * Schedules the next occurrence for the alarm.
	 */
	private void scheduleNext() {
		// A result of -1 leaves the timer and the push registration as they are.
		nextAlarmTime = PeriodicityStore.getInstance().getEarliestTime();

		if (nextAlarmTime != -1) {
			scheduleTimer();
			registerPushAlarm();
		}
	}

	/**
	 * Registers an alarm for the next occurrence with the PushRegistry. This
	 * allows the alarm to be considered even if the application is restarted
	 * again.
	 */
	private void registerPushAlarm() {

		// The thread registers nextAlarmTime as read here, since removeReminder and cancelAll reset
		// the field right after, and waits for the thread started before it so that registrations
		// keep their order. Every failure, OutOfMemoryError included, is only printed.
		final int alarmTime = nextAlarmTime;
		Thread process = new Thread() {
			private Thread previous = registration;

			public final void run() {
				try {
					if (previous != null)
						previous.join();
					previous = null;
					if (alarmTime == -1)
						return;
					// A value of 0 is passed to registerAlarm as time 0. removeReminder and
					// cancelAll set it this way.
					if (alarmTime != 0)
						PushRegistry.registerAlarm(midlet.getClass().getName(),
								Utils.decodeDate(alarmTime).getTime());
					else
						PushRegistry.registerAlarm(midlet.getClass().getName(),
								0);

				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
				    e.printStackTrace();
				}
			}
		};
		registration = process;
		process.start();
	}

	/**
	 * Schedules the Timer to trigger the next alarm
	 */
	private void scheduleTimer() {
		if (nextAlarmTime != -1) {
			TimerTask task = new TimerTask() {
				public final void run() {
					Reminder[] pendingReminders = null;
					// The task looks up reminders by the nextAlarmTime current when it runs. The
					// store is updated before onAlarm is called.
					pendingReminders = collectDueFor(AlarmScheduler.this,
							Utils.decodeDate(nextAlarmTime));

					if (pendingReminders != null) {
						for (int i = 0; i < pendingReminders.length; i++) {

							onAlarm(pendingReminders[i].id,
									(pendingReminders[i].time < Utils
											.encodeDate(new Date())));

						}
					}

					// The store was just updated, so rescheduling picks the next earliest time.
					refresh(AlarmScheduler.this);
				}
			};

			Date alarmTime = Utils.decodeDate(nextAlarmTime);
			// A cancelled java.util.Timer rejects new tasks, so a fresh Timer is built. Cancelling
			// first drops any task still pending.
			timer.cancel();
			timer = new Timer();
			timer.schedule(task, alarmTime);
		}
	}

	/**
	 * Adds a new schedulable reminder to the RMS store.
	 * 
	 * @param reminder
	 *            A reminder instance.
	 */
	public final void addReminder(Reminder reminder) {
		// A new reminder's first occurrence is its start time.
		reminder.time = reminder.startTime;

		// This only moves the scheduled time earlier, never later.
		if (nextAlarmTime == -1 || reminder.time < nextAlarmTime)
			nextAlarmTime = reminder.time;

		scheduleTimer();
		registerPushAlarm();
		PeriodicityStore.getInstance().add(reminder);
	}

	/**
	 * Removes a single reminder from the RMS store.
	 * 
	 * @param id
	 *            The ID of the Reminder item.
	 */
	public final void removeReminder(short id) {
		Reminder reminder = PeriodicityStore.getInstance().removeAt(id);
		// The timer is rebuilt only when the removed reminder held the scheduled time.
		if (nextAlarmTime == reminder.time) {
			timer.cancel();
			nextAlarmTime = 0;
			registerPushAlarm();
			nextAlarmTime = -1;
			scheduleNext();
		}
	}

	/**
	 * Removes all alarms from the RMS store.
	 */
	public final void cancelAll() {
		PeriodicityStore.getInstance().clearAll();
		timer.cancel();
		nextAlarmTime = 0;
		registerPushAlarm();
		nextAlarmTime = -1;
	}

	/**
	 * Completes a snoozed occurrence, restoring its pending time.
	 * 
	 * @param reminder
	 *            The affected Reminder component.
	 */
	private void completeOccurrence(Reminder reminder) {
		// Restores the occurrence time that snooze() saved.
		reminder.time = reminder.pendingTime;
		reminder.pendingTime = 0;
		// Reminders with maxRepeats 0 or 1, or whose restored time has already passed, end here.
		if (reminder.maxRepeats == 0
				|| reminder.maxRepeats == 1
				|| reminder.time < Utils.encodeDate(new Date())) {
			reminder.status = Reminder.STATUS_DONE;
		}
		PeriodicityStore.getInstance().update(reminder);

		// Only a future time can pull the schedule earlier.
		if (reminder.time < nextAlarmTime
				&& reminder.time >= Utils.encodeDate(new Date()))
			nextAlarmTime = reminder.time;
	}

	/**
	 * Postpones the reminder to the next occurrence
	 * 
	 * @param reminder
	 *            The affected Reminder component.
	 */
	private void postponeOccurrence(Reminder reminder) {
		// repeat mode 0: forever
		if (reminder.repeatMode == 0)

		{
			reminder = advanceTime(reminder);
			reminder.repeatsDone++;
		}

		// repeat mode 1: a number of repetitions
		else if (reminder.repeatMode == 1) {

			// The count is raised before the comparison. With maxRepeats 3, the reminder advances
			// while the count is 1 and 2, and is done at 3.
			reminder.repeatsDone++;

			if (reminder.maxRepeats > reminder.repeatsDone)
				reminder = advanceTime(reminder);
			else {
				reminder.status = Reminder.STATUS_DONE;
			}
		}
		// any other mode: until a date
		else {

			// The copy keeps the pre-advance time, so a reminder past its end date stays at its
			// last valid occurrence.
			Reminder holder = new Reminder(reminder);
			reminder = advanceTime(reminder);

			// Both sides are divided by 10000, so only the quotients are compared. For example,
			// 123459999 and 123450000 count as equal.
			if (reminder.time / 10000 > reminder.maxRepeats / 10000) {
				reminder = holder;
				reminder.status = Reminder.STATUS_DONE;
			}

		}

		PeriodicityStore.getInstance().update(reminder);

	}

	/**
	 * Reset the repeat count and reactivate the reminder
	 * 
	 * @param reminder
	 *            The Reminder instance to reset
	 */
	public final void activate(Reminder reminder) {
		reminder.status = Reminder.STATUS_ACTIVE;
		reminder.repeatsDone = 0;
		reminder.pendingTime = 0;
		PeriodicityStore.getInstance().update(reminder);

		if (reminder.time < this.nextAlarmTime || this.nextAlarmTime == -1) {
			this.nextAlarmTime = reminder.time;
			scheduleTimer();
			registerPushAlarm();
		}
	}

	/**
	 * Advance the trigger time according to the interval increment into the
	 * future.
	 * 
	 * @param reminder
	 *            The affected Reminder instance.
	 * @return The updated reminder.
	 */
	private static Reminder advanceTime(Reminder reminder) {
		long nextTime;
		Date initialDate = Utils.decodeDate(reminder.time);
		Date futureDate;

		nextTime = initialDate.getTime();
		futureDate = new Date();

		switch (reminder.intervalUnit) {

		// minutes
		case 0:
			// The products are long arithmetic, so no step of 999 units wraps.
			futureDate.setTime(nextTime + reminder.interval * 60 * 1000);
			break;
		// hours
		case 1:
			futureDate.setTime(nextTime + (long) reminder.interval * 60 * 60 * 1000);
			break;
		// days
		case 2:
			futureDate
					.setTime(nextTime + (long) reminder.interval * 24 * 60 * 60 * 1000);
			break;
		// weeks
		case 3:
			futureDate.setTime(nextTime + (long) reminder.interval * 7 * 24 * 60 * 60
					* 1000);
			break;
		// months
		case 4:

			Date startDate = Utils.decodeDate(reminder.startTime);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);

			Calendar activeDate = Calendar.getInstance();
			activeDate.setTime(initialDate);

			Calendar nextdate = Calendar.getInstance();

			// Only DATE, MONTH and YEAR are set below, so the time of day comes from startTime.
			nextdate.setTime(startDate);
			int actualMonth, nextMonth;

			short incrementMon = reminder.interval;
			int startDay = startCal.get(Calendar.DATE);

			int activeYear = activeDate.get(Calendar.YEAR);
			int activeMonth = activeDate.get(Calendar.MONTH);
			int activeDay = activeDate.get(Calendar.DATE);

			actualMonth = activeMonth;
			nextMonth = 0;
			int nextDay = activeDay;
			int nextYear = activeYear;

			nextMonth = actualMonth + incrementMon;

			if (nextMonth > 11) {
				nextMonth -= 12;
				nextYear += 1;
			}

			// A day clamped earlier, or one past the 28th, is taken from the start day and fitted to
			// the target month; when the two days are equal, either serves.
			if (startDay != activeDay || activeDay > 28) {

				// Calendar months are zero-based, so 1 is February. Leap years are taken as every
				// year divisible by 4.
				if (nextMonth == 1) {
					if (nextYear % 4 == 0)
						nextDay = 29;
					else
						nextDay = 28;
				}

				else if (nextMonth == 3 || nextMonth == 5
						|| nextMonth == 8 || nextMonth == 10) {

					if (startDay == 31)
						nextDay = 30;
					else
						nextDay = startDay;

				} else
					nextDay = startDay;
			}

			nextdate.set(Calendar.DATE, nextDay);
			nextdate.set(Calendar.MONTH, nextMonth);

			nextdate.set(Calendar.YEAR, nextYear);

			futureDate.setTime(nextdate.getTime().getTime());
			break;
		// years
		case 5:
			long year = reminder.interval;

			// The reminder's own date moves on by whole years, so the leap days between count.
			Calendar yearDate = Calendar.getInstance();
			yearDate.setTime(initialDate);
			yearDate.set(Calendar.YEAR, yearDate.get(Calendar.YEAR) + (int) year);
			futureDate.setTime(yearDate.getTime().getTime());

			break;
		}
		reminder.time = Utils.encodeDate(futureDate);

		return reminder;
	}

	/**
	 * Snooze the alarm, setting the trigger to the lead time.
	 * 
	 * @param id
	 *            The ID of the Reminder item.
	 * @return True if the alarm can be snoozed, false otherwise.
	 */
	public final boolean snooze(short id) {
		Reminder reminder = PeriodicityStore.getInstance().getAt(id);
		Date d = new Date();
		long millis = d.getTime();
		// With leadMinutes 5, the new time is now + 300,000 ms.
		millis += leadMinutes * 60 * 1000;

		d.setTime(millis);
		int newTime = Utils.encodeDate(d);

		// A snooze that would reach or pass the next occurrence is refused. In mode 1 this does
		// not apply once the last repetition is done. Other modes are not checked.
		if (reminder.repeatMode == 0) {
			if (newTime >= reminder.time)
				return false;
		} else if (reminder.repeatMode == 1) {
			if (reminder.maxRepeats != reminder.repeatsDone
					&& newTime >= reminder.time)
				return false;
		}

		// completeOccurrence restores this saved time when the snoozed alarm fires.
		reminder.pendingTime = reminder.time;
		reminder.time = newTime;
		reminder.status = Reminder.STATUS_ACTIVE;
		if (reminder.repeatsDone != 0)
			reminder.repeatsDone--;
		PeriodicityStore.getInstance().update(reminder);
		nextAlarmTime = PeriodicityStore.getInstance().getEarliestTime();

		if (reminder.time <= nextAlarmTime || nextAlarmTime == -1) {
			scheduleTimer();
			registerPushAlarm();
		}

		return true;
	}

	/**
	 * Dismisses the alarm, marking the reminder as done and rescheduling if it
	 * was the next one.
	 * 
	 * @param id
	 *            The ID of the Reminder item.
	 */
	public final void dismiss(short id) {

		Reminder reminder = PeriodicityStore.getInstance().getAt(id);
		reminder.status = Reminder.STATUS_DONE;
		reminder.repeatsDone--;
		PeriodicityStore.getInstance().update(reminder);
		// Rescheduling happens only if the dismissed reminder held the scheduled time.
		if (reminder.time == this.nextAlarmTime)
			scheduleNext();
	}

	/**
	 * Gets the collection of reminders.
	 * 
	 * @return The collection of reminders.
	 */
	public static Reminder[] getReminders() {
		return PeriodicityStore.getInstance().getAll();
	}

	/**
	 * Obtains all missed reminders as of the specified time.
	 * 
	 * @param date
	 *            The current date/time.
	 */
	public static Reminder[] collectDueFor(AlarmScheduler scheduler, Date date) {
		// Static entry point that lets the timer task run collectMissed.
		return scheduler.collectMissed(date);
	}

	/**
	 * Schedules the next occurrence.
	 */
	public static void refresh(AlarmScheduler scheduler) {
		scheduler.scheduleNext();
	}
}
