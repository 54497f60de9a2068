/*
 * Stores an information category with an id, a title and a lazily loaded ORMLite collection of
 * InfoCategoryContent rows. getDisplayMenus keeps only the rows in the current profile's language,
 * and save passes the category to the data layer's create call.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

@DatabaseTable
/*
 * Categoria de informação
 */
public class InfoCategory{
	@DatabaseField(id=true)
	private int id;
	@DatabaseField
	private String title;
	@ForeignCollectionField(eager = false)
	private Collection<InfoCategoryContent> menus;
	
	public ArrayList<InfoCategoryContent> getDisplayMenus(){
		// The profile language is upper-cased, and anything other than PT falls back to EN. For
		// example, "es" becomes "EN" and "pt" becomes "PT".
		String lang = (Config.getProfile().getLang().toUpperCase());
		
		Utils.print("Config language: "+lang);
		
		//only two langs
		
		if(!lang.toUpperCase().equals("PT"))lang="EN";
		
		Utils.print("Required lang: "+lang);
		
		ArrayList<InfoCategoryContent> list=new ArrayList<InfoCategoryContent>();
		
		for(InfoCategoryContent item:menus){
			// This comparison is exact and case-sensitive, so content stored as "pt" is not
			// matched. Iterating here is what loads the lazy collection.
			if(item.getLanguage().equals(lang))list.add(item);
		}
		
		return list;	
		
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Collection<InfoCategoryContent> getMenus() {
		// Returns a copy, so adding or removing items in the result does not change the category's
		// own collection.
		return new ArrayList<InfoCategoryContent>(menus);
	}

	public void setMenus(Collection<InfoCategoryContent> menus) {
		this.menus = menus;
	}
	
	public void save(){
		Data.getInstance().createInfoCategory(this);
	}

}
