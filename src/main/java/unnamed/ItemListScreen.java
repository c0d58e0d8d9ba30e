/*
 * Shows one of three IMPLICIT lists, chosen by listType: reminders (1), categories (2) or the
 * texts of one category (3). It acts as its own CommandListener. start2 fills the list from the
 * matching store and attaches that type's commands, and hide clears rows, commands and state so
 * the screen can be reused. For reminders, the first start2 hands loading to a thread that waits
 * until the screen is shown and starts the reminder alarm first. Deletions take two steps: a
 * delete command records pendingAction and asks AppNavigator for a confirmation, and the Alert's
 * reply is handled later in commandAction, which performs the recorded action and reloads the
 * rows.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ItemListScreen
extends List
implements CommandListener, Screen {

	/**
	 * 1 lists reminders, 2 categories, 3 the texts of categoryId; hide sets it to 0, which matches
	 * no case in loadItems or commandAction.
	 */
	private byte listType;
	/**
	 * Counts deferred loads, so only the first start2 of a reminder list runs on a background
	 * thread and later calls load at once; hide leaves it unchanged.
	 */
	private byte loadCount;
	/**
	 * Category whose texts a type-3 list shows, adds, edits and deletes; only the two-argument
	 * constructor sets it.
	 */
	private byte categoryId;
	/**
	 * Delete awaiting the Alert reply: 2 all reminders, 3 the selected item, 4 all items of this
	 * list, 0 none.
	 */
	private byte pendingAction;

	/**
	 * Reminders not marked done, in scheduler order, or null when there are none; they fill list
	 * rows 0 to length-1.
	 */
	private Reminder[] activeItems;
	/**
	 * Done reminders, or null when none; in the list they come after every active row.
	 */
	private Reminder[] expiredItems;

	// Comandos para listType=1
	private Command createCommand,
					deleteAllRemindersCommand,
					categoriesCommand,
					settingsCommand,
					helpCommand,
					aboutCommand;
	// Comandos para listType=2 y 3
	private Command addCommand,
					updateCommand,
					deleteCommand,
					deleteAllItemsCommand;

	/**
	 * Only types 1 to 3 get a title; any other value leaves it empty.
	 */
	public ItemListScreen(byte aListType) {
		super("", List.IMPLICIT);
		this.loadCount = 0;
		if (aListType==1) {
			this.setTitle(Messages.getText("listaRecordatorio"));
		} else if (aListType==2) {
			this.setTitle(Messages.getText("listaCategoria"));
		} else if (aListType==3) {
			this.setTitle(Messages.getText("listaTexto"));
		}
		this.listType = aListType;
		this.activeItems = null;
		this.expiredItems = null;
	}

	/**
	 * The title is the text-list one whatever aListType is, so this form fits a type-3 list of one
	 * category.
	 */
	public ItemListScreen(byte aListType, byte aCategoryId) {
		super(Messages.getText("listaTexto"), List.IMPLICIT);
		this.loadCount = 0;
		this.listType = aListType;
		this.categoryId = aCategoryId;
		this.activeItems = null;
		this.expiredItems = null;
	}

	/**
	 * Rows are inserted without clearing first, so the list must be empty, as it is after
	 * construction or hide.
	 */
	public void start2() {
		if (listType==1 && loadCount==0) {
			// The thread checks isShown once per second, so loading waits until the screen
			// appears, and the alarm starts before reminders are read.
			Thread t = new Thread() {
									private final ItemListScreen owner;
									{ owner = ItemListScreen.this; }
									public void run() {
												// Espera a que la pantalla este visible
												// para cargar la lista de elementos
												while(!owner.isShown()) {
													try {
														Thread.sleep(1000);
													}catch (InterruptedException e2){
														e2.printStackTrace();
													}
												}
									  			// Revisa el reloj de alarma
									  			ReminderAlarm.getInstance().start();
									  			owner.loadItems();
									  			owner.addCommands();
									}
						  };
			t.start();
			// Raised right after the thread starts, so a second start2 loads synchronously even
			// while the thread is still waiting.
			loadCount++;
		} else {
			loadItems();
			addCommands();
		}
	}

	/**
	 * Rows, the type, the category, the pending delete and the reminder arrays are all reset; the
	 * list must be started again through start2 to show anything.
	 */
	public void hide() {
		addCommand = null;
		createCommand = null;
		updateCommand = null;
		deleteCommand = null;
		deleteAllItemsCommand = null;
		deleteAllRemindersCommand = null;
		categoriesCommand = null;
		settingsCommand = null;
		helpCommand = null;
		aboutCommand = null;
		this.deleteAll();
		this.categoryId = 0;
		this.pendingAction = 0;
		this.activeItems = null;
		this.expiredItems = null;
		this.listType = 0;
	}

	/**
	 * Type 1 adds the shared exit and register commands; types 2 and 3 add exit, back and home,
	 * which reach AppNavigator.handleCommand through the final else branches of commandAction.
	 */
	private void addCommands() {
		switch(listType) {
			case 1:
				createCommand = new Command(Messages.getText("crearRecordatorio"), Command.SCREEN, 1);
				deleteAllRemindersCommand = new Command(Messages.getText("eliminarTodoRecordatorios"), Command.SCREEN, 2);
				categoriesCommand = new Command(Messages.getText("listarCategorias"), Command.SCREEN, 3);
				settingsCommand = new Command(Messages.getText("configuracion"), Command.SCREEN, 4);
				helpCommand = new Command(Messages.getText("ayuda"), Command.SCREEN, 5);
				aboutCommand = new Command(Messages.getText("acercaDe"), Command.SCREEN, 7);
				this.addCommand(createCommand);
				this.addCommand(deleteAllRemindersCommand);
				this.addCommand(categoriesCommand);
				this.addCommand(settingsCommand);
				this.addCommand(helpCommand);
				this.addCommand(aboutCommand);
				this.addCommand(Navigator.exitCommand);
				this.addCommand(Navigator.registerCommand);
			break;
			default:
				addCommand = new Command(Messages.getText("agregar"), Command.SCREEN, 1);
				updateCommand = new Command(Messages.getText("actualizar"), Command.SCREEN, 2);
				deleteCommand = new Command(Messages.getText("eliminar"), Command.SCREEN, 3);
				deleteAllItemsCommand = new Command(Messages.getText("eliminarTodos"), Command.SCREEN, 4);
				this.addCommand(addCommand);
				this.addCommand(updateCommand);
				this.addCommand(deleteCommand);
				this.addCommand(deleteAllItemsCommand);
				this.addCommand(Navigator.exitCommand);
				this.addCommand(Navigator.backCommand);
				this.addCommand(Navigator.homeCommand);
		}
		this.setCommandListener(this);
	}

	/**
	 * Every branch inserts at positions counting up from 0, so callers clear the list first, as
	 * reloadList does.
	 */
	private void loadItems() {
		Object[][] lista = null;
		switch(listType) {
			case 1:
				lista = ReminderStore.getInstance().list();
				if (lista!=null) {
					// Fills activeItems and expiredItems from the alarm scheduler; each reminder
					// id is then used as a row index into lista.
					splitByStatus();
					// If the store and the scheduler disagree on the count, an error is shown and
					// the list stays empty.
					if (lista.length!=countItems(activeItems)+countItems(expiredItems)) {
						AppNavigator.getInstance().showInfo(Messages.getText("error"),
															Messages.getText("danoGrave"), null);
						return;
					}
					// Expired rows go in first at 0..m-1, and the active loop then inserts at
					// 0..n-1, pushing them down. With 2 active and 3 expired, rows 0-1 are active
					// and rows 2-4 expired, the order commandAction relies on.
					for(int a=0; a<countItems(expiredItems); a++) {
						this.insert(a,
									lista[expiredItems[a].id][0].toString(),
									Utils.loadImage("/expirados.png")
									);
					}
					for(int a=0; a<countItems(activeItems); a++) {
						this.insert(a,
									formatDateTime(activeItems[a].time)+" - "+
									lista[activeItems[a].id][0].toString(),
									Utils.loadImage("/activos.png")
									);
					}
				}
			break;
			case 2:
				String[] categories = CategoryStore.getInstance().getNames();
				if (categories!=null) {
					// Rows follow getNames order; selection is mapped back through getRows, so
					// both must list categories in the same order.
					for(byte a=0; a<categories.length; a++) {
						this.insert(a,
									categories[a],
									Utils.loadImage("/categoria.png")
									);
					}
				}
			break;
			case 3:
				String[] texts = TextStore.getInstance().getTextsByType(categoryId);
				if (texts!=null) {
					for(int a=0; a<texts.length; a++) {
						this.insert(a,
									texts[a],
									Utils.loadImage("/texto.png")
									);
					}
				}
			break;
		}
	}

	/**
	 * Reads ct as pairs of decimal digits from the lowest up: minutes, hours, day, then a
	 * zero-based month shown plus one, then the year stored as year - 2020. For example, 604150930
	 * gives "26/05/15-09:30".
	 */
	private static String formatDateTime(int ct) {
		// The string is built right to left: each field is prepended, so the year, added last,
		// ends up leftmost. Fields below 10 get a leading zero, but the year does not.
		String date = null;
		int aux = ct % 100;
		ct /= 100;
		date = ":"+(aux<10 ? "0"+String.valueOf(aux) : String.valueOf(aux));
		aux = ct % 100;
		ct /= 100;
		date = "-"+(aux<10 ? "0"+String.valueOf(aux) : String.valueOf(aux))+date;
		aux = ct % 100;
		ct /= 100;
		date = "/"+(aux<10 ? "0"+String.valueOf(aux) : String.valueOf(aux)) +date;
		aux = (ct % 100) + 1;
		ct /= 100;
		date = "/"+(aux<10 ? "0"+String.valueOf(aux) : String.valueOf(aux)) +date;
		aux = ct % 100 + 20;
		return date = aux+date;
	}

	/**
	 * STATUS_DONE reminders go to expiredItems and all others to activeItems, each keeping the
	 * scheduler's order. Each array grows by one copied element per reminder and stays null if no
	 * reminder falls into it.
	 */
	private void splitByStatus() {
		ReminderAlarm.getInstance();
		Reminder[] rem = AlarmScheduler.getReminders();
		// Cleared first, so a null scheduler result leaves both empty rather than stale.
		this.activeItems = null;
		this.expiredItems = null;
		if (rem!=null) {
			for(int a=0; a<rem.length; a++) {
				if (rem[a].status==Reminder.STATUS_DONE) {
					if (this.expiredItems==null) {
						this.expiredItems = new Reminder[1];
						this.expiredItems[0] = rem[a];
					} else {
						Reminder[] auxReminder = new Reminder[this.expiredItems.length+1];
						System.arraycopy(this.expiredItems, 0, auxReminder, 0, this.expiredItems.length);
						auxReminder[auxReminder.length-1] = rem[a];
						this.expiredItems = auxReminder;
						auxReminder = null;
					}
				} else {
					if (this.activeItems==null) {
						this.activeItems = new Reminder[1];
						this.activeItems[0] = rem[a];
					} else {
						Reminder[] auxReminder = new Reminder[this.activeItems.length+1];
						System.arraycopy(this.activeItems, 0, auxReminder, 0, this.activeItems.length);
						auxReminder[auxReminder.length-1] = rem[a];
						this.activeItems = auxReminder;
						auxReminder = null;
					}
				}
			}
		}
		rem = null;
	}

	/**
	 * A null array counts as 0.
	 */
	private static int countItems(Reminder[] array) {
		if (array==null) return 0;
		return array.length;
	}

	/**
	 * Commands stay as they are; only the rows are rebuilt.
	 */
	public void reloadList() {
		this.deleteAll();
		this.loadItems();
	}

	/**
	 * Both replies from a confirmation Alert and this list's own commands arrive here; in each
	 * case the Alert branch is checked first and returns.
	 */
	public void commandAction(Command c, Displayable d) {
		short recordId, reminderId;
		Object[][] list = null;
		switch(listType) {
			case 1:
				if (d instanceof Alert) {
					// Only an OK reply with pendingAction 2 deletes, and alarms are cancelled
					// before the store records are removed.
					if (c.getCommandType()==Command.OK && pendingAction==2) {
						// Elimina todos los recordatorios
						ReminderAlarm.getInstance().cancelAll();
						ReminderStore.getInstance().deleteAll();
						reloadList();
					} else {
						AppNavigator.getInstance().refreshCurrent();
					}
					pendingAction = 0;
					AppNavigator.getInstance().refresh();
					return;
				}
				if (c==List.SELECT_COMMAND) {
					// With no rows, a selection is ignored, so the index mapping below never runs
					// on empty arrays.
					if (countItems(activeItems)==0 && countItems(expiredItems)==0) return;
					// Initial values only: when list is not null, every branch below overwrites
					// both before showDetail.
					recordId = 1;
					reminderId = 1;
					int currentIndex = this.getSelectedIndex();
					list = ReminderStore.getInstance().list();
					if (list!=null) {
						if (countItems(activeItems)!=0 && countItems(expiredItems)!=0) {
							// Indexes at or past activeItems.length are expired rows; with 2
							// active rows, index 3 becomes expiredItems[1].
							if (currentIndex>activeItems.length-1) {
								// Se seleccionó un recordatorio expirado
								currentIndex -= activeItems.length;
								// Column 7 of a store row holds its position as a Short, which is
								// passed on as the record id.
								recordId = ((Short)list[expiredItems[currentIndex].id][7]).shortValue();
								reminderId = expiredItems[currentIndex].id;
							} else {
								// Se selecciono un recordatorio activo
								recordId = ((Short)list[activeItems[currentIndex].id][7]).shortValue();
								reminderId = activeItems[currentIndex].id;
							}
						} else {
							if (countItems(activeItems)==0) {
								// Sólo hay recordatorios expirados
								recordId = ((Short)list[expiredItems[currentIndex].id][7]).shortValue();
								reminderId = expiredItems[currentIndex].id;
							} else if (countItems(expiredItems)==0) {
								// Sólo hay recordatorios activos
								recordId = ((Short)list[activeItems[currentIndex].id][7]).shortValue();
								reminderId = activeItems[currentIndex].id;
							}
						}
						// The reminder id passed here is also that reminder's row index in the
						// store list.
						AppNavigator.getInstance().showDetail(recordId, reminderId);
					}
				} else if (c==createCommand) {
					// Indica crear un recordatorio nuevo
					if (CategoryStore.getInstance().count()!=0) {
						AppNavigator.getInstance().showNewForm();
					} else {
						AppNavigator.getInstance().showInfoThen(Messages.getText("aviso"),
															Messages.getText("NoHayCategorias"),
															null, new CategoryForm());
					}
				} else if (c==deleteAllRemindersCommand) {
					// Indica elminar todos los recordatorios
					if (this.size()!=0) {
						pendingAction = 2;
						AppNavigator.getInstance().confirm(Messages.getText("si"),
													Messages.getText("no"),
													Messages.getText("aviso"),
													Messages.getText("aviso2Recordatorio"));
					}
				} else if (c==categoriesCommand) {
					// Indica mostrar la lista de categorias
					AppNavigator.getInstance().showCategories();
				} else if (c==settingsCommand) {
					// Indica mostrar listado de configuración
					AppNavigator.getInstance().showSettings();
				} else if (c==helpCommand) {
					// Indica mostrar el centro de ayuda
					AppNavigator.getInstance().showHelp();
				} else if (c==aboutCommand) {
					// Indica mostrar el dialogo "Acerca de.."
					AppNavigator.getInstance().showAboutDialog();
				} else {
					AppNavigator.getInstance().handleCommand(c);
				}
			break;
			case 2:
				if (d instanceof Alert) {
					// Se presionó un comando de eliminación en la caja mensajes
					if (c.getCommandType()==Command.OK && pendingAction==3) {
						// Se indico eliminar una categoría individual
						byte currentIndex = (byte) this.getSelectedIndex();
						CategoryStore.getInstance().removeCategory(currentIndex);
						reloadList();
					} else if (c.getCommandType()==Command.OK && pendingAction==4) {
						// Se indico la eliminación de todos las categorías
						CategoryStore.getInstance().clear();
						reloadList();
					}
					AppNavigator.getInstance().refresh();
					return;
				}
				if (c==List.SELECT_COMMAND) {
					// Seleccionó una categoria de la lista
					byte currentIndex = (byte) this.getSelectedIndex();
					// Column 0 of the row at the selected position holds the category's Byte id,
					// which is passed to showTexts.
					list = CategoryStore.getInstance().getRows();
					if (list!=null) {
						AppNavigator.getInstance().showTexts(((Byte)list[currentIndex][0]).byteValue());
					}
				} else if (c==addCommand) {
					// Indico agregar una nueva categoria
					AppNavigator.getInstance().showNewCategory();
				} else if (c==updateCommand) {
					// Indico actualizar una categoria seleccionada
					byte currentIndex = (byte) this.getSelectedIndex();
					// The editor receives the list position, not a stored id.
					AppNavigator.getInstance().showCategoryEditor(currentIndex);
				} else if (c==deleteCommand) {
					// Seleccionó la opcion de eliminar categoria
					pendingAction = 3;
					AppNavigator.getInstance().confirm(Messages.getText("si"),
													Messages.getText("no"),
													Messages.getText("aviso"),
													Messages.getText("aviso1Categoria"));
				} else if (c==deleteAllItemsCommand) {
					// Indico eliminar todas las categorias
					if (this.size()!=0) {
						pendingAction = 4;
						AppNavigator.getInstance().confirm(Messages.getText("si"),
													Messages.getText("no"),
													Messages.getText("aviso"),
													Messages.getText("aviso2Categoria"));
					}
				} else {
					AppNavigator.getInstance().handleCommand(c);
					// Back is also followed by refreshCurrent.
					if (c==Navigator.backCommand) {
						AppNavigator.getInstance().refreshCurrent();
					}
				}
			break;
			case 3:
				if (d instanceof Alert) {
					// Se presionó un comando de eliminación en la caja mensajes
					if (c.getCommandType()==Command.OK && pendingAction==3) {
						// Se indico eliminar un texto individual
						int currentIndex = this.getSelectedIndex();
						TextStore ts = TextStore.getInstance();
						// Rows are fetched again when the reply comes, and the selected position
						// picks the row whose id is deleted.
						list = ts.findByType(categoryId);
						if (list!=null) {
							// Column 2 holds the text's Short id. findByType must return rows in
							// the same order as getTextsByType for the selected position to match
							// the shown text.
							ts.deleteRecord(((Short)list[currentIndex][2]).shortValue());
							reloadList();
						}
					} else if (c.getCommandType()==Command.OK && pendingAction==4) {
						// Se indico la eliminación de todos los textos
						TextStore.getInstance().deleteByType(categoryId);
						reloadList();
					}
					AppNavigator.getInstance().refresh();
					return;
				}
				if (c==addCommand) {
					// Indico agregar un nuevo texto
					list = CategoryStore.getInstance().getRows();
					AppNavigator.getInstance().showNewText(categoryId);
				} else if (c==updateCommand) {
					// Indico actualizar un texto seleccionado
					list = TextStore.getInstance().findByType(categoryId);
					if (list!=null) {
						int currentIndex = this.getSelectedIndex();
						// The editor gets the category and the selected text's id, found the same
						// way as for deletion.
						AppNavigator.getInstance().showTextEditor(categoryId, ((Short)list[currentIndex][2]).shortValue());
					}
				} else if (c==deleteCommand) {
					// Seleccionó la opcion de eliminar texto
					pendingAction = 3;
					AppNavigator.getInstance().confirm(Messages.getText("si"),
													Messages.getText("no"),
													Messages.getText("aviso"),
													Messages.getText("aviso1Textos"));
				} else if (c==deleteAllItemsCommand) {
					// Indico eliminar todas los textos
					if (this.size()!=0) {
						pendingAction = 4;
						AppNavigator.getInstance().confirm(Messages.getText("si"),
													Messages.getText("no"),
													Messages.getText("aviso"),
													Messages.getText("aviso2Textos"));
					}
				} else {
					// Unmatched commands, such as exit, back and home, go to the navigator.
					AppNavigator.getInstance().handleCommand(c);
				}
			break;
		}
	}

}
