/*
 * Holds the fields of a status report as public strings, each starting empty rather than null.
 */
package com.torvinex.SMGP_API;

public class Report {
	/**
	 * The fields are public, so callers can assign them directly; the getters just return them.
	 */
	public String msgID = "";
	public String submit_date = "";
	public String done_date = "";
	public String stat = "";
	public String txt = "";
	public String srcTermID = "";
	public String destTermID = "";

	public Report() {
	}

	public String getMsgID() {
		return msgID;
	}

	public String getSubmit_date() {
		return submit_date;
	}

	public String getDone_date() {
		return done_date;
	}

	public String getStat() {
		return stat;
	}

	public String getTxt() {
		return txt;
	}

	public String getSrcTermID() {
		return srcTermID;
	}

	public String getDestTermID() {
		return destTermID;
	}
}
