/*
 * Plain holder for the header row of an alarm, read and written only through its getters and
 * setters.
 */
package com.torlebex.alarmshuffle;

/**
 * One row of the header table: the alarm's id, its formatted time, hour, minute and on flag
 * (1 on, 0 off).
 */
public class AlarmHeader {

	private int id;
	/**
	 * The display text for hour and minute that the list row and the notification show; on a
	 * 12-hour clock, hour 0 and minute 5 read 12:05 am in the tests.
	 */
	private String full_time;
	private int hour;
	private int minute;
	private int on;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFull_time() {
		return full_time;
	}

	public void setFull_time(String full_time) {
		this.full_time = full_time;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getOn() {
		return on;
	}

	public void setOn(int on) {
		this.on = on;
	}
}
