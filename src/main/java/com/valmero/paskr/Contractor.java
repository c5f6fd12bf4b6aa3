/*
 * Plain holder for one subcontractor row: the constructor takes every field, and afterwards only
 * number present, task, hours and action type can change, so name, contractor ID, company and
 * dlog_s_id stay as they were built.
 */
package com.valmero.paskr;

/**
 * One subcontractor row as edited through ContractorAdapter. Every field is a string, hours and
 * IDs included.
 */
public class Contractor 
{

	private String name;
	private String numberPresent;
	private String task;
	private String hours;
	private String contractorID;
	private String companyName;
	private String actionType;
	private String dlog_s_id;
	
	/**
	 * actionType is set to "new" or "delete" by ContractorAdapter's remove toggle. dlog_s_id is "0"
	 * for a row not yet saved.
	 */
	public Contractor(String name, String numberPresent, String task, String hours, String contractorID, String companyName, String actionType, String dlog_s_id)
	{
		super();
		this.name = name;
		this.numberPresent = numberPresent;
		this.task = task;
		this.hours = hours;
		this.contractorID = contractorID;
		this.companyName = companyName;
		this.actionType = actionType;
		this.dlog_s_id = dlog_s_id;
	}

	public String getName() {
		return name;
	}

	public String getNumberPresent() {
		return numberPresent;
	}

	/**
	 * The text is stored as given; nothing checks that it is a number.
	 */
	public void setNumberPresent(String numberPresent) {
		this.numberPresent = numberPresent;
	}
	
	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}
	
	public String getContractorID() {
		return contractorID;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	public String getActionType() {
		return actionType;
	}

	/**
	 * The value is kept as given, with no check that it is "new" or "delete".
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public String getDlog_s_id() {
		return dlog_s_id;
	}
	
	
}
