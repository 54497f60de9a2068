/*
 * Gson maps the JSON notifications array into a BNotification list, which is left null when the
 * key is absent.
 */
package pt.beware.buscore.services.serverresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pt.beware.buscore.domain.BNotification;

public class NotificationResponse {

	@SerializedName("notifications")
	List<BNotification> notificationList;

	public List<BNotification> getNotificationList() {
		return notificationList;
	}

}
