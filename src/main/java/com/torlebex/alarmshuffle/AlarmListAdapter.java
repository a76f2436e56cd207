/*
 * Feeds an ExpandableListView with one group per AlarmHeader and exactly one child per group, the
 * AlarmDetail the map holds under that header's id. Group rows show the time, label, on/off toggle
 * and a day summary. Child rows show the repeat check, seven day toggles, label, ringtone name,
 * and delete and shuffle buttons. On each bind every view is looked up again and every click
 * listener is replaced with a new BellOnClick, since rows are recycled between alarms. The view
 * fields are shared by all rows and hold only the row bound most recently, which the helper
 * methods read.
 */
package com.torlebex.alarmshuffle;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlebex.alarmshuffle.essentials.BellOnClick;
import com.torlebex.alarmshuffle.essentials.BellTextWatcher;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private List<AlarmHeader> alarmHeaders;
	private Map<Integer, AlarmDetail> alarmDetails;
	private LayoutInflater inflater;
	private String[] shortDays;
	/**
	 * These widget references are overwritten on every getChildView or getGroupView call, so they
	 * point at the row bound last.
	 */
	private LinearLayout mainChildLay, llGroup, llDays;
	private RelativeLayout rlLabel;
	private ToggleButton tgMn, tgSn, tgTu, tgWd, tgTh, tgFr, tgSt, tgActiveGroup;
	private CheckedTextView ctvRepeat;
	private TextView childLabel, tvlabelGroup, tvFullTimeGroup, tvDaysGroup, tvRingtone, tvRingtoneLabel;
	private Button btnDelete, btnShuffle;
	private ImageView ivChildArrow;
	boolean checked;
	private Typeface font, font_clock;

	/**
	 * The list and map are stored by reference and read on every bind. shortDays must hold at
	 * least eight entries, since daysHeaderFormat reads index 7. font_clock is loaded once from
	 * the assets and applied to each group's time.
	 */
	public AlarmListAdapter(Activity context, List<AlarmHeader> alarmHeaders, Map<Integer, AlarmDetail> alarmDetails) {
		this.context = context;
		this.alarmHeaders = alarmHeaders;
		this.alarmDetails = alarmDetails;

		this.shortDays = this.context.getResources().getStringArray(R.array.short_days);
		font_clock = Typeface.createFromAsset(this.context.getAssets(), "helvetica.otf");
	}

	@Override
	// GET CHILD
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group has one child. Every header id must have an
		// entry in alarmDetails, since callers cast and use the result directly.
		return alarmDetails.get(alarmHeaders.get(groupPosition).getId());
	}

	@Override
	// get CHILD ID
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0, as getChildrenCount returns 1.
		return childPosition;
	}

	@Override
	// GET CHILD VIEW
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		inflater = context.getLayoutInflater();
		// A new child layout is inflated only when there is no view to recycle. The lookups below
		// run either way, because a recycled view may still show another alarm.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child, null);
		}

		mainChildLay = (LinearLayout) convertView.findViewById(R.id.mainChildLay);
		ctvRepeat = (CheckedTextView) convertView.findViewById(R.id.checkRepeate);
		llDays = (LinearLayout) convertView.findViewById(R.id.llDays);
		tgSn = (ToggleButton) convertView.findViewById(R.id.tgSunday);
		tgMn = (ToggleButton) convertView.findViewById(R.id.tgMonday);
		tgTu = (ToggleButton) convertView.findViewById(R.id.tgTuesday);
		tgWd = (ToggleButton) convertView.findViewById(R.id.tgWednesday);
		tgTh = (ToggleButton) convertView.findViewById(R.id.tgThursday);
		tgFr = (ToggleButton) convertView.findViewById(R.id.tgFriday);
		tgSt = (ToggleButton) convertView.findViewById(R.id.tgSaturday);
		childLabel = (TextView) convertView.findViewById(R.id.tvLabelChild);
		btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		btnShuffle = (Button) convertView.findViewById(R.id.btnShuffle);
		tvRingtoneLabel = (TextView) convertView.findViewById(R.id.tvRingtoneLabel);
		tvRingtone = (TextView) convertView.findViewById(R.id.tvRingtone);
		ivChildArrow = (ImageView) convertView.findViewById(R.id.ivChildArrow);

		// repeat set check

		getRepeatCheck(ctvRepeat, llDays, groupPosition, childPosition);
		// Both helpers write into the fields bound just above, so they must run after those
		// lookups. They set the repeat check and days row, then each day toggle, from the detail.
		getDaysToggle(groupPosition, childPosition);

		// Childs LabelbTextView
		childLabel.setText(((AlarmDetail) getChild(groupPosition, childPosition)).getLabel());

		// Song Name
		tvRingtone.setText(((AlarmDetail) getChild(groupPosition, childPosition)).getRingtone_name());

		// ChildLayout background change
		if (alarmHeaders.get(groupPosition).getOn() == 1) {
			// The background follows the header's on flag, using the same two colors as the group
			// row.
			mainChildLay.setBackgroundColor(context.getResources().getColor(R.color.light_siyah));
		} else {
			mainChildLay.setBackgroundColor(context.getResources().getColor(R.color.siyah));
		}

		// Click Event

		ctvRepeat.setOnClickListener(new BellOnClick(ctvRepeat, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		// Each bind gives every widget a new BellOnClick tied to this position's header and
		// detail, replacing the one a recycled view carried for an earlier alarm.
		tgSn.setOnClickListener(new BellOnClick(tgSn, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgMn.setOnClickListener(new BellOnClick(tgMn, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgTu.setOnClickListener(new BellOnClick(tgTu, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgWd.setOnClickListener(new BellOnClick(tgWd, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgTh.setOnClickListener(new BellOnClick(tgTh, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgFr.setOnClickListener(new BellOnClick(tgFr, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		tgSt.setOnClickListener(new BellOnClick(tgSt, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition)));
		childLabel.setOnClickListener(new BellOnClick(childLabel, (AlarmDetail) getChild(groupPosition, childPosition), context));
		btnDelete.setOnClickListener(new BellOnClick(btnDelete, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, childPosition), context));
		btnShuffle.setOnClickListener(new BellOnClick(btnShuffle, (AlarmDetail) getChild(groupPosition, childPosition), context));
		ivChildArrow.setOnClickListener(new BellOnClick(ivChildArrow, groupPosition));

		return convertView;
	}

	@Override
	// CHILD COUBT
	public int getChildrenCount(int groupPosition) {
		// Fixed at one: the alarm's single detail.
		return 1;
	}

	@Override
	// GET GROUP
	public Object getGroup(int groupPosition) {
		return alarmHeaders.get(groupPosition);
	}

	@Override
	// GROUP COUNT
	public int getGroupCount() {
		return alarmHeaders.size();
	}

	@Override
	// GET GROUP ID
	public long getGroupId(int groupPosition) {
		// Ids are the headers' ids, so they stay with their alarm as hasStableIds reports.
		return alarmHeaders.get(groupPosition).getId();
	}

	@Override
	// GET GROUP VIEW
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group, null);
		}

		llGroup = (LinearLayout) convertView.findViewById(R.id.llGroup);
		rlLabel = (RelativeLayout) convertView.findViewById(R.id.rlLabels);
		tvlabelGroup = (TextView) convertView.findViewById(R.id.tvLabelGroup);
		tvFullTimeGroup = (TextView) convertView.findViewById(R.id.tvClockGroup);
		tvFullTimeGroup.setTypeface(font_clock);
		tgActiveGroup = (ToggleButton) convertView.findViewById(R.id.tgPowerGroup);
		tvDaysGroup = (TextView) convertView.findViewById(R.id.tvDaysGroup);

		// Label text watcher
		tvlabelGroup.addTextChangedListener(new BellTextWatcher(tvlabelGroup));

		// Group set Label
		String label = ((AlarmDetail) getChild(groupPosition, 0)).getLabel();
		// The group label is the detail's label, while the header supplies only the time and on
		// state.
		tvlabelGroup.setText(label);

		// Group full time set
		tvFullTimeGroup.setText(alarmHeaders.get(groupPosition).getFull_time());

		// Group on/off state and background
		if (alarmHeaders.get(groupPosition).getOn() == 1) {
			// checked is a field shared by all rows, set here only to pass the on state to the
			// toggle.
			checked = true;
			llGroup.setBackgroundColor(context.getResources().getColor(R.color.light_siyah));
		} else {
			checked = false;
			llGroup.setBackgroundColor(context.getResources().getColor(R.color.siyah));
		}
		tgActiveGroup.setChecked(checked);

		// Days Textview
		tvDaysGroup.setText(daysHeaderFormat((AlarmDetail) getChild(groupPosition, 0)));

		// Click Events
		tvFullTimeGroup.setOnClickListener(new BellOnClick(tvFullTimeGroup, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, 0), context, false));
		tgActiveGroup.setOnClickListener(new BellOnClick(context, llGroup, tgActiveGroup, (AlarmHeader) getGroup(groupPosition), (AlarmDetail) getChild(groupPosition, 0)));

		// HEADER LAYOUT LABEL AND TIME SETTINGS
		if (isExpanded) {
			// When expanded, the child row shows the label, so the group's label block is hidden
			// and takes no space.
			rlLabel.setVisibility(View.GONE);
		} else {
			rlLabel.setVisibility(View.VISIBLE);
			// Reset to VISIBLE first, since a recycled row may have been left INVISIBLE.
			tvDaysGroup.setVisibility(View.VISIBLE);

			// For a one-shot alarm that is on, the day summary becomes today or tomorrow. For a
			// one-shot alarm that is off, it is hidden but keeps its space. A repeating alarm
			// keeps the day list set earlier from daysHeaderFormat.
			if ((((AlarmHeader) getGroup(groupPosition)).getOn() == 1) && (((AlarmDetail) getChild(groupPosition, 0)).getRepeat() == 0)) {
				tvDaysGroup.setText(onDaySet(groupPosition));
			} else if (((AlarmDetail) getChild(groupPosition, 0)).getRepeat() == 0) {
				tvDaysGroup.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	@Override
	// Stabil ID
	public boolean hasStableIds() {
		return true;
	}

	@Override
	// isSelectable
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are never selectable; input goes through the listeners on their own widgets.
		return false;
	}

	// Observer
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * Applies the same rule as AlarmCreater.timeAdjust: the header's time today with seconds
	 * zeroed, where a time at or before now counts as tomorrow. At 14:00 a 09:15 alarm reads
	 * tomorrow and a 16:45 alarm reads today.
	 */
	public String onDaySet(int groupPosition) {

		Calendar calNow = Calendar.getInstance();
		Calendar calSet = (Calendar) calNow.clone();

		calSet.set(Calendar.HOUR_OF_DAY, ((AlarmHeader) getGroup(groupPosition)).getHour());
		calSet.set(Calendar.MINUTE, ((AlarmHeader) getGroup(groupPosition)).getMinute());
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);

		if (calSet.compareTo(calNow) <= 0) {
			// Today Set time passed, count to tomorrow
			return context.getResources().getString(R.string.tomorrow);

		} else {
			// Today Set time hasn't passed, count to today
			return context.getResources().getString(R.string.today);
		}

	}

	// ///////////////Buttons Toggle Settings
	// LOCAL METHODES
	// GET STATUS OF DAY TOGGLE
	public void getDaysToggle(int groupPosition, int childPosition) {
		// A day flag of 1 checks its toggle and any other value unchecks it. The toggles written
		// are those bound by the latest getChildView call.
		int sundayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getSunday();
		int mondayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getMonday();
		int tuesdayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getTuesday();
		int wednesdayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getWednesday();
		int thursdayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getThursday();
		int fridayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getFriday();
		int saturdayValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getSaturday();

		if (sundayValue == 1) {
			tgSn.setChecked(true);
		} else {
			tgSn.setChecked(false);
		}

		if (mondayValue == 1) {
			tgMn.setChecked(true);
		} else {
			tgMn.setChecked(false);
		}

		if (tuesdayValue == 1) {
			tgTu.setChecked(true);
		} else {
			tgTu.setChecked(false);
		}

		if (wednesdayValue == 1) {
			tgWd.setChecked(true);
		} else {
			tgWd.setChecked(false);
		}

		if (thursdayValue == 1) {
			tgTh.setChecked(true);
		} else {
			tgTh.setChecked(false);
		}

		if (fridayValue == 1) {
			tgFr.setChecked(true);
		} else {
			tgFr.setChecked(false);
		}

		if (saturdayValue == 1) {
			tgSt.setChecked(true);
		} else {
			tgSt.setChecked(false);
		}

	}

	// GET STATUS OF REPEAT TOGGLE
	public void getRepeatCheck(CheckedTextView checkRepeat, LinearLayout llDays, int groupPosition, int childPosition) {
		// A repeat value of 1 shows the days row and checks the box. Any other value hides the row
		// with GONE, so it takes no space, and clears the check.
		int repeatValue = ((AlarmDetail) getChild(groupPosition, childPosition)).getRepeat();

		if (repeatValue == 1) {
			llDays.setVisibility(View.VISIBLE);
			checkRepeat.setChecked(true);
		} else {
			llDays.setVisibility(View.GONE);
			checkRepeat.setChecked(false);
		}
	}

	// Short Days lable Format
	public String daysHeaderFormat(AlarmDetail alarmDetail) {

		// Day names are appended Sunday through Saturday with nothing between them, so any
		// separator must be part of each shortDays entry. With no day set, the result is the empty
		// string.
		String dayString = "";
		if (alarmDetail.getSunday() == 1) {
			dayString = dayString + shortDays[0];
		}
		if (alarmDetail.getMonday() == 1) {
			dayString = dayString + shortDays[1];
		}
		if (alarmDetail.getTuesday() == 1) {
			dayString = dayString + shortDays[2];
		}
		if (alarmDetail.getWednesday() == 1) {
			dayString = dayString + shortDays[3];
		}
		if (alarmDetail.getThursday() == 1) {
			dayString = dayString + shortDays[4];
		}
		if (alarmDetail.getFriday() == 1) {
			dayString = dayString + shortDays[5];
		}
		if (alarmDetail.getSaturday() == 1) {
			dayString = dayString + shortDays[6];
		}

		// A summary of 20 characters or more is replaced by the single entry at index 7 of
		// shortDays.
		if (dayString.length() >= 20) {
			dayString = shortDays[7];
		} else {
			// A trailing comma is cut.
			if (dayString.endsWith(",")) {
				dayString = dayString.substring(0, dayString.length() - 1);
			}

		}

		return dayString;
	}

	// Delete Alarm
	private void deleteAlarm(AlarmHeader header) {
		Main.database.deleteAlarm(header);

	}

}
