/*
 * Stores server notifications as rows of the bnotification table: id, text and date come from JSON
 * keys, while the seen and active flags exist only in the database. getDateString cuts the stored
 * timestamp text down to its day part for display. processNotificationsFromServer makes the local
 * table follow a server list. It first collects stored rows whose id is not in the list, then
 * inserts list entries the data layer reports as not existing, and finally deletes the rows it
 * collected.
 */
package pt.beware.buscore.domain;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.beware.buscore.data.Data;

@DatabaseTable(tableName = "bnotification")
public class BNotification {
	@SerializedName("id")
	@DatabaseField(id = true)
	private int id;

	@SerializedName("notification")
	@DatabaseField
	private String notification;

	@SerializedName("date")
	@DatabaseField
	private String date;

	/**
	 * Has no JSON key, so a parsed object keeps false here.
	 */
	@DatabaseField
	private boolean seen = false;

	@DatabaseField
	private boolean active;

	public BNotification() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public interface NotificationCallback {
		public void onSuccess();

		public void onError();
	}

	public String getDateString() {
		if (date != null && !date.equals("")) {
			try {

				// Reads text in the form yyyy-MM-dd HH:mm:ss and rewrites it as yyyy-MM-dd. Null
				// or empty text gives "", and so does text that fails to parse, so callers never
				// get an exception.
				SimpleDateFormat fmttimestamp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				// A bare date with no time part does not match this pattern and ends up in the
				// catch below.
				Date date = fmttimestamp.parse(this.date);
				return fmtdate.format(date);
			} catch (Exception ex) {
				ex.printStackTrace();
				return "";
			}
		}
		return "";
	}

	public static void processNotificationsFromServer(
			List<BNotification> serverNotifications) {
		// A null list leaves the table untouched. An empty list deletes every stored notification,
		// because none of them is found in it.
		if (serverNotifications != null) {


			List<BNotification> alreadyExistentNotifications = Data.getInstance()
					.getAllNotifications();
			List<BNotification> itemsToBeDeleted = new ArrayList<BNotification>();

			for (BNotification existingNotification : alreadyExistentNotifications) {
				boolean found = false;

				for (BNotification notServer : serverNotifications) {
					// Rows are matched by id alone.
					if (existingNotification.getId() == notServer.getId()) {
						found = true;
						break;
					}
				}

				if (!found)
					itemsToBeDeleted.add(existingNotification);

			}

			for (BNotification notServer : serverNotifications) {

				// Rows the data layer already reports as existing are not rewritten, so their
				// stored seen flag and text stay as they are across repeated syncs.
				if (!Data.getInstance().notificationExists(notServer)) {
					// New rows always start unseen and active, whatever the parsed object held.
					notServer.setSeen(false);
					notServer.setActive(true);
					Data.getInstance().createNotification(notServer);
				}
			}

			for (BNotification notDelete : itemsToBeDeleted) {
				Data.getInstance().deleteNotification(notDelete);
			}
		}
	}

}
