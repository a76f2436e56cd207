/*
 * Keeps alarms, their repeat and ringtone settings, a pool of songs and one receiver flag in four
 * SQLite tables, and keeps scheduled alarms and the home-screen widget in step with those rows. An
 * alarm is one header row (time text, hour, minute, active flag) plus a detail row whose header_id
 * holds the header's id. AlarmDetail carries that id as its group id, and every detail write
 * matches on it. Writes that change timing first update the rows and close the database, then hand
 * the header and detail to an AlarmCreater to schedule or cancel. The methods share the db, query
 * and query_cursor fields, so each call replaces the previous call's values; the two methods that
 * return a Cursor leave it open for the caller.
 */
package com.torlebex.alarmshuffle;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.torlebex.alarmshuffle.essentials.Albums;
import com.torlebex.alarmshuffle.essentials.Artists;
import com.torlebex.alarmshuffle.essentials.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * As a SQLiteOpenHelper, the platform calls onCreate when the named database does not exist yet
 * and onUpgrade when database_version is higher than the version stored in the file.
 */
public class SQLHelper extends SQLiteOpenHelper {

    /**
     * Reassigned at the start of nearly every method and closed at the end of most of them; a
     * method that calls another (activateReceiver calling isReceiver, getActiveSongs calling
     * getActiveSongCount) has this field overwritten in between.
     */
    private SQLiteDatabase db;
    private AlarmHeader alarmHeader;
    private List<AlarmHeader> listAlarmHeader;
    private AlarmDetail alarmDetail;
    private List<AlarmDetail> listAlarmDetail;
    private String create_tables_sql, full_time;
    private Context context;
    /**
     * Holds the most recent raw query's cursor; getActiveSongs and getTodaysAlarmDetails return it
     * unclosed, so the caller owns closing it.
     */
    private Cursor query_cursor;
    private String query;
    private RingtoneCreater ringtoneCreater;
    /**
     * Written only by getLatestAlarmID, which also returns it.
     */
    private int latestID;
    /**
     * SQLite column names are case-insensitive, so the raw queries below can write ID, HEADER_ID
     * or ACTIVE in capitals and still hit these lower-case columns.
     */
    public static final String create = "CREATE TABLE", KEY_ID = "id", KEY_HEADER_ID = "header_id", KEY_TABLE_ID = "table_id";
    /**
     * Raising this number makes the helper run onUpgrade, which drops and rebuilds every table.
     */
    public static final int database_version = 1;
    private Songs songs;
    private ArrayList<Songs> listSongs;
    /**
     * Used in the WHERE clauses of the album, artist and music-flag bulk updates.
     */
    public static final String KEY_ALBUM = "album", KEY_ARTIST = "artist", KEY_MUSIC = "music";

    /**
     * The context is kept because table and column names are read from string resources on every
     * call; those resources must spell the same names as the CREATE statements in onCreate.
     */
    public SQLHelper(Context context) {
        super(context, context.getResources().getString(R.string.database_name), null, database_version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes getAllHeaders reads: 0 id, 1 full_time, 2
        // hour, 3 minute, 4 active.
        create_tables_sql = create + " " + context.getResources().getString(R.string.header_table)
                + " ( "
                + KEY_ID + " \t\t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
                + "full_time" + "\tTEXT, "
                + "hour" + "\t\t\tINTEGER, "
                + "minute" + "\t\tINTEGER, "
                + "active" + " \t\tINTEGER "
                + ")";
        db.execSQL(create_tables_sql);

        // Index order read back by getAllDetails and getSingleDetail: 0 detail_id, 1 header_id, 2
        // repeat, 3 to 9 the seven day flags from Sunday to Saturday, 10 label, 11 ringtone, 12
        // ringtone_name.
        create_tables_sql = create + " " + context.getResources().getString(R.string.detail_table)
                + " ( "
                + "detail_id" + " \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_HEADER_ID + " \t\tINTEGER, "
                + "repeat" + "\t\t\tINTEGER, "
                + "sunday" + "\t\t\tINTEGER, "
                + "monday" + "\t\t\tINTEGER, "
                + "tuesday" + "\t\t\tINTEGER, "
                + "wednesday" + "\t\tINTEGER, "
                + "thursday" + "\t\t\tINTEGER, "
                + "friday" + "\t\t\tINTEGER, "
                + "saturday" + "\t\t\tINTEGER, "
                + "label" + "\t\t\tTEXT, "
                + "ringtone" + "\t\t\tTEXT, "
                + "ringtone_name" + "\tTEXT "
                + ")";
        db.execSQL(create_tables_sql);

        // Songs rows are turned into objects by passing columns 0 to 9 to the Songs constructor in
        // this exact order, so adding or moving a column here shifts every argument.
        create_tables_sql = create + " " + context.getResources().getString(R.string.songs_table)
                + " ( "
                + KEY_TABLE_ID + "\t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path" + "\t\t\tTEXT, "
                + "song_id" + "\t\tINTEGER, "
                + "title" + "\t\tTEXT, "
                + "display_name" + "\tTEXT, "
                + KEY_ARTIST + " \t\tTEXT, "
                + KEY_ALBUM + " \t\tTEXT, "
                + "duration" + "\t\tINTEGER, "
                + "active" + "\t\tINTEGER, "
                + KEY_MUSIC + "\t\tINTEGER "
                + ")";
        db.execSQL(create_tables_sql);

        // No key is declared; activateReceiver and deActivateReceiver keep at most one row, with
        // id 1.
        create_tables_sql = create + " " + context.getResources().getString(R.string.receiver_table)
                + " ( "
                + KEY_ID + "\t\tINTEGER, "
                + "receiver" + "\tINTEGER "
                + ")";
        db.execSQL(create_tables_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping all four tables loses every stored alarm and song; onCreate then rebuilds them
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + context.getResources().getString(R.string.header_table));
        db.execSQL("DROP TABLE IF EXISTS " + context.getResources().getString(R.string.detail_table));
        db.execSQL("DROP TABLE IF EXISTS " + context.getResources().getString(R.string.songs_table));
        db.execSQL("DROP TABLE IF EXISTS " + context.getResources().getString(R.string.receiver_table));
        onCreate(db);
    }

    /**
     * Adds the songs and receiver tables to an existing database that lacks them; existing tables
     * and their rows are left as they are, and the alarm tables are not touched.
     */
    public void createTablesIfNot() {
        db = this.getWritableDatabase();
        create_tables_sql = create + " IF NOT EXISTS " + context.getResources().getString(R.string.songs_table)
                + " ( "
                + KEY_TABLE_ID + "\t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path" + "\t\t\tTEXT, "
                + "song_id" + "\t\tINTEGER, "
                + "title" + "\t\tTEXT, "
                + "display_name" + "\tTEXT, "
                + KEY_ARTIST + " \t\tTEXT, "
                + KEY_ALBUM + " \t\tTEXT, "
                + "duration" + "\t\tINTEGER, "
                + "active" + "\t\tINTEGER, "
                + KEY_MUSIC + "\t\tINTEGER "
                + ")";
        db.execSQL(create_tables_sql);

        create_tables_sql = create + " IF NOT EXISTS " + context.getResources().getString(R.string.receiver_table)
                + " ( "
                + KEY_ID + "\t\tINTEGER, "
                + "receiver" + "\tINTEGER "
                + ")";
        db.execSQL(create_tables_sql);
    }

    /**
     * Reads the receiver column of the first row and reports true only for 1. It needs the row to
     * exist, which activateReceiver creates.
     */
    public boolean getReceiver() {
        db = this.getReadableDatabase();
        query = "SELECT RECEIVER FROM " + context.getResources().getString(R.string.receiver_table);
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        int receiver = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return receiver == 1;
    }

    /**
     * Works as an upsert: it updates the id 1 row when isReceiver finds it, otherwise it inserts
     * that row, so repeated calls never add a second row.
     */
    public void activateReceiver() {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isReceiver()) {
            values.put("receiver", 1);
            db.update(context.getResources().getString(R.string.receiver_table), values, KEY_ID + " = ?",
                    new String[]{String.valueOf(1)});
        } else {
            values.put(KEY_ID, 1);
            values.put("receiver", 1);
            db.insert(context.getResources().getString(R.string.receiver_table), null, values);
        }
        db.close();
    }

    /**
     * Only clears the flag on an existing row; when there is no row nothing is written, and
     * isReceiver keeps reporting false.
     */
    public void deActivateReceiver() {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isReceiver()) {
            values.put("receiver", 0);
            db.update(context.getResources().getString(R.string.receiver_table), values, KEY_ID + " = ?",
                    new String[]{String.valueOf(1)});
        }
        db.close();
    }

    /**
     * True when the row with id 1 exists, whatever its receiver value, so it tells whether the row
     * exists rather than whether the flag is on.
     */
    public boolean isReceiver() {
        boolean isReceiver;
        db = this.getReadableDatabase();
        query = "SELECT * FROM " + context.getResources().getString(R.string.receiver_table) +
                " WHERE ID = 1";
        query_cursor = db.rawQuery(query, null);
        isReceiver = query_cursor.getCount() != 0;
        query_cursor.close();
        return isReceiver;
    }

    /**
     * New headers always start active (1); full_time is computed by timeFormat from the device's
     * current 12/24-hour setting.
     */
    public int addAlarmHeader(AlarmHeader alarmHeader) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.full_time), timeFormat(alarmHeader));
        values.put(context.getResources().getString(R.string.hour), alarmHeader.getHour());
        values.put(context.getResources().getString(R.string.minute), alarmHeader.getMinute());
        values.put(context.getResources().getString(R.string.active), 1);
        db.insert(context.getResources().getString(R.string.header_table), null, values);
        db.close();
        // With AUTOINCREMENT, ids only grow and are not reused, so right after the insert MAX(id)
        // is this row's id; for example, after alarm 7 is deleted the next insert gets 8, not 7.
        return getLatestAlarmID();
    }

    /**
     * Returns the highest header id as an int; addAlarmHeader relies on it to return the id of the
     * row it has just inserted.
     */
    public int getLatestAlarmID() {
        db = this.getReadableDatabase();
        query = "SELECT MAX(ID) AS ID FROM " + context.getResources().getString(R.string.header_table);
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        latestID = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return latestID;
    }

    /**
     * The id parameter becomes header_id, linking this detail row to the header created by
     * addAlarmHeader; calSet is passed through to the AlarmCreater unchanged.
     */
    public void addAlarmDetail(AlarmDetail alarmDetail, int id, Calendar calSet) throws ParseException {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.header_id), id);
        values.put(context.getResources().getString(R.string.repeat), alarmDetail.getRepeat());
        values.put(context.getResources().getString(R.string.sunday), alarmDetail.getSunday());
        values.put(context.getResources().getString(R.string.monday), alarmDetail.getMonday());
        values.put(context.getResources().getString(R.string.tuesday), alarmDetail.getTuesday());
        values.put(context.getResources().getString(R.string.wednesday), alarmDetail.getWednesday());
        values.put(context.getResources().getString(R.string.thursday), alarmDetail.getThursday());
        values.put(context.getResources().getString(R.string.friday), alarmDetail.getFriday());
        values.put(context.getResources().getString(R.string.saturday), alarmDetail.getSaturday());
        values.put(context.getResources().getString(R.string.label), alarmDetail.getLabel());
        // The ringtone is picked here and copied into both the AlarmDetail and the row, so the
        // alarm scheduled below and the stored row name the same ringtone.
        ringtoneCreater = new RingtoneCreater(context);
        String ringtone = ringtoneCreater.getRingtone();
        String name = ringtoneCreater.getRingtoneName();
        alarmDetail.setRingtone(ringtone);
        alarmDetail.setRingtone_name(name);
        values.put(context.getResources().getString(R.string.ringtone_col), ringtone);
        values.put(context.getResources().getString(R.string.ringtone_name), name);
        long insert = db.insert(context.getResources().getString(R.string.detail_table), null, values);
        // insert returns -1 on failure. The alarm is scheduled only when the row was actually
        // stored; a repeating detail (one that undo restores) is set daily.
        if (insert != Constants.DB_ERROR) {
            if (alarmDetail.getRepeat() == 1) {
                AlarmsTab.alarmCreater.createRepeatingAlarm(alarmDetail, calSet);
            } else {
                AlarmsTab.alarmCreater.createAlarm(alarmDetail, calSet, true);
            }
        }
        db.close();
    }

    /**
     * Rewrites hour, minute, active flag and a freshly formatted full_time for the header with
     * this id. It returns the number of rows changed (0 when the id is not found) and schedules
     * nothing.
     */
    public int updateAlarmHeader(AlarmHeader alarmHeader) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.hour), alarmHeader.getHour());
        values.put(context.getResources().getString(R.string.minute), alarmHeader.getMinute());
        values.put(context.getResources().getString(R.string.active), alarmHeader.getOn());
        values.put(context.getResources().getString(R.string.full_time), timeFormat(alarmHeader));
        int row = db.update(context.getResources().getString(R.string.header_table), values, KEY_ID + " = ?",
                new String[]{String.valueOf(alarmHeader.getId())});
        db.close();
        return row;
    }

    /**
     * The active flag is stored first; then a fresh AlarmCreater activates the alarm when the flag
     * is 1 and cancels it for any other value.
     */
    public void updateAlarmPower(AlarmHeader alarmHeader, AlarmDetail alarmDetail) throws ParseException {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), alarmHeader.getOn());
        db.update(context.getResources().getString(R.string.header_table), values, KEY_ID + " = ?",
                new String[]{String.valueOf(alarmHeader.getId())});
        db.close();
        AlarmCreater alarmCreater = new AlarmCreater(context);
        if (alarmHeader.getOn() == 1) {
            alarmCreater.activateAlarm(alarmHeader, alarmDetail, true);
        } else {
            alarmCreater.cancelAlarm(alarmHeader, false);
        }
    }

    /**
     * full_time is recomputed with the hour and minute so the stored text matches the new time;
     * the active flag is left as it is, and the alarm is rescheduled through the shared AlarmsTab
     * creator.
     */
    public void updateAlarmTime(AlarmHeader alarmHeader, AlarmDetail alarmDetail) throws ParseException {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.full_time), timeFormat(alarmHeader));
        values.put(context.getResources().getString(R.string.hour), alarmHeader.getHour());
        values.put(context.getResources().getString(R.string.minute), alarmHeader.getMinute());
        db.update(context.getResources().getString(R.string.header_table), values, KEY_ID + " = ?",
                new String[]{String.valueOf(alarmHeader.getId())});
        db.close();
        AlarmsTab.alarmCreater.activateAlarm(alarmHeader, alarmDetail, true);
    }

    /**
     * Overwrites every detail column except header_id on the rows whose header_id equals the group
     * id, then refreshes the widget. It does not reschedule, and returns the number of rows
     * changed.
     */
    public int updateAlarmDetail(AlarmDetail alarmDetail) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.repeat), alarmDetail.getRepeat());
        values.put(context.getResources().getString(R.string.sunday), alarmDetail.getSunday());
        values.put(context.getResources().getString(R.string.monday), alarmDetail.getMonday());
        values.put(context.getResources().getString(R.string.tuesday), alarmDetail.getTuesday());
        values.put(context.getResources().getString(R.string.wednesday), alarmDetail.getWednesday());
        values.put(context.getResources().getString(R.string.thursday), alarmDetail.getThursday());
        values.put(context.getResources().getString(R.string.friday), alarmDetail.getFriday());
        values.put(context.getResources().getString(R.string.saturday), alarmDetail.getSaturday());
        values.put(context.getResources().getString(R.string.label), alarmDetail.getLabel());
        values.put(context.getResources().getString(R.string.ringtone_col), alarmDetail.getRingtone());
        values.put(context.getResources().getString(R.string.ringtone_name), alarmDetail.getRingtone_name());
        int row = db.update(context.getResources().getString(R.string.detail_table), values, KEY_HEADER_ID + " = ?",
                new String[]{String.valueOf(alarmDetail.getGroup_ID())});
        db.close();
        updateWidget();
        return row;
    }

    /**
     * Changes only the repeat flag, then reschedules with the same header and detail.
     */
    public void updateRepeat(AlarmHeader alarmHeader, AlarmDetail alarmDetail) throws ParseException {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.repeat), alarmDetail.getRepeat());
        db.update(context.getResources().getString(R.string.detail_table), values, KEY_HEADER_ID + " = ?",
                new String[]{String.valueOf(alarmDetail.getGroup_ID())});
        db.close();
        AlarmsTab.alarmCreater.activateAlarm(alarmHeader, alarmDetail, false);
    }

    /**
     * Writes the seven day flags. When the zero-days case also clears repeat on the object, the
     * later activateAlarm call and the stored row agree.
     */
    public void updateAlarmDays(AlarmDetail alarmDetail, AlarmHeader alarmHeader) throws ParseException {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.sunday), alarmDetail.getSunday());
        values.put(context.getResources().getString(R.string.monday), alarmDetail.getMonday());
        values.put(context.getResources().getString(R.string.tuesday), alarmDetail.getTuesday());
        values.put(context.getResources().getString(R.string.wednesday), alarmDetail.getWednesday());
        values.put(context.getResources().getString(R.string.thursday), alarmDetail.getThursday());
        values.put(context.getResources().getString(R.string.friday), alarmDetail.getFriday());
        values.put(context.getResources().getString(R.string.saturday), alarmDetail.getSaturday());
        // No day selected any more: the alarm can no longer repeat
        if (alarmDetail.getDays() == 0) {
            values.put(context.getResources().getString(R.string.repeat), 0);
            alarmDetail.setRepeat(0);
        }
        // The update must finish before activateAlarm, which receives the possibly changed
        // alarmDetail.
        db.update(context.getResources().getString(R.string.detail_table), values, KEY_HEADER_ID + " = ?",
                new String[]{String.valueOf(alarmDetail.getGroup_ID())});
        db.close();
        AlarmsTab.alarmCreater.activateAlarm(alarmHeader, alarmDetail, false);
    }

    /**
     * Runs after an alarm has rung. It stores the detail's current ringtone and name by group id,
     * then closes the database, clears the notification and refreshes the widget.
     */
    public void afterRanged(AlarmDetail alarmDetail) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.ringtone_col), alarmDetail.getRingtone());
        values.put(context.getResources().getString(R.string.ringtone_name), alarmDetail.getRingtone_name());
        db.update(context.getResources().getString(R.string.detail_table), values, KEY_HEADER_ID + " = ?",
                new String[]{String.valueOf(alarmDetail.getGroup_ID())});

        // A one-shot alarm is switched off after it has rung
        if (alarmDetail.getRepeat() == 0) {
            ContentValues values1 = new ContentValues();
            values1.put(context.getResources().getString(R.string.active), 0);
            // The header is matched on its own id with the detail's group id, which holds that
            // same header id.
            db.update(context.getResources().getString(R.string.header_table), values1, KEY_ID + " = ?",
                    new String[]{String.valueOf(alarmDetail.getGroup_ID())});
        }

        db.close();
        // Runs after the database is closed, so the notification is cancelled only once both row
        // updates are done.
        new Notify(context).cancelNotify();
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The same broadcast updateWidget sends: WidgetProvider receives the APPWIDGET_UPDATE
        // action with these widget ids in the extra.
        int[] ids = {2, 3, 5};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Builds one AlarmHeader per header row, newest id first because of ORDER BY ID DESC; an empty
     * table gives an empty list.
     */
    public List<AlarmHeader> getAllHeaders() {
        db = this.getReadableDatabase();
        listAlarmHeader = new LinkedList<>();
        query = "SELECT * FROM " + context.getResources().getString(R.string.header_table) + " ORDER BY ID DESC";
        query_cursor = db.rawQuery(query, null);
        // moveToFirst is false for an empty result, and the isAfterLast check ends the loop after
        // the last row has been read.
        if (query_cursor.moveToFirst()) {
            do {
                if (!query_cursor.isAfterLast()) {
                    alarmHeader = new AlarmHeader();
                    // Integer columns are read as strings and parsed, using the index order fixed
                    // in onCreate.
                    alarmHeader.setId(Integer.parseInt(query_cursor.getString(0)));
                    alarmHeader.setFull_time(query_cursor.getString(1));
                    alarmHeader.setHour(Integer.parseInt(query_cursor.getString(2)));
                    alarmHeader.setMinute(Integer.parseInt(query_cursor.getString(3)));
                    alarmHeader.setOn(Integer.parseInt(query_cursor.getString(4)));

                    listAlarmHeader.add(alarmHeader);
                    query_cursor.moveToNext();
                } else break;
            } while (true);
        }
        query_cursor.close();
        db.close();
        return listAlarmHeader;
    }

    /**
     * Because of GROUP BY, a song_id with no rows gives zero result rows rather than a count of 0.
     * For example, an absent id gives getCount 0 and false; an id stored twice gives one row with
     * 2 and true.
     */
    public boolean isSongExist(String song_id) {
        db = this.getReadableDatabase();
        boolean exist = false;
        query = "SELECT COUNT(*) AS SAYI FROM " +
                context.getResources().getString(R.string.songs_table) +
                " WHERE SONG_ID = ?" +
                " GROUP BY SONG_ID";
        query_cursor = db.rawQuery(query, new String[]{String.valueOf(song_id)});
        query_cursor.moveToFirst();
        if (query_cursor.getCount() != 0) {
            if (Integer.parseInt(query_cursor.getString(0)) == 0) {
                query_cursor.close();
            } else {
                query_cursor.close();
                exist = true;
            }
        } else {
            query_cursor.close();
        }
        return exist;
    }

    /**
     * New songs start active (1). The return value is SQLiteDatabase.insert's row id, which is -1
     * when the insert fails.
     */
    public long addSong(Songs songs) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.song_path), songs.getPath());
        values.put(context.getResources().getString(R.string.song_id), songs.getSong_id());
        values.put(context.getResources().getString(R.string.title), songs.getTitle());
        values.put(context.getResources().getString(R.string.display_name), songs.getDisplayName());
        values.put(context.getResources().getString(R.string.artist), songs.getArtist());
        values.put(context.getResources().getString(R.string.album), songs.getAlbum());
        values.put(context.getResources().getString(R.string.duration), songs.getDuration());
        values.put(context.getResources().getString(R.string.active), 1);
        values.put(context.getResources().getString(R.string.music), songs.getIs_music());
        long newID = db.insert(context.getResources().getString(R.string.songs_table), null, values);
        db.close();
        return newID;
    }

    /**
     * Writes only the active flag, located by the row's table_id rather than its song_id.
     */
    public void updateSong(Songs songs) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), songs.getActive());
        db.update(context.getResources().getString(R.string.songs_table), values, KEY_TABLE_ID + " = ?",
                new String[]{String.valueOf(songs.getTable_id())});
        db.close();
    }

    /**
     * Removes a song that is no longer on the device, so a reload from the table leaves it out.
     */
    public void deleteSong(Songs songs) {
        db = this.getWritableDatabase();
        db.delete(context.getResources().getString(R.string.songs_table), KEY_TABLE_ID + " = ?",
                new String[]{String.valueOf(songs.getTable_id())});
        db.close();
    }

    /**
     * Sets the flag on every row whose album equals the name, music and non-music rows alike; the
     * value is bound as an argument, so quotes in the name need no escaping here.
     */
    public void setAlbumActive(Albums albums) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), albums.getActive());
        db.update(context.getResources().getString(R.string.songs_table), values, KEY_ALBUM + " = ?",
                new String[]{String.valueOf(albums.getName())});
        db.close();
    }

    /**
     * Same as setAlbumActive, but keyed on the artist column.
     */
    public void setArtistActive(Artists artists) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), artists.getActive());
        db.update(context.getResources().getString(R.string.songs_table), values, KEY_ARTIST + " = ?",
                new String[]{String.valueOf(artists.getName())});
        db.close();
    }

    /**
     * Counts inactive rows across the whole songs table, music flag 0 included, and returns true
     * only when there are none.
     */
    public boolean checkIfAllActive() {
        int count;
        db = this.getReadableDatabase();
        query = "SELECT COUNT(*) FROM " +
                context.getResources().getString(R.string.songs_table) +
                " WHERE ACTIVE = 0";
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        count = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return count <= 0;
    }

    /**
     * Limited to rows with music = 1, so rows flagged as non-music keep whatever active value they
     * had.
     */
    public void checkAllSongs() {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), 1);
        db.update(context.getResources().getString(R.string.songs_table), values, KEY_MUSIC + " = ?",
                new String[]{String.valueOf(1)});
        db.close();
    }

    /**
     * Mirror of checkAllSongs: clears the flag on music rows only.
     */
    public void unCheckAllSongs() {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.active), 0);
        db.update(context.getResources().getString(R.string.songs_table), values, KEY_MUSIC + " = ?",
                new String[]{String.valueOf(1)});
        db.close();
    }

    /**
     * The name is built into the SQL text, so single quotes are doubled first: Rock 'n' Roll
     * becomes 'Rock ''n'' Roll'. Returns 1 when no row for the album is inactive, which includes
     * an album with no rows, and 0 otherwise.
     */
    public int getAlbumActive(String album) {
        String album_name = "'" + album.replace("'", "''") + "'";
        int count;
        db = this.getReadableDatabase();
        query = "SELECT COUNT(*) FROM " +
                context.getResources().getString(R.string.songs_table) +
                " WHERE ALBUM = " + album_name + " AND ACTIVE = 0";
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        count = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return count <= 0 ? 1 : 0;
    }

    /**
     * Same counting as getAlbumActive, on the artist column; for example, three songs with one
     * inactive give a count of 1 and a result of 0.
     */
    public int getArtistActive(String artist) {
        String artist_name = "'" + artist.replace("'", "''") + "'";
        int count;
        db = this.getReadableDatabase();
        query = "SELECT COUNT(*) FROM " +
                context.getResources().getString(R.string.songs_table) +
                " WHERE ARTIST = " + artist_name + " AND ACTIVE = 0";
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        count = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return count <= 0 ? 1 : 0;
    }

    /**
     * Builds a Songs from the first row with this song_id, passing columns 0 to 9 in table order.
     * It needs at least one matching row.
     */
    public Songs getIndividualSong(String song_id) {
        db = this.getReadableDatabase();
        query = "SELECT * FROM " + context.getResources().getString(R.string.songs_table) +
                " WHERE SONG_ID = ?";
        query_cursor = db.rawQuery(query, new String[]{String.valueOf(song_id)});
        query_cursor.moveToFirst();

        songs = new Songs(
                Integer.parseInt(query_cursor.getString(0)),
                query_cursor.getString(1),
                Integer.parseInt(query_cursor.getString(2)),
                query_cursor.getString(3),
                query_cursor.getString(4),
                query_cursor.getString(5),
                query_cursor.getString(6),
                Integer.parseInt(query_cursor.getString(7)),
                Integer.parseInt(query_cursor.getString(8)),
                Integer.parseInt(query_cursor.getString(9))
        );
        query_cursor.close();
        return songs;
    }

    /**
     * Only music rows (music = 1) are returned, sorted by title A to Z; each becomes a Songs built
     * the same way as in getIndividualSong.
     */
    public ArrayList<Songs> getAllSongs() {
        db = this.getReadableDatabase();
        listSongs = new ArrayList<>();
        query = "SELECT * FROM " + context.getResources().getString(R.string.songs_table) +
                " WHERE MUSIC = 1 ORDER BY TITLE ASC";
        query_cursor = db.rawQuery(query, null);
        if (query_cursor.moveToFirst()) {
            do {
                if (!query_cursor.isAfterLast()) {
                    songs = new Songs(
                            Integer.parseInt(query_cursor.getString(0)),
                            query_cursor.getString(1),
                            Integer.parseInt(query_cursor.getString(2)),
                            query_cursor.getString(3),
                            query_cursor.getString(4),
                            query_cursor.getString(5),
                            query_cursor.getString(6),
                            Integer.parseInt(query_cursor.getString(7)),
                            Integer.parseInt(query_cursor.getString(8)),
                            Integer.parseInt(query_cursor.getString(9))
                    );
                    listSongs.add(songs);
                    query_cursor.moveToNext();
                } else break;
            } while (true);
        }
        query_cursor.close();
        db.close();
        return listSongs;
    }

    /**
     * getActiveSongCount runs first and closes its own cursor before the field is reassigned, so
     * the cursor returned here is the one opened below.
     */
    public Cursor getActiveSongs() {
        db = this.getReadableDatabase();
        // Prefer active music tracks; otherwise fall back to any active entry
        if (getActiveSongCount() > 0) {
            query = "SELECT * FROM " + context.getResources().getString(R.string.songs_table) +
                    " WHERE ACTIVE = 1 AND MUSIC = 1";
            query_cursor = db.rawQuery(query, null);
        } else {
            // Reached when no active music row exists; it returns every active row, including rows
            // with music = 0, and may be empty.
            query = "SELECT * FROM " + context.getResources().getString(R.string.songs_table) +
                    " WHERE ACTIVE = 1";
            query_cursor = db.rawQuery(query, null);
        }
        return query_cursor;
    }

    /**
     * Counts rows that are both active and music, the same filter as the first branch of
     * getActiveSongs.
     */
    public int getActiveSongCount() {
        db = this.getReadableDatabase();
        query = "SELECT COUNT(*) SAYI FROM " + context.getResources().getString(R.string.songs_table) +
                " WHERE ACTIVE = 1 AND MUSIC = 1";
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        int count = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        return count;
    }

    /**
     * Reads from index 1 on, so detail_id is skipped and the group id comes from header_id. The
     * HEADER_ID DESC order matches getAllHeaders' ID DESC order, so the two lists line up by
     * position when each header has exactly one detail row.
     */
    public List<AlarmDetail> getAllDetails() {
        int[] days = {0, 0, 0, 0, 0, 0, 0};
        db = this.getReadableDatabase();
        listAlarmDetail = new LinkedList<>();
        query = "SELECT * FROM " + context.getResources().getString(R.string.detail_table) + " ORDER BY HEADER_ID DESC";
        query_cursor = db.rawQuery(query, null);
        if (query_cursor.moveToFirst()) {
            do {
                if (!query_cursor.isAfterLast()) {
                    alarmDetail = new AlarmDetail();
                    alarmDetail.setGroup_ID(Integer.parseInt(query_cursor.getString(1)));
                    alarmDetail.setRepeat(Integer.parseInt(query_cursor.getString(2)));
                    alarmDetail.setSunday(Integer.parseInt(query_cursor.getString(3)));
                    alarmDetail.setMonday(Integer.parseInt(query_cursor.getString(4)));
                    alarmDetail.setTuesday(Integer.parseInt(query_cursor.getString(5)));
                    alarmDetail.setWednesday(Integer.parseInt(query_cursor.getString(6)));
                    alarmDetail.setThursday(Integer.parseInt(query_cursor.getString(7)));
                    alarmDetail.setFriday(Integer.parseInt(query_cursor.getString(8)));
                    alarmDetail.setSaturday(Integer.parseInt(query_cursor.getString(9)));
                    alarmDetail.setLabel(query_cursor.getString(10));
                    alarmDetail.setRingtone(query_cursor.getString(11));
                    alarmDetail.setRingtone_name(query_cursor.getString(12));

                    listAlarmDetail.add(alarmDetail);
                    query_cursor.moveToNext();
                } else break;
            } while (true);
        }
        query_cursor.close();
        db.close();
        return listAlarmDetail;
    }

    /**
     * Joins each active header with its detail. Cursor columns are 0 id, 1 hour, 2 minute, 3
     * repeat, and 4 to 10 the Sunday to Saturday flags. No weekday filter is applied; the caller
     * tests the day flags and must close the cursor.
     */
    public Cursor getTodaysAlarmDetails() {
        db = this.getReadableDatabase();
        query = "SELECT H.ID, H.HOUR, H.MINUTE, D.REPEAT, D.SUNDAY, D.MONDAY, D.TUESDAY, D.WEDNESDAY, D.THURSDAY, D.FRIDAY, D.SATURDAY " +
                "FROM " + context.getResources().getString(R.string.header_table) + " H " +
                "INNER JOIN " + context.getResources().getString(R.string.detail_table) + " D ON H.ID = D.HEADER_ID " +
                "WHERE H.ACTIVE = 1";
        query_cursor = db.rawQuery(query, null);
        return query_cursor;
    }

    /**
     * header_id is an int, so it is concatenated straight into the query. A fresh cursor sits
     * before the first row, so the single moveToNext lands on the first match, and at least one
     * detail row must exist for this header.
     */
    public AlarmDetail getSingleDetail(int header_id) {
        db = this.getReadableDatabase();
        query = "SELECT * FROM " + context.getResources().getString(R.string.detail_table) + " WHERE HEADER_ID = " + header_id;
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToNext();
        alarmDetail = new AlarmDetail();
        alarmDetail.setGroup_ID(Integer.parseInt(query_cursor.getString(1)));
        alarmDetail.setRepeat(Integer.parseInt(query_cursor.getString(2)));
        alarmDetail.setSunday(Integer.parseInt(query_cursor.getString(3)));
        alarmDetail.setMonday(Integer.parseInt(query_cursor.getString(4)));
        alarmDetail.setTuesday(Integer.parseInt(query_cursor.getString(5)));
        alarmDetail.setWednesday(Integer.parseInt(query_cursor.getString(6)));
        alarmDetail.setThursday(Integer.parseInt(query_cursor.getString(7)));
        alarmDetail.setFriday(Integer.parseInt(query_cursor.getString(8)));
        alarmDetail.setSaturday(Integer.parseInt(query_cursor.getString(9)));
        alarmDetail.setLabel(query_cursor.getString(10));
        alarmDetail.setRingtone(query_cursor.getString(11));
        alarmDetail.setRingtone_name(query_cursor.getString(12));
        query_cursor.close();
        db.close();
        return alarmDetail;
    }

    /**
     * True when at least one header row has active = 1.
     */
    public boolean isAnyAlarmActive() {
        int isAny;
        db = this.getReadableDatabase();
        query = "SELECT COUNT(*) FROM " +
                context.getResources().getString(R.string.header_table) +
                " WHERE ACTIVE = 1";
        query_cursor = db.rawQuery(query, null);
        query_cursor.moveToFirst();
        isAny = Integer.parseInt(query_cursor.getString(0));
        query_cursor.close();
        db.close();
        return isAny > 0;
    }

    /**
     * Removes the header and every detail row that points at it, then cancels the scheduled alarm
     * once the database has been closed.
     */
    public void deleteAlarm(AlarmHeader alarmHeader) {
        db = this.getWritableDatabase();
        db.delete(context.getResources().getString(R.string.header_table), KEY_ID + " = ?",
                new String[]{String.valueOf(alarmHeader.getId())});
        db.delete(context.getResources().getString(R.string.detail_table), KEY_HEADER_ID + " = ?",
                new String[]{String.valueOf(alarmHeader.getId())});
        db.close();
        AlarmsTab.alarmCreater.cancelAlarm(alarmHeader, true);
    }

    /**
     * Sends the widget update broadcast to WidgetProvider with a fixed array of widget ids; it
     * reads and writes no rows.
     */
    public void updateWidget() {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {2, 3, 5};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the hh:mm text stored in full_time; the result always ends with a space plus the
     * suffix. In 24-hour mode the suffix is empty, so hour 7 and minute 5 give "07:05 ".
     */
    public String timeFormat(AlarmHeader alarmHeader) {
        String hour, minute, am_pm = "";
        hour = String.valueOf(alarmHeader.getHour());
        minute = String.valueOf(alarmHeader.getMinute());
        if (DateFormat.is24HourFormat(context)) {
            if (alarmHeader.getHour() < 10) {
                hour = "0" + hour;
            }
        } else {
            // The hour is taken modulo 12 with 0 read as 12, e.g. 19 gives "07" and 0 or 12 "12".
            hour = String.valueOf((alarmHeader.getHour() + 11) % 12 + 1);
            // The same 1 to 12 value is tested, so single-digit results get a leading zero: hour
            // 13 maps to 1 and is shown as "01".
            if ((alarmHeader.getHour() + 11) % 12 + 1 < 10) {
                hour = "0" + hour;
            }
            // The suffix is decided from the raw 0 to 23 hour, not from the converted 1 to 12
            // value.
            if (alarmHeader.getHour() >= Constants.am_pm) {
                am_pm = "pm";
            } else {
                am_pm = "am";
            }
        }
        // Minutes below 10 are padded in both modes, so minute 30 stays "30" and minute 5 becomes
        // "05".
        if (alarmHeader.getMinute() < 10) {
            minute = "0" + minute;
        }
        return hour + ":" + minute + " " + am_pm;
    }
}
