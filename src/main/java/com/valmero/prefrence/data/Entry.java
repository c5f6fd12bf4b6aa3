/*
 * Plain data holder for one record of nine text values (bid, item, room, subcontractor, employee,
 * dates, description and status), each read and written through a getter and setter pair with no
 * checks or conversion.
 */
package com.valmero.prefrence.data;

public class Entry {
	

	/**
	 * The fields are package-private, so classes in this package can reach them directly; each
	 * stays null until its setter runs, and open_or_closed is free text rather than a flag.
	 */
	String bid_id,pl_item_id,room_no,subcontractor,open_date,description,closed_date,open_or_closed,subemployee;
	
	
	
	

	public String getSubemployee() {
		return subemployee;
	}

	public void setSubemployee(String subemployee) {
		this.subemployee = subemployee;
	}

	public String getOpen_or_closed() {
		return open_or_closed;
	}

	public void setOpen_or_closed(String open_or_closed) {
		this.open_or_closed = open_or_closed;
	}

	public String getClosed_date() {
		return closed_date;
	}

	/**
	 * Nothing ties this date to open_or_closed, so callers must keep the two consistent
	 * themselves.
	 */
	public void setClosed_date(String closed_date) {
		this.closed_date = closed_date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getPl_item_id() {
		return pl_item_id;
	}

	public void setPl_item_id(String pl_item_id) {
		this.pl_item_id = pl_item_id;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}

	public String getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(String subcontractor) {
		this.subcontractor = subcontractor;
	}

	public String getOpen_date() {
		return open_date;
	}

	public void setOpen_date(String open_date) {
		this.open_date = open_date;
	}
	


}
