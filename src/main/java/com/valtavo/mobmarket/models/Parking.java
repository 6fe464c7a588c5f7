/*
 * Mutable record of one parking: a row id, a parking id, a sector name, and start and finish times
 * stored as longs exactly as passed in, with no unit conversion.
 */
package com.valtavo.mobmarket.models;

public class Parking {
	public Parking() {
		
	}
	
	public Parking(int id, int parkingId, String sectorName, long dateTimeStarted) {
		this.id = id;
		this.parkingId = parkingId;
		this.sectorName = sectorName;
		this.dateTimeStarted = dateTimeStarted;
	}
	
	/**
	 * Leaves id at 0 until setId assigns it.
	 */
	public Parking(int parkingId, String sectorName, long dateTimeStarted) {
		this.parkingId = parkingId;
		this.sectorName = sectorName;
		this.dateTimeStarted = dateTimeStarted;
	}
	
	int id;
	int parkingId;
	String sectorName;
	/**
	 * Both times start at 0, and no constructor sets dateTimeFinished, so it stays 0 until
	 * setDateTimeFinished runs.
	 */
	long dateTimeStarted = 0;
	long dateTimeFinished = 0;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getParkingId() {
		return parkingId;
	}
	public void setParkingId(int parkingId) {
		this.parkingId = parkingId;
	}
	public String getSectorName() {
		return sectorName;
	}
	public void setSectorName(String sectorName) {
		this.sectorName = sectorName;
	}	
	public long getDateTimeStarted() {
		return dateTimeStarted;
	}
	public void setDateTimeStarted(long dateTimeStarted) {
		this.dateTimeStarted = dateTimeStarted;
	}
	public long getDateTimeFinished() {
		return dateTimeFinished;
	}	
	public void setDateTimeFinished(long dateTimeFinished) {
		this.dateTimeFinished = dateTimeFinished;
	}
}
