package pt.beware.buscore.domain;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.utils.Utils;

/**
 * A saved route between two stops, optionally tied to a line and a CIC; cicID -1 means no CIC.
 */
public class Favorite {
	
	private int id, cicID, order, stopOrigId, stopDestId;
	private boolean favorite;
	private int idOrig, idDest;
	private String idCompanyLine;
	private String originDescr, destinationDescr, cicDescr;
	
	
	/**
	 * Constructor
	 * Sets **favorite** and {@code cicID} as false and -1, respectively
	 */
	public Favorite(){
		setFavorite(false);
		setCicID(-1);
	}
	
	/**
	 * Sets the Company Line for the favorite route
	 * @param str Company Line; null or empty clears it
	 */
	public void setIdCompanyLine(String str){
		// Empty text is stored as null, so callers need only test for null.
		if(Utils.stringIsNullOrEmpty(str))idCompanyLine=null;
		else idCompanyLine=str;
	}
	
	/**
	 * Gets the Company Line associated with the favorite route
	 * @return Company Line, or null
	 */
	public String getIdCompanyLine(){
		return idCompanyLine;
	}
	
	/**
	 * Sets the stop associated with the origin of the route
	 * @param id
	 */
	public void setIdOrig(int id){
		idOrig=id;
	}
	
	/**
	 * Gets the stop associated with the origin of the route
	 * @return Stop ID
	 */
	public int getIdOrig(){
		return idOrig;
	}
	
	
	/**
	 * Sets the stop associated with the destination/end of the route
	 * @param idDest
	 */
	public void setIdDest(int idDest) {
		this.idDest = idDest;
	}
	

	/**
	 * Gets the stop associated with the destination/end of the route
	 * @return Stop ID
	 */
	public int getIdDest(){
		return idDest;
	}
	
	
	/**
	 * Sets this favorite as favorite or not
	 * @param x
	 */
	public void setFavorite(boolean x){
		favorite = x;
	}
	
	/**
	 * True if this row is a favorite route, false otherwise
	 * @return
	 */
	public boolean isFavorite(){
		return favorite;
	}
	
	
	/**
	 * Sets this route's ID
	 * @param id
	 */
	public void setId(int id){
		this.id=id;
	}
	

	/**
	 * Gets this route's ID
	 * @return
	 */
	public int getId(){
		return id;
	}
	
	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	public int getCicID() {
		return cicID;
	}


	public void setCicID(int cicID) {
		this.cicID = cicID;
	}


	public int getStopOrigId() {
		return stopOrigId;
	}


	public void setStopOrigId(int stopOrigId) {
		this.stopOrigId = stopOrigId;
	}


	public int getStopDestId() {
		return stopDestId;
	}


	public void setStopDestId(int stopDestId) {
		this.stopDestId = stopDestId;
	}


	public String getOriginDescr() {
		return originDescr;
	}


	public void setOriginDescr(String originDescr) {
		this.originDescr = originDescr;
	}


	public String getDestinationDescr() {
		return destinationDescr;
	}


	public void setDestinationDescr(String destinationDescr) {
		this.destinationDescr = destinationDescr;
	}


	public String getCicDescr() {
		return cicDescr;
	}


	public void setCicDescr(String cicDescr) {
		this.cicDescr = cicDescr;
	}


	/**
	 * Builds e.g. "<line label> 12 - Origin - Destination - CIC", skipping missing parts. Only the
	 * origin checks for an empty prefix, so without line and origin the text starts with " - ".
	 */
	@Override
	public String toString() {
		try{
			StringBuilder fav_str_builder = new StringBuilder();
			
			if (this.getIdCompanyLine() != null && !this.getIdCompanyLine().equals("")) {
				fav_str_builder.append(BusCore.getInstance().getResources().getString(R.string.main_favorites_line)+" ");
				fav_str_builder.append(Utils.capitalizeFirstLetter(this.getIdCompanyLine()));
			}
			if (!Utils.stringIsNullOrEmpty(this.getOriginDescr())) {
				if (!fav_str_builder.toString().isEmpty())
					fav_str_builder.append(" - ");
				fav_str_builder.append(this.getOriginDescr());
			}
			if (!Utils.stringIsNullOrEmpty(this.getDestinationDescr())) {
				fav_str_builder.append(" - ");
				fav_str_builder.append(this.getDestinationDescr());
			}
			if (!Utils.stringIsNullOrEmpty(this.getCicDescr())) {
				fav_str_builder.append(" - ");
				fav_str_builder.append(this.getCicDescr());
			}
	
			return fav_str_builder.toString();
		}catch(Throwable t){
			return super.toString();
		}
	}
	
	
	
}
