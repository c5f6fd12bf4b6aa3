/*
 * Immutable pair of a contact's name and company, read through two getters.
 */
package com.valmero.paskr;

/**
 * One row of ProjectContactAdapter: a contact's name and company, both as strings.
 */
public class ProjectContact 
{

	private String name;
	private String company;
	
	public ProjectContact(String name, String company)
	{
		super();
		this.name = name;
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}
	
	
}
