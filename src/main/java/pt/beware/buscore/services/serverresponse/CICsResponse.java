/*
 * Deserializes, through Simple XML, a response whose CICs element holds CIC entries, each with
 * descriptive attributes and a wrapped Versions list of Version records. Parsing is lenient:
 * unknown content is ignored, and missing attributes leave ints at 0 and strings null, so an Id of
 * 0 can mean the attribute was absent. Both list fields are null, not empty, when their wrapper
 * element is missing.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class CICsResponse {

	@ElementList(name = "CICs", required = false)
	List<CIC> cicList;

	public List<CIC> getCicList() {
		return cicList;
	}

	@Root(name = "CIC", strict = false)
	public static class CIC {

		@Attribute(name = "Code", required = false)
		private String code;

		@Attribute(name = "DescriptionEN", required = false)
		private String descriptionEN;

		/**
		 * The plain Description attribute feeds descriptionPT, while DescriptionEN has its own
		 * attribute. Because strict is false, renaming either one here makes the field stay null
		 * with no parse error.
		 */
		@Attribute(name = "Description", required = false)
		private String descriptionPT;

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "LogoURL", required = false)
		private String logoURL;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "IdOperatorCastor", required = false)
		private int operatorId;

		@ElementList(name = "Versions", required = false)
		private List<Version> versionList;

		public String getDescriptionPT() {
			return descriptionPT;
		}

		public String getDescriptionEN() {
			return descriptionEN;
		}

		public String getLogoURL() {
			return logoURL;
		}

		public String getCode() {
			return code;
		}

		public int getId() {
			return id;
		}

		public int getOperatorId() {
			return operatorId;
		}

		public String getName() {
			return name;
		}

		public List<Version> getVersionList() {
			return versionList;
		}

	}

	@Root(name = "Version", strict = false)
	public static class Version {
		@Attribute(name = "Entity", required = false)
		private String entity;

		@Attribute(name = "Id", required = false)
		private int id;

		/**
		 * The timestamp is kept as the raw attribute text, and no date parsing happens here.
		 */
		@Attribute(name = "TimeStamp", required = false)
		private String timestamp;

		@Attribute(name = "VersionNumber", required = false)
		private int versionNumber;

		public int getVersionNumber() {
			return versionNumber;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public int getId() {
			return id;
		}

		public String getEntity() {
			return entity;
		}

	}
}
