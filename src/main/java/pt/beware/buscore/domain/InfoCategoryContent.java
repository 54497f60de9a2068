/*
 * ORMLite row for one content page, whose id is given by the caller rather than generated.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * Pagina de informacao de uma categoria, numa lingua ("PT" ou "EN"), em HTML
 */
@DatabaseTable
public class InfoCategoryContent {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String language;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	/**
	 * With foreignAutoRefresh, loading a content row also queries the parent InfoCategory, so
	 * getParent returns it fully filled.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private InfoCategory parent;

	public InfoCategoryContent() {
		super();
	}

	public InfoCategoryContent(int id, String language, String title, String content, InfoCategory parent) {
		this.id = id;
		this.language = language;
		this.title = title;
		this.content = content;
		this.parent = parent;
	}

	public String getLanguage() {
		return language;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public InfoCategory getParent() {
		return parent;
	}
}
