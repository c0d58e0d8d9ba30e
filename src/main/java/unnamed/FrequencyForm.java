/*
 * Builds a form for the start date, time and repetition of a reminder schedule, either new (index
 * -1) or loaded from PeriodicityStore by its index. The numeric text fields take bare digits, and
 * itemStateChanged copies them as "dd/mm/yy" and "hh:mm" into string items; validation and saving
 * parse those items, not the fields. Repetition items are appended and deleted at fixed positions
 * as the checkbox and end option change, so those positions depend on the order buildForm appends
 * in. Saving validates, asks for confirmation through an Alert when editing, stores the reminder
 * row through callback and then hands a new Reminder to ReminderAlarm.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FrequencyForm extends Form implements Screen, CommandListener, ItemStateListener {

	private StringItem timeItem;
	private StringItem dateItem;
	private StringItem endDateItem;
	private TextField timeField;
	private TextField dateField;
	private TextField endDateField;
	private ChoiceGroup repeatGroup;
	private ChoiceGroup frequencyGroup;
	private TextField repeatEveryField;
	private ChoiceGroup repeatOptionGroup;
	private TextField repeatCountField;
	private Command backCommand;
	private Command cancelCommand;
	private Command saveCommand;
	/**
	 * Set by the caller before saving; saveReminder calls its save() without a null check, and
	 * hide clears it.
	 */
	public ReminderForm callback;
	/**
	 * -1 means a new schedule; otherwise it is the record index in PeriodicityStore, and it is
	 * also written as the saved Reminder's id.
	 */
	private short scheduleIndex;
	private StringItem startDateItem;
	/**
	 * Stays null for a new schedule; buildForm reads it only when scheduleIndex is not -1.
	 */
	private Reminder schedule = null;

	public FrequencyForm() {
		super(Messages.getText("tituloFrecuencia"));
		this.scheduleIndex = -1;
	}

	public FrequencyForm(short s) {
		super(Messages.getText("tituloFrecuencia"));
		this.scheduleIndex = s;
		schedule = new Reminder(PeriodicityStore.getInstance().getAt(
				this.scheduleIndex));
	}

	/**
	 * Creates the items for the current mode and appends them in a fixed order that
	 * removeRepeatFields and itemStateChanged rely on. When editing: start date label 0, date
	 * label 1, date field 2, time label 3, time field 4, repeat checkbox 5, interval 6, unit 7,
	 * end option 8 and end items from 9. A new schedule has no start date label, so every item
	 * sits one lower.
	 */
	private void buildForm() {
		if (scheduleIndex != -1) {
			dateItem = new StringItem(Messages.getText("proximaFecha"), "");
			timeItem = new StringItem(Messages.getText("proximaHora"), "");

			// The read-only first date comes from startTime, while the editable fields below show
			// the next occurrence in schedule.time.
			int startTime = schedule.startTime;
			Calendar cal = Calendar.getInstance();
			Date date = Utils.decodeDate(startTime);
			cal.setTime(date);

			// Shown as dd/mm/yyyy with a four digit year, e.g. 05/03/2025.
			startDateItem = new StringItem(
					Messages.getText("fechaInicial"), // Fecha inicial
					new StringBuffer()
							.append(
									(cal.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + String
											.valueOf(cal
													.get(Calendar.DAY_OF_MONTH)))
											: (String.valueOf(cal
													.get(Calendar.DAY_OF_MONTH))))
							.append("/")
							.append(
									cal.get(Calendar.MONTH) + 1 < 10 ? ("0" + String
											.valueOf(cal.get(Calendar.MONTH) + 1))
											: (String.valueOf(cal
													.get(Calendar.MONTH) + 1)))
							.append("/")
							.append(
									(cal.get(Calendar.YEAR) < 10) ? ("0" + String
											.valueOf(cal.get(Calendar.YEAR)))
											: (String.valueOf(cal
													.get(Calendar.YEAR)))).toString());
			
			dateField = // Celda de fecha
			new TextField("ddmmaa", "", 6, TextField.NUMERIC);
			timeField = // Celda de hora
			new TextField("hhmm", "", 4, TextField.NUMERIC);
			cal.setTime(Utils.decodeDate(schedule.time));

			// Field text has no separators and a two digit year, e.g. 5 March 2025 becomes
			// "050325", so it fits the six digit field.
			String dateText = new StringBuffer()
					.append(
							cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + String
									.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
									: (String.valueOf(cal
											.get(Calendar.DAY_OF_MONTH))))
					.append(
							cal.get(Calendar.MONTH) + 1 < 10 ? ("0" + String
									.valueOf(cal.get(Calendar.MONTH) + 1))
									: (String.valueOf(cal.get(Calendar.MONTH) + 1)))
					.append(
							((cal.get(Calendar.YEAR) < 10) ? ("0" + String
									.valueOf(cal.get(Calendar.YEAR)))
									: (String.valueOf(cal.get(Calendar.YEAR))))
									.substring(2)).toString();
			// Hour and minute with leading zeros, e.g. 9:05 becomes "0905".
			String timeText = new StringBuffer().append(
					(cal.get(Calendar.HOUR_OF_DAY) < 10) ? ("0" + String
							.valueOf(cal.get(Calendar.HOUR_OF_DAY))) : (String
							.valueOf(cal.get(Calendar.HOUR_OF_DAY)))).append(
					(cal.get(Calendar.MINUTE) < 10) ? ("0" + String
							.valueOf(cal.get(Calendar.MINUTE))) : (String
							.valueOf(cal.get(Calendar.MINUTE)))).toString();
			dateField.setString(dateText);
			timeField.setString(timeText);
			// These direct calls fill the date and time labels that validateInput and saveSchedule
			// parse.
			itemStateChanged(dateField);
			itemStateChanged(timeField);
			repeatGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
			repeatGroup.append(Messages.getText("Repetitivo"), null);

			// repeatMode 1 with maxRepeats 1 is how saveSchedule stores a one-off reminder, so
			// such a schedule opens with the checkbox cleared.
			if ((schedule.repeatMode == 1) && (schedule.maxRepeats == 1)) {
				repeatGroup.setSelectedIndex(0, false);
			} else {
				repeatGroup.setSelectedIndex(0, true);
				repeatEveryField = new TextField(Messages
						.getText("repetirCada"), "", 3, TextField.NUMERIC);
				frequencyGroup = new ChoiceGroup(
						Messages.getText("tipoFrecuencia"),
						ChoiceGroup.POPUP);
				frequencyGroup.append(Messages.getText("minutos"), null);
				frequencyGroup.append(Messages.getText("horas"), null);
				frequencyGroup.append(Messages.getText("dias"), null);
				frequencyGroup.append(Messages.getText("semanas"), null);
				frequencyGroup.append(Messages.getText("meses"), null);
				frequencyGroup.append(Messages.getText("anos"), null);
				repeatOptionGroup = new ChoiceGroup(Messages
						.getText("opcionRepeticion"), ChoiceGroup.EXCLUSIVE);
				repeatOptionGroup.append(Messages.getText("noFinalizar"),
						null);
				repeatOptionGroup.append(Messages
						.getText("numeroRepeticiones"), null);
				repeatOptionGroup.append(Messages
						.getText("finalizacionFecha"), null);
				repeatEveryField.setString(String
						.valueOf(schedule.interval));
				// Unit indexes follow the order appended above: 0 minutes, 1 hours, 2 days, 3
				// weeks, 4 months, 5 years; saveSchedule stores the selected index back as
				// intervalUnit.
				frequencyGroup.setSelectedIndex(schedule.intervalUnit,
						true);
				repeatOptionGroup.setSelectedIndex(schedule.repeatMode,
						true);
				// Mode 1 shows the repetitions still left, e.g. maxRepeats 10 with 3 done shows 7;
				// on saving, the typed count becomes the new maxRepeats.
				if (schedule.repeatMode == 1) {
					String remainingRepeats = String.valueOf(schedule.maxRepeats
							- schedule.repeatsDone);
					repeatCountField = new TextField(Messages
							.getText("numeroRepeticiones"),
							remainingRepeats, 4,
							TextField.NUMERIC);
				} else if (schedule.repeatMode == 2) {
					// In mode 2 maxRepeats holds an encoded end date rather than a count.
					endDateItem = new StringItem(Messages
							.getText("finalizacionFecha"), "");
					endDateField = new TextField("ddmmaa", "", 6, TextField.NUMERIC);
					cal.setTime(Utils.decodeDate(schedule.maxRepeats));
					final String endDateText = new StringBuffer()
							.append((cal.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + String
									.valueOf(cal
											.get(Calendar.DAY_OF_MONTH)))
									: (String.valueOf(cal
											.get(Calendar.DAY_OF_MONTH))))
							.append(
									cal.get(Calendar.MONTH) + 1 < 10 ? ("0" + String
											.valueOf(cal.get(Calendar.MONTH) + 1))
											: (String.valueOf(cal
													.get(Calendar.MONTH) + 1)))
							.append(
									((cal.get(Calendar.YEAR) < 10) ? ("0" + String
											.valueOf(cal
													.get(Calendar.YEAR)))
											: (String
													.valueOf(cal
															.get(Calendar.YEAR))))
											.substring(2)).toString();
					endDateField.setString(endDateText);
					itemStateChanged(endDateField);
				}
			}

		} else {

			dateItem = new StringItem(Messages.getText("fechaInicial"), "");
			timeItem = new StringItem(Messages.getText("horaInicial"), "");
			dateField = // Celda de fecha
			new TextField("ddmmaa", "", 6, TextField.NUMERIC);
			timeField = // Celda de hora
			new TextField("hhmm", "", 4, TextField.NUMERIC);
			repeatGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
			repeatGroup.append(Messages.getText("Repetitivo"), null);
		}

		// Optional items are appended only when they were created, which keeps the positions
		// listed for this method.
		if (startDateItem != null) {
			append(startDateItem);
		}
		append(dateItem);
		append(dateField);
		append(timeItem);
		append(timeField);
		append(repeatGroup);
		if (repeatEveryField != null) {
			append(repeatEveryField);
		}
		if (frequencyGroup != null) {
			append(frequencyGroup);
		}
		if (repeatOptionGroup != null) {
			append(repeatOptionGroup);
		}
		if (repeatCountField != null) {
			append(repeatCountField);
		}
		if (endDateItem != null) {
			append(endDateItem);
		}
		if (endDateField != null) {
			append(endDateField);
		}
		super.setItemStateListener(this);
	}

	/**
	 * Only save is created here; back, exit and home are shared Navigator commands, and everything
	 * other than save and the confirmation goes to AppNavigator.handleCommand.
	 */
	private void addCommands() {
		saveCommand = new Command(
				Messages.getText("guardar"), Command.ITEM, 2);
		backCommand = Navigator.backCommand;
		cancelCommand = Navigator.exitCommand;
		this.addCommand(backCommand);
		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);
		this.addCommand(Navigator.homeCommand);
		this.setCommandListener(this);
	}

	/**
	 * Must run before the form is shown; the constructors only set the mode and load the record.
	 */
	public void start2() {
		buildForm();
		addCommands();

	}

	/**
	 * Drops references to items and commands without removing them from the form; callback must be
	 * set again before another save.
	 */
	public void hide() {
		backCommand = null;
		cancelCommand = null;
		saveCommand = null;
		endDateField = null;
		endDateItem = null;
		dateField = null;
		repeatEveryField = null;
		repeatOptionGroup = null;
		repeatCountField = null;
		frequencyGroup = null;
		callback = null;
	}

	/**
	 * Removes what the previous end option added, either the count field or the end date label and
	 * field, at position 8 for a new schedule or 9 when editing. The field after the label is
	 * deleted first so the label's index has not shifted when it is deleted.
	 */
	private void removeRepeatFields() {
		final int offset = (scheduleIndex == -1) ? 8 : 9;
		if (repeatCountField != null) {
			this.delete(offset);
			repeatCountField = null;
		}
		if (endDateField != null) {
			this.delete(offset + 1);
			this.delete(offset);
			endDateField = null;
			endDateItem = null;
		}
	}

	/**
	 * Parses the date and time labels into one Calendar and accepts only a moment later than now.
	 * When repeating, the interval must not be empty, a shown count must not be empty, and a shown
	 * end date must parse and, taken at 22:59, must not fall before the start. Each failure shows
	 * an error alert and returns false.
	 */
	private boolean validateInput() {
		Calendar cal = Calendar.getInstance();
		Calendar calDate = parseDate(dateItem.getText(), cal);
		if (calDate != null) {
			Calendar calTime = parseTime(timeItem.getText(),
					calDate);
			String errorMsg;
			if (calTime == null) {
				errorMsg = Messages.getText("errorMensaje1");
			} else {
				int now = Utils.encodeDate(new Date());
				calTime.getTime();
				if (now >= Utils.encodeDate(calTime.getTime())) {
					errorMsg = Messages.getText("errorMensaje1");
				} else {
					if (repeatGroup.isSelected(0)) { // repeat_checkbox
						if (repeatEveryField.getString().length() == 0) {
							errorMsg = Messages.getText("errorMensaje2");
						} else if ((repeatCountField != null)
								&& (repeatCountField.getString().length() == 0)) {
							errorMsg = Messages.getText("errorMensaje3");
						} else if (endDateField != null) {
							Calendar endCal = Calendar.getInstance();
							Calendar endDate = parseDate(endDateItem.getText(), endCal);
							if (endDate == null) {
								errorMsg = Messages.getText("errorMensaje4");
							} else {
								Calendar endTime = parseTime("22:59",
										endDate);
								if (endTime.getTime().getTime() < calTime
										.getTime().getTime()) {
									errorMsg = Messages
											.getText("errorMensaje4");
								} else {
									errorMsg = null;
								}

							}
						} else {
							errorMsg = null;
						}
					} else {
						errorMsg = null;
					}
				}
			}
			if (errorMsg != null) {
				AppNavigator.getInstance().showInfo(
						Messages.getText("tituloError"), errorMsg, null);
				return false;
			}
			return true;
		} else {
			AppNavigator.getInstance().showInfo(Messages.getText("tituloError"),
					Messages.getText("errorMensaje1"), null);

			return false;
		}
	}

	/**
	 * Builds a new Reminder from the form instead of changing the loaded one, so fields not set
	 * here keep the Reminder defaults.
	 */
	private void saveSchedule() {
		Reminder schedule = new Reminder();
		Calendar cal = Calendar.getInstance();
		// date and time are the same Calendar object: parseDate sets the day on cal and parseTime
		// sets the hour on it. This runs only after validateInput has accepted both labels.
		Calendar date = parseDate(dateItem.getText(), cal);
		Calendar time = parseTime(timeItem.getText(), date);
		// When adding, only startTime is set here; when editing, the next occurrence is also reset
		// to the entered moment.
		schedule.startTime = (Utils.encodeDate(time.getTime()));
		if (scheduleIndex != -1) {
			schedule.time = (Utils.encodeDate(time.getTime()));
		}
		if (repeatGroup.isSelected(0)) {
			schedule.intervalUnit = (byte) frequencyGroup.getSelectedIndex();
			// The field allows three digits, so the value fits a short.
			schedule.interval = (short) Integer.parseInt(repeatEveryField
					.getString());
			int option = repeatOptionGroup.getSelectedIndex();
			schedule.repeatMode = (byte) option;
			if (option == 0) {
				// -1 marks a schedule without end.
				schedule.maxRepeats = -1;
			} else if (option == 1) {
				schedule.maxRepeats = Integer.parseInt(repeatCountField
						.getString());
			} else {
				// The end date is set onto the start Calendar, so it keeps the start's hour and
				// minute, e.g. start 25/12/25 09:30 and end 31/12/25 give 31/12/25 09:30.
				date = parseDate(endDateItem.getText(), time);
				schedule.maxRepeats = Utils.encodeDate(date.getTime());
			}
		} else {
			// The same encoding of a single occurrence that buildForm checks for.
			schedule.repeatMode = 1;
			schedule.maxRepeats = 1;
		}

		AlarmScheduler alarms = ReminderAlarm.getInstance();

		// New schedules are added; edited ones keep their index as id and go to activate.
		if (scheduleIndex == -1) {
			alarms.addReminder(schedule);
		} else {
			schedule.id = scheduleIndex; // Schedule number in periodicityStore
			alarms.activate(schedule);
		}
	}

	/**
	 * Stores the reminder row through callback, then its schedule. A row that cannot be stored is
	 * reported and the form stays.
	 */
	private void saveReminder() {
		if (!callback.save()) {
			AppNavigator.getInstance().showInfo(Messages.getText("tituloError"), Messages.getText("noGuardado"), null);
			return;
		}
		this.saveSchedule();
		AppNavigator.getInstance().refreshList();
		AppNavigator.getInstance().showInfo(
				Messages.getText("paso"), // Paso
				Messages.getText("datosSalvados"), null);
	}

	public void commandAction(Command c, Displayable d) {
		// An Alert here is the confirmation shown for edits; its OK saves, and any other command
		// returns to the form through refresh.
		if (d instanceof Alert) {
			if (c.getCommandType() == Command.OK) {
				this.saveReminder();
			} else {
				AppNavigator.getInstance().refresh();
			}
		} else if (c == saveCommand) {
			if (validateInput()) {
				// Editing asks first; the save then happens in the Alert branch above.
				if (scheduleIndex != -1) {
					AppNavigator.getInstance().confirm(
							Messages.getText("aceptar"), // Aceptar
							Messages.getText("cancelar"), // Cancelar
							Messages.getText("aviso"), // Aviso
							Messages.getText("aviso1Frecuencia"));
				} else {
					this.saveReminder();
				}
			}
		} else {
			AppNavigator.getInstance().handleCommand(c);
		}
	}



	/**
	 * Handles the user's changes and the direct calls from buildForm. Ticking repeat appends the
	 * interval, unit and end option items at the end of the form; clearing it deletes them again
	 * starting at the position after the checkbox.
	 */
	public void itemStateChanged(Item item) {
		if (item == repeatGroup) {
			if (repeatGroup.isSelected(0)) {
				repeatEveryField = new TextField(Messages
						.getText("repetirCada"), "", 3, TextField.NUMERIC);
				frequencyGroup = new ChoiceGroup(
						Messages.getText("tipoFrecuencia"),
						ChoiceGroup.POPUP);
				frequencyGroup.append(Messages.getText("minutos"), null);
				frequencyGroup.append(Messages.getText("horas"), null);
				frequencyGroup.append(Messages.getText("dias"), null);
				frequencyGroup.append(Messages.getText("semanas"), null);
				frequencyGroup.append(Messages.getText("meses"), null);
				frequencyGroup.append(Messages.getText("anos"), null);
				repeatOptionGroup = new ChoiceGroup(Messages
						.getText("opcionRepeticion"), ChoiceGroup.EXCLUSIVE);
				repeatOptionGroup.append(Messages.getText("noFinalizar"),
						null);
				repeatOptionGroup.append(Messages
						.getText("numeroRepeticiones"), null);
				repeatOptionGroup.append(Messages
						.getText("finalizacionFecha"), null);
				append(repeatEveryField);
				append(frequencyGroup);
				append(repeatOptionGroup);

			} else {
				// Each delete shifts later items down, so the same index removes the interval,
				// unit and option group in turn, then the count field or end date label, then the
				// end date field.
				final int offset = (scheduleIndex == -1) ? 5 : 6;
				this.delete(offset);
				this.delete(offset);
				this.delete(offset);
				repeatEveryField = null;
				frequencyGroup = null;
				// Index 0 (no end) adds no items, so nothing more is deleted.
				if (repeatOptionGroup.getSelectedIndex() > 0) {
					this.delete(offset);
					// The end date option has a label and a field to remove
					if (endDateField != null) {
						this.delete(offset);
					}
					endDateField = null;
					endDateItem = null;
					repeatCountField = null;
				}
				repeatOptionGroup = null;

			}
		}
		if (item == repeatOptionGroup) {

			// Each end option first removes what the previous one added and then appends its own
			// items at the end.
			switch (repeatOptionGroup.getSelectedIndex()) {
			case 0:
				removeRepeatFields();
				break;
			case 1:
				removeRepeatFields();
				repeatCountField = new // Ocurrencias
				TextField(Messages
						.getText("numeroRepeticiones"), null, 4,
						TextField.NUMERIC);
				append(repeatCountField);
				break;
			case 2:
				removeRepeatFields();
				endDateItem = new StringItem(Messages
						.getText("finalizacionFecha"), "");
				endDateField = new TextField("ddmmaa", "", 6, TextField.NUMERIC);
				append(endDateItem);
				append(endDateField);
				break;
			}
		}
		if (item == dateField) {
			String s = dateField.getString();
			// Labels are rewritten only at lengths 0, 2, 4 and 6, so after an odd digit they keep
			// the previous text; e.g. "2512" gives "25/12/", and only six digits give the full
			// "25/12/25" that parseDate accepts.
			if ((s.length() == 0) || (s.length() == 2)
					|| (s.length() == 4) || (s.length() == 6)) {
				dateItem.setText(formatDate(s));
			}

		}
		if (item == timeField) {
			String s = timeField.getString();
			// Four digits such as "0930" give "09:30", the five-character form parseTime needs.
			if ((s.length() == 0) || (s.length() == 2)
					|| (s.length() == 4)) {
				timeItem.setText(formatTime(s));
			}

		}
		if (item == endDateField) {
			String s = endDateField.getString();
			if ((s.length() == 0) || (s.length() == 2)
					|| (s.length() == 4) || (s.length() == 6)) {
				endDateItem.setText(formatDate(s));
			}
		}
	}

	/**
	 * Inserts a slash after each pair of digits; lengths other than 0, 2, 4 and 6 are returned as
	 * given.
	 */
	private static String formatDate(String s) {
		switch (s.length()) {
		case 0:
			s = "";
			break;

		case 2:
			s = new StringBuffer().append(s.substring(0, 2)).append("/")
					.toString();
			break;

		case 4:
			s = new StringBuffer().append(s.substring(0, 2)).append("/")
					.append(s.substring(2, 4)).append("/").toString();
			break;

		case 6:
			s = new StringBuffer().append(s.substring(0, 2)).append("/")
					.append(s.substring(2, 4)).append("/").append(
							s.substring(4, 6)).toString();
			break;
		}

		return s;
	}

	/**
	 * Inserts a colon after the hour digits; lengths other than 0, 2 and 4 are returned as given.
	 */
	private static String formatTime(String s) {
		switch (s.length()) {
		case 0:
			s = "";
			break;

		case 2:
			s = new StringBuffer().append(s.substring(0, 2)).append(":")
					.toString();
			break;

		case 4:
			s = new StringBuffer().append(s.substring(0, 2)).append(":")
					.append(s.substring(2, 4)).toString();
			break;
		}

		return s;
	}

	/**
	 * Accepts only a complete "dd/mm/yy" label as produced by formatDate. Years 20 to 41 map to
	 * 2020 to 2041; other years return null. Sets the date on c and returns c itself, leaving its
	 * time of day unchanged.
	 */
	private static Calendar parseDate(String s, Calendar c) {
		// Example: "25/12/25" gives day 25, month index 11 and year 2025.
		if (!s.equals("") && s.length() == 8) {

			String dayString = s.substring(0, 2);
			String monthString = s
					.substring(3, 5);
			String yearString = s.substring(6,
					s.length());
			
			int yearInt = Integer.parseInt(yearString) ;
			if (yearInt >= 20 && yearInt <= 41 ){
			int dayInt = Integer.parseInt(dayString);
			int monthInt = Integer.parseInt(monthString);
			c.set(Calendar.DATE, dayInt);
			c.set(Calendar.MONTH, monthInt - 1);
			c.set(Calendar.YEAR, yearInt + 2000);
			// If the calendar rejects the fields it throws when the time is computed, and that
			// becomes null.
			try {
				c.getTime();
				return c;
			} catch (Throwable e) {
				return null;
			}
			
			}else{
				
				return null;
				
			}
		}

		return null;
	}

	/**
	 * Accepts only a five-character "hh:mm" label. Sets hour and minute on c, zeroes seconds and
	 * milliseconds, and returns c itself, or null if the text has another length or computing the
	 * time throws.
	 */
	private static Calendar parseTime(String s, Calendar c) {
		if (!s.equals("") && s.length() == 5) {

			String hourString = s.substring(0,2);
			String minuteString = s.substring(3, s.length());
			int hour = Integer.parseInt(hourString);
			int minute = Integer.parseInt(minuteString);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			try {
				c.getTime();
			} catch (Throwable e) {
				return null;
			}

			return c;
		}

		return null;
	}

}
