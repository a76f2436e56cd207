/*
 * One click listener serves both alarm rows and song, album and artist rows. onClick dispatches on
 * the clicked view's id. Each handler edits the header, detail or media object given to the
 * constructor, writes it through AlarmsTab.database, and then refreshes the list with
 * AlarmsTab.notifyData. The constructor used decides which fields are set, so a view id must be
 * paired with one that supplies what its handler reads: btnDelete needs the Activity, and
 * tgPowerGroup needs the context and the layout. Shuffle picks a ringtone off the main thread and
 * reports back through AsyncInterface. Deleting keeps the removed header and detail so onUndo can
 * insert them again.
 */
package com.torlebex.alarmshuffle.essentials;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allavel.libs.undobar.UndoBar;
import com.torlebex.alarmshuffle.AlarmDetail;
import com.torlebex.alarmshuffle.AlarmHeader;
import com.torlebex.alarmshuffle.AlarmsTab;
import com.torlebex.alarmshuffle.Main;
import com.torlebex.alarmshuffle.R;
import com.torlebex.alarmshuffle.RingtoneCreater;
import com.torlebex.alarmshuffle.SongPreview;
import com.torlebex.alarmshuffle.Songs;
import com.torlebex.alarmshuffle.SongsTab;
import com.torlebex.alarmshuffle.customViews.TimePicker;

import java.text.ParseException;
import java.util.Calendar;

public class BellOnClick implements View.OnClickListener, AsyncInterface, UndoBar.Listener {

	private Button btnDialogCancel, btnDialogOk;
	private Context context;
	private View mView;
	private LinearLayout mLLGroups;
	private Intent mIntent;
	private AlarmHeader header;
	private AlarmHeader deletedHeader;
	private AlarmDetail detail;
	private AlarmDetail deletedDetail;
	private UndoBar undoBar;
	private Shuffle shuffle;
	/**
	 * objectType is 0 for a song, 1 for an album and 2 for an artist; only the Object constructor
	 * changes it, so every other constructor leaves it at 0.
	 */
	private int itemPos, objectType = 0;
	private Activity mActivity;
	private Dialog dialogPicker;
	private TimePickerDialog timePickerDialog;
	private TimePicker timePicker;
	private Songs mSong;
	private Albums mAlbum;
	private Artists mArtist;
	
	/**
	 * itemPos is the group index that a click on ivChildArrow passes to AlarmsTab.collapseGroup.
	 */
	public BellOnClick(View v, int header_pos){
		mView = v;
		this.itemPos = header_pos;
	}

	public BellOnClick(Context context, LinearLayout ll_gruplar, View v, AlarmHeader header, AlarmDetail detail) {
		this.context = context;
		mLLGroups = ll_gruplar;
		mView = v;
		this.header = header;
		this.detail = detail;
	}
	
	public BellOnClick(View v, AlarmHeader header, AlarmDetail detail) {
		mView = v;
		this.header = header;
		this.detail = detail;
	}
	
	public BellOnClick(View v, AlarmHeader header, AlarmDetail detail, Activity act) {
		mView = v;
		this.header = header;
		this.detail = detail;
		mActivity = act;
	}
	
	public BellOnClick(View v, AlarmDetail d, Context context) {
		this.mView = v;
		this.detail = d;
		this.context = context;
	}
	
	public BellOnClick(View v, AlarmHeader header, AlarmDetail detail, Context context, boolean fullTime) {
		mView = v;
		this.header = header;
		this.detail = detail;
		this.context = context;
	}
	
	public BellOnClick(View v, AlarmDetail d) {
		this.mView = v;
		this.detail = d;
	}
	
	/**
	 * If obj is none of the three types, objectType stays 0 and no media field is set.
	 */
	public BellOnClick(View v, Object obj, LinearLayout ll, Context context) {
		mView = v;
		if(obj instanceof Songs) {
			this.objectType = 0;
			mSong = (Songs) obj;
		} else if(obj instanceof Albums) {
			mAlbum = (Albums) obj;
			this.objectType = 1;
		} else if(obj instanceof Artists) {
			mArtist = (Artists) obj;
			this.objectType = 2;
		}
		mLLGroups = ll;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		
		// Any id not listed falls to updateDetailDays, which switches on mView, the view given to
		// the constructor, not on v.
		switch (v.getId()) {
		case R.id.checkRepeate:
			updateRepeat();
			break;
			
		case R.id.btnShuffle:
			// A new Shuffle is created on every click because an AsyncTask instance can be
			// executed only once.
			shuffle = new Shuffle();
			// The callback is set before execute so that onPostExecute can call updateList on this
			// listener.
			shuffle.updateList = this;
			shuffle.execute(detail);
			break;
			
		case R.id.tvLabelChild:
			labelDialog();
			break;
			
		case R.id.btnDelete:
			deleteAlarm();
			break;
			
		case R.id.ivChildArrow:
			AlarmsTab.collapseGroup(itemPos);
			break;
			
		case R.id.tvClockGroup:
			updateAlarmtime();
			break;
			
		case R.id.tgPowerGroup:
			try {
				setAlarmPower();
			} catch (ParseException e) {
				Log.i(Constants.errorTAG, e.getMessage());
			}
			break;
			
		case R.id.songNameLay:
			previewSong();
			break;
			
		case R.id.checkSongs:
			switch (objectType) {
			case 0:
				checkSongs();
				break;
			case 1:
				checkAlbums();
				break;
			case 2:
				checkArtists();
				break;
			default:
				break;
			}
			break;

		default:
			try {
				updateDetailDays();
			} catch (ParseException e) {
				Log.i(Constants.errorTAG, e.getMessage());
			}
			break;
		}
	}

	private void deleteAlarm() {
		// The references are kept before the row is deleted, so onUndo can insert them again.
		deletedHeader = header;
		deletedDetail = detail;

		// The builder uses mActivity, so only a listener built with the Activity constructor can
		// handle btnDelete.
		undoBar = new UndoBar.Builder(mActivity)
				.setMessage(mActivity.getResources().getString(R.string.alarm_deleted))
				.setUndoColor(mActivity.getResources().getColor(R.color.dark_turkuaz))
				.setStyle(UndoBar.Style.LOLLIPOP)
				.setDuration(Constants.undoBar_time)
				.setListener(this)
				.create();

		// The alarm is removed from the database at once; undo inserts it again rather than
		// cancelling the delete.
		AlarmsTab.database.deleteAlarm(header);
		AlarmsTab.notifyData();
		undoBar.show();
	}

	// Toggle repeat; when turned on, today's weekday is enabled.
	private void updateRepeat() {
		// Turning repeat on also switches on today's weekday; for example, on a Wednesday repeat
		// becomes 1 and wednesday becomes 1, and the other days are left alone. Turning repeat off
		// leaves every day flag as it is.
		if(detail.getRepeat() == 1){
			detail.setRepeat(0);
		}else{
			detail.setRepeat(1);
			
			switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				detail.setSunday(1);
				break;
				
			case Calendar.MONDAY:
				detail.setMonday(1);
				break;
				
			case Calendar.TUESDAY:
				detail.setTuesday(1);
				break;
				
			case Calendar.WEDNESDAY:
				detail.setWednesday(1);
				break;
				
			case Calendar.THURSDAY:
				detail.setThursday(1);
				break;
				
			case Calendar.FRIDAY:
				detail.setFriday(1);
				break;
				
			case Calendar.SATURDAY:
				detail.setSaturday(1);
				break;
			}
		}
		
		// The detail is saved first, then the repeat change is written with the header; a
		// ParseException is only logged, and the list is refreshed either way.
		AlarmsTab.database.updateAlarmDetail(detail);
		try {
			AlarmsTab.database.updateRepeat(header, detail);
		} catch (ParseException e) {
			Log.i(Constants.errorTAG, e.getMessage());
		}
		AlarmsTab.notifyData();
	}

	// Toggle alarm power and update the row background.
	private void setAlarmPower() throws ParseException {
		
		// An alarm that is on (1) is switched off and darkened with siyah; any other value
		// switches it on with light_siyah, the same colours the adapters use.
		if (header.getOn() == 1) {
			mLLGroups.setBackgroundColor(context.getResources().getColor(
					R.color.siyah));
			header.setOn(0);
		}
		else {
			mLLGroups.setBackgroundColor(context.getResources().getColor(
					R.color.light_siyah));
			header.setOn(1);
		}

		AlarmsTab.database.updateAlarmPower(header, detail);
		AlarmsTab.notifyData();
	}

	private void updateAlarmtime() {
		Calendar cal = Calendar.getInstance();
		
		SharedPreferences settings_sp = PreferenceManager.getDefaultSharedPreferences(Main.app); 
		
		// The custom picker is used only below API 21 while the time_picker_key preference is
		// false (its default); otherwise the platform TimePickerDialog is shown.
		if(Constants.androidVersion < Constants.lollipopApi && !settings_sp.getBoolean(Main.app.getResources().getString(R.string.time_picker_key), false)) {
			
			dialogPicker = new Dialog(context);
			dialogPicker.setTitle(context.getResources().getString(R.string.time_picker_title));
			dialogPicker.setContentView(R.layout.time_picker_dialog);
			timePicker = (TimePicker) dialogPicker.findViewById(R.id.timePicker);
			
			btnDialogCancel = (Button) dialogPicker.findViewById(R.id.btnPickerCancel);
			btnDialogOk = (Button) dialogPicker.findViewById(R.id.btnPickerOk);

			btnDialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogPicker.dismiss();
				}
			});
			
			btnDialogOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogPicker.dismiss();
					// The new time is stored only when OK is pressed; Cancel just closes the
					// dialog.
					header.setHour(timePicker.getCurrentHour());
					header.setMinute(timePicker.getCurrentMin());
					
					try {
						AlarmsTab.database.updateAlarmTime(header, detail);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					AlarmsTab.notifyData();
					
				}
			});
			
			dialogPicker.show();
			
		} else {
			
			// The platform dialog opens at the current clock time, not the alarm's time, and
			// follows the device's 24-hour setting.
			timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
					
					header.setHour(hourOfDay);
					header.setMinute(minute);
					
					try {
						AlarmsTab.database.updateAlarmTime(header, detail);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					AlarmsTab.notifyData();
				}}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					DateFormat.is24HourFormat(Main.app.getApplicationContext()));
			timePickerDialog.setTitle(context.getResources().getString(R.string.time_picker_title));
			timePickerDialog.show();
		}
	}

	// Label dialog for editing label of alarm.
	private void labelDialog() {

		final EditText inputLabel = new EditText(context);
		// The label is capped at Constants.max_textview_char, which is 40 characters.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(Constants.max_textview_char);
		inputLabel.setFilters(filters);
		inputLabel.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		inputLabel.setTextColor(context.getResources().getColor(R.color.dark_turkuaz));
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(context.getString(R.string.add_label));
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				detail.setLabel(inputLabel.getText().toString());
				AlarmsTab.database.updateAlarmDetail(detail);
				AlarmsTab.notifyData();
			} });
		
		// The field opens with the current label; only the positive button saves it, so closing
		// the dialog any other way discards the edit.
		inputLabel.setText(detail.getLabel());
		dialogBuilder.setView(inputLabel);
		AlertDialog labelDialog = dialogBuilder.create();
		labelDialog.show();
	}

	// Week days layout. Find which one clicked and change its activity respectively. 
	public void updateDetailDays() throws ParseException {
		// An id outside the seven day toggles changes no flag, but the detail is still saved and
		// the list refreshed.
		switch (mView.getId()) {	
		case R.id.tgSunday:
			if(detail.getSunday() == 1){
				detail.setSunday(0);
			}else{
				detail.setSunday(1);
			}
			
			break;

		case R.id.tgMonday:
			if(detail.getMonday() == 1){
				detail.setMonday(0);
			}else{
				detail.setMonday(1);
			}
			
			break;

		case R.id.tgTuesday:
			if(detail.getTuesday() == 1){
				detail.setTuesday(0);
			}else{
				detail.setTuesday(1);
			}
			
			break;

		case R.id.tgWednesday:
			if(detail.getWednesday() == 1){
				detail.setWednesday(0);
			}else{
				detail.setWednesday(1);
			}
			
			break;

		case R.id.tgThursday:
			if(detail.getThursday() == 1){
				detail.setThursday(0);
			}else{
				detail.setThursday(1);
			}
			
			break;

		case R.id.tgFriday:
			if(detail.getFriday() == 1){
				detail.setFriday(0);
			}else{
				detail.setFriday(1);
			}
			
			break;

		case R.id.tgSaturday:
			if(detail.getSaturday() == 1){
				detail.setSaturday(0);
			}else{
				detail.setSaturday(1);
			}
			
			break;
		}
		AlarmsTab.database.updateAlarmDays(detail, header);
		AlarmsTab.notifyData();
	}

	/**
	 * onPreExecute runs on the UI thread and creates the RingtoneCreater and a progress dialog.
	 * doInBackground then picks the ringtone and saves it, and onPostExecute closes the dialog and
	 * calls updateList.
	 */
	private class Shuffle extends AsyncTask<AlarmDetail, Void, Void> {

		private String path, name;
		private RingtoneCreater ringCreator;
		private ProgressDialog progDialog;
		public AsyncInterface updateList;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ringCreator = new RingtoneCreater(context);
			
			progDialog = new ProgressDialog(context);
			progDialog.setTitle(context.getResources().getString(R.string.progress_shuffle));
			progDialog.show();
		}

		@Override
		protected Void doInBackground(AlarmDetail... detail) {
			// Path and name are stored in fields so that onPostExecute, which gets no result
			// value, can pass them on.
			path = ringCreator.getRingtone();
			name = ringCreator.getRingtoneName();
			// detail[0] is the object passed to execute, the same detail this listener holds, so
			// the in-memory alarm is updated as well.
			detail[0].setRingtone(path);
			detail[0].setRingtone_name(name);
			AlarmsTab.database.updateAlarmDetail(detail[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progDialog.dismiss();
			updateList.updateList(path, name);
		}
	}

	// Is checked update song.
	private void checkSongs() {		
		// By the time onClick runs, the CheckBox has already toggled itself, so isChecked gives
		// the new state, which is stored as 1 or 0.
		mSong.setActive(((CheckBox)mView).isChecked() ? 1 : 0);
		mLLGroups.setBackgroundColor(mSong.getActive() == 1 ? context.getResources().getColor(R.color.light_siyah) : context.getResources().getColor(R.color.siyah));
		AlarmsTab.database.updateSong(mSong);
		// After each change the "check all" box is set to match whether every item is now active.
		if(AlarmsTab.database.checkIfAllActive()){
			SongsTab.checkAll.setChecked(true);
		} else {
			SongsTab.checkAll.setChecked(false);
		}
	}

	// Is checked update album.
	private void checkAlbums() {
		mAlbum.setActive(((CheckBox)mView).isChecked() ? 1 : 0);
		mLLGroups.setBackgroundColor(mAlbum.getActive() == 1 ? context.getResources().getColor(R.color.light_siyah) : context.getResources().getColor(R.color.siyah));
		AlarmsTab.database.setAlbumActive(mAlbum);
		if(AlarmsTab.database.checkIfAllActive()){
			SongsTab.checkAll.setChecked(true);
		} else {
			SongsTab.checkAll.setChecked(false);
		}
	}

	// Is checked update artist.
	private void checkArtists() {
		mArtist.setActive(((CheckBox)mView).isChecked() ? 1 : 0);
		mLLGroups.setBackgroundColor(mArtist.getActive() == 1 ? context.getResources().getColor(R.color.light_siyah) : context.getResources().getColor(R.color.siyah));
		AlarmsTab.database.setArtistActive(mArtist);
		if(AlarmsTab.database.checkIfAllActive()){
			SongsTab.checkAll.setChecked(true);
		} else {
			SongsTab.checkAll.setChecked(false);
		}
	}

	// Preview pressed song.
	private void previewSong() {
		mIntent = new Intent(context, SongPreview.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra(Constants.bundleObject, mSong);
		context.startActivity(mIntent);
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onUndo(Parcelable parcelable) {
		// The header is inserted again under a new id, and the detail's group id is rewritten to
		// that id so the two stay linked.
		int headerID = AlarmsTab.database.addAlarmHeader(deletedHeader);

		try {
			deletedDetail.setGroup_ID(headerID);
			// The alarm is inserted again with its next trigger time, worked out from the deleted
			// header's hour and minute.
			AlarmsTab.database.addAlarmDetail(deletedDetail, headerID, onTimeSet(deletedHeader));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		AlarmsTab.notifyData();
	}

	/**
	 * Builds the next trigger time. For example, at 14:30 a header set to 07:00 gives today 07:00,
	 * which is not after now, so it moves to tomorrow at 07:00. A header set to 15:00 stays today.
	 * A time exactly equal to now also moves to the next day.
	 */
	public Calendar onTimeSet(AlarmHeader header) {
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = (Calendar) calNow.clone();

		calSet.set(Calendar.HOUR_OF_DAY, header.getHour());
		calSet.set(Calendar.MINUTE, header.getMinute());
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);

		if (calSet.compareTo(calNow) <= 0)
			calSet.add(Calendar.DATE, 1);

		return calSet;
	}

	@Override
	public void updateList(String path, String name) {
		AlarmsTab.notifyData();
	}
}
