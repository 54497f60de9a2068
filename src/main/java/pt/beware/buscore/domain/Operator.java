/*
 * Stores a transport operator's id, name and logo URL through ORMLite; save passes the object to
 * Data.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;

@DatabaseTable(tableName=Operator.DB_TABLE_NAME)
public class Operator{
	public static final String DB_TABLE_NAME = "Operator";
	
	public static final String OPERATOR_ID = "operatorId";
	public static final String OPERATOR_NAME = "operatorName";
	

	/**
	 * Primary key. Column names default to the field names, which match OPERATOR_ID and
	 * OPERATOR_NAME.
	 */
	@DatabaseField(id = true)
	private int operatorId;
	
	@DatabaseField 
	private String operatorName;
	
	@DatabaseField 
	private String operatorLogoURL;

	public Operator() {
		super();
	}
	
	public Operator(int operatorID, String operatorName) {
		super();
		setOperatorName(operatorName);
		setOperatorID(operatorID);
	}

	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public int getOperatorID() {
		return operatorId;
	}
	public void setOperatorID(int operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorLogoURL() {
		return operatorLogoURL;
	}

	public void setOperatorLogoURL(String operatorLogoURL) {
		this.operatorLogoURL = operatorLogoURL;
	}

	public void save(){
		Data.getInstance().saveOperator(this);
	}
}
