/*
 * Plain holder for one "others" row, built once with all seven values and read back through
 * getters.
 */
package com.valmero.paskr;

/**
 * One "others" row (a company contact present on site), with every value held as a string.
 */
public class Others 
{

	private String companyID;
	private String companyName;
	private String contactID;
	private String contactName;
	private String numberOfEmployees;
	/**
	 * There is no setter for dlog_o_id, so it stays as passed to the constructor, while the other
	 * fields can be changed afterwards.
	 */
	private String dlog_o_id;
	private String actionType;
	
	/**
	 * dlog_o_id comes before actionType; it is "0" for a row not yet saved.
	 */
	public Others(String companyID, String companyName, String contactID, String contactName, String numberOfEmployees, String dlog_o_id, String actionType)
	{
		super();
		this.companyID = companyID;
		this.companyName = companyName;
		this.contactID = contactID;
		this.contactName = contactName;
		// Employee counts are held as text just as received, so any number parsing is left to
		// whoever reads the value.
		this.numberOfEmployees = numberOfEmployees;
		this.dlog_o_id = dlog_o_id;
		this.actionType = actionType;
	}

	/**
	 * Getter/setter pairs do no checks: null or empty strings are stored and returned as given.
	 */
	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}
	
	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public String getNumberOfEmployees() {
		return numberOfEmployees;
	}

	public void setNumberOfEmployees(String numberOfEmployees) {
		this.numberOfEmployees = numberOfEmployees;
	}
	
	public String getDlog_o_id() {
		return dlog_o_id;
	}
	
	/**
	 * actionType is the one flag here that changes after construction through setActionType, so a
	 * row's action can be relabelled while its saved id stays fixed.
	 */
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	
}
