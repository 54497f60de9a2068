/*
 * Reads a Simple XML response listing ContactGroups, where each group carries its own attributes
 * plus contacts of the shared ResponseObjects.Contact type. Absent attributes default to 0 or
 * null, and unknown elements are ignored.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class ContactsResponse {

	@ElementList(name = "ContactGroups", required = false)
	private List<ContactGroup> contactGroupList;

	public List<ContactGroup> getContactGroupList() {
		return contactGroupList;
	}

	@Root(name = "ContactGroup", strict = false)
	public static class ContactGroup {

		/**
		 * The attribute here is IdCIC, not IdCic as in AppInformationResponse, and the case must
		 * match the payload.
		 */
		@Attribute(name = "IdCIC", required = false)
		private int cicId;

		@Attribute(name = "IdOperatorCastor", required = false)
		private int operatorId;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "Id", required = false)
		private int id;

		/**
		 * This list is inline, so the contact elements sit directly inside ContactGroup with no
		 * Contacts wrapper. A group with none leaves the list null.
		 */
		@ElementList(name = "Contacts", inline = true, required = false)
		private List<ResponseObjects.Contact> contactList;

		public int getCicId() {
			return cicId;
		}

		public int getOperatorId() {
			return operatorId;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public List<ResponseObjects.Contact> getContactList() {
			return contactList;
		}

	}
}
