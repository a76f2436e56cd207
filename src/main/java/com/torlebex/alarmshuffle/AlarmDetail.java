/*
 * Plain holder for the detail row of an alarm: every field is written through its setter and read
 * through its getter with no checks, and getDays is the only derived value.
 */
package com.torlebex.alarmshuffle;

/**
 * One row of the detail table, stored under its header's id (group_ID): the repeat flag, one flag
 * per weekday (1 set), the label and the ringtone's path and name.
 */
public class AlarmDetail {

	/**
	 * Matches AlarmHeader's id; the tests look a detail up with getSingleDetail(header.getId()).
	 */
	private int group_ID;
	/**
	 * 1 while the alarm repeats; the row tests expect it to become 1 when repeat is ticked and to
	 * fall back to 0 when the last day is unticked.
	 */
	private int repeat;
	private int sunday, monday, tuesday, wednesday, thursday, friday, saturday;
	private String label;
	private String ringtone;
	private String ringtone_name;

	/**
	 * The number of weekdays set; 0 means no day is set.
	 */
	public int getDays() {
		// The sum counts days only while each flag holds 0 or 1; Monday and Friday set give
		// 0+1+0+0+0+1+0 = 2.
		return sunday + monday + tuesday + wednesday + thursday + friday + saturday;
	}

	public int getGroup_ID() {
		return group_ID;
	}

	public void setGroup_ID(int group_ID) {
		this.group_ID = group_ID;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getSunday() {
		return sunday;
	}

	public void setSunday(int sunday) {
		this.sunday = sunday;
	}

	public int getMonday() {
		return monday;
	}

	public void setMonday(int monday) {
		this.monday = monday;
	}

	public int getTuesday() {
		return tuesday;
	}

	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}

	public int getWednesday() {
		return wednesday;
	}

	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}

	public int getThursday() {
		return thursday;
	}

	public void setThursday(int thursday) {
		this.thursday = thursday;
	}

	public int getFriday() {
		return friday;
	}

	public void setFriday(int friday) {
		this.friday = friday;
	}

	public int getSaturday() {
		return saturday;
	}

	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRingtone() {
		return ringtone;
	}

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	public String getRingtone_name() {
		return ringtone_name;
	}

	public void setRingtone_name(String ringtone_name) {
		this.ringtone_name = ringtone_name;
	}
}
