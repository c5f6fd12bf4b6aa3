/*
 * Holds the editable state of one employee row as strings: name, hours, task, the division and
 * job-type ids, an action flag and a dlog_e_id. Each field has a getter and setter, and
 * EmployeeAdapter changes them in place as the user edits a row.
 */
package com.valmero.paskr;

public class Employee 
{

	private String name;
	private String hours;
	private String task;
	private String contactID;
	/**
	 * EmployeeAdapter sets one of divisionID and jobTypeID to "0" and the other to the picked
	 * task's id, depending on the task type.
	 */
	private String divisionID;
	private String jobTypeID;
	/**
	 * Exposed as getActionType/setActionType. EmployeeAdapter treats "delete" as removed and sets
	 * "new" when a row is restored.
	 */
	private String action;
	private String dlog_e_id;
	
	public Employee(String name, String hours, String task, String contactID, String divisionID, String jobTypeID, String action, String dlog_e_id)
	{
		super();
		this.name = name;
		this.hours = hours;
		this.task = task;
		this.contactID = contactID;
		this.divisionID = divisionID;
		this.jobTypeID = jobTypeID;
		this.action = action;
		this.dlog_e_id = dlog_e_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}
	
	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}
	
	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}
	
	public String getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(String divisionID) {
		this.divisionID = divisionID;
	}
	
	public String getJobTypeID() {
		return jobTypeID;
	}

	public void setJobTypeID(String jobTypeID) {
		this.jobTypeID = jobTypeID;
	}
	public String getActionType() {
		return action;
	}

	public void setActionType(String action) {
		this.action = action;
	}
	
	public String getDlog_e_id() {
		return dlog_e_id;
	}

	public void setDlog_e_id(String dlog_e_id) {
		this.dlog_e_id = dlog_e_id;
	}
	
	
}
