/*
 * Maps a Simple XML response whose AppInfoCategories element lists categories, each carrying a
 * CategoriesContents list of content entries with language, title and HTML attributes. Parsing is
 * lenient (strict = false): unknown elements and attributes are skipped, and any missing attribute
 * leaves its field at the Java default, 0 for ints and null for strings. Simple fills the private
 * fields by reflection, and callers only read them through the getters.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class AppInformationResponse {

	/**
	 * This is null, not empty, when the response has no AppInfoCategories element, so callers must
	 * check it before iterating.
	 */
	@ElementList(name = "AppInfoCategories", required = false)
	private List<AppInfoCategory> appInfoCategoryList;

	public List<AppInfoCategory> getAppInfoCategoryList() {
		return appInfoCategoryList;
	}

	@Root(name = "AppInfoCategory", strict = false)
	public static class AppInfoCategory {

		@Attribute(name = "IdCic", required = false)
		private int cicId;

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Name", required = false)
		private String name;

		@Attribute(name = "IdOperatorCastor", required = false)
		private int operatorId;

		@ElementList(name = "CategoriesContents", required = false)
		List<CategoryContent> categoryContentList;

		public int getCicId() {
			return cicId;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public int getOperatorId() {
			return operatorId;
		}

		public List<CategoryContent> getCategoryContentList() {
			return categoryContentList;
		}

	}

	@Root(name = "CategoryContent", strict = false)
	public static class CategoryContent {

		@Attribute(name = "Id", required = false)
		private int id;

		@Attribute(name = "Language", required = false)
		private String language;

		@Attribute(name = "Title", required = false)
		private String title;

		@Attribute(name = "HTMLContent", required = false)
		private String htmlContent;

		public int getId() {
			return id;
		}

		public String getLanguage() {
			return language;
		}

		public String getTitle() {
			return title;
		}

		public String getHtmlContent() {
			return htmlContent;
		}
	}

}
