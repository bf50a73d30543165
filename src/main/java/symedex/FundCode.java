/*
 * Holds one fund-code record as six strings: id, fund code, date, flag, time slot and description.
 * All six are set by the constructor. Every field except desc has a getter and a setter; desc has
 * only a setter.
 */
package symedex;

public class FundCode {
	String ID;
	String fundcode;
	String fdate;
	String symedexFlag;
	String timeFlag;
	String desc;
	public FundCode(String id, String fundcode, String fdate,
			String symedexFlag, String timeFlag, String desc) {
		super();
		this.ID=id;
		this.fundcode = fundcode;
		this.fdate = fdate;
		this.symedexFlag = symedexFlag;
		this.timeFlag = timeFlag;
		this.desc=desc;
	}

	public String getFundcode() {
		return fundcode;
	}

	public void setFundcode(String fundcode) {
		this.fundcode = fundcode;
	}

	public String getFdate() {
		return fdate;
	}

	public void setFdate(String fdate) {
		this.fdate = fdate;
	}

	public String getSymedexFlag() {
		return symedexFlag;
	}

	public void setSymedexFlag(String symedexFlag) {
		this.symedexFlag = symedexFlag;
	}

	public String getTimeFlag() {
		return timeFlag;
	}

	public void setTimeFlag(String timeFlag) {
		this.timeFlag = timeFlag;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}	
	
	/**
	 * Prints all six fields, which makes this the only way desc is read in the class.
	 */
	public String toString() {
		return "FundCode [ID=" + ID + ", fundcode=" + fundcode + ", fdate="
				+ fdate + ", symedexFlag=" + symedexFlag + ", timeFlag=" + timeFlag
				+ ", desc=" + desc + "]";
	}
}
