/*
 * Holds one equipment entry as strings: description, owner, return date, company id, an action
 * flag and a dlog_eq_id. Each field has a getter and setter and can be changed after construction.
 */
package com.valmero.paskr;

public class Equipment 
{

	private String description;
	private String returnOn;
	private String owner;
	private String companyID;
	private String actionType;
	private String dlog_eq_id;
	
	/**
	 * The parameters come in the order description, owner, returnOn, which differs from the field
	 * order below. Callers must pass the owner second and the return value third.
	 */
	public Equipment(String description, String owner, String returnOn, String companyID, String actionType, String dlog_eq_id)
	{
		super();
		this.description = description;
		this.returnOn = returnOn;
		this.owner = owner;
		this.companyID = companyID;
		this.actionType = actionType;
		this.dlog_eq_id = dlog_eq_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReturnOn() {
		return returnOn;
	}

	public void setReturnOn(String returnOn) {
		this.returnOn = returnOn;
	}
	
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public String getDlog_eq_id() {
		return dlog_eq_id;
	}

	public void setDlog_eq_id(String dlog_eq_id) {
		this.dlog_eq_id = dlog_eq_id;
	}
	
	
}
