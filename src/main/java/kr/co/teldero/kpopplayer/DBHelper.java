/*
 * Keeps the app's local SQLite store of search history, playlist folders and their videos, and
 * artist records, and answers the screens' queries on them. onCreate builds four tables, and
 * onUpgrade drops all four and rebuilds them, so an upgrade loses every stored row. Write methods
 * open the writable database, run one escaped INSERT or DELETE inside a transaction, and then
 * close the database. Read methods open the readable database, copy cursor rows into lists and
 * close only the cursor. PLAYLIST_TABLE rows hang off a PLAYLIST_TITLE_TABLE id with ON DELETE
 * CASCADE, which takes effect because onOpen turns foreign keys on for each connection.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class DBHelper extends SQLiteOpenHelper {

	private final static String TAG = "DBHelper";
	private Context mContext;
	private UtilCls mUtilCls;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
		mUtilCls = new UtilCls(context);
	}

	/**
	 * Runs each time a connection opens, including after a write method has closed one, so the
	 * cascade from folders to items holds on every connection the helper hands out.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Enable foreign key constraints
		db.setForeignKeyConstraintsEnabled(true); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer query;

		// TABLE : SEARCH_HISTORY_TABLE
		query = new StringBuffer();
		query.append(" CREATE TABLE SEARCH_HISTORY_TABLE ( ");
		query.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(" SEARCH_TXT TEXT NOT NULL) ");
		db.execSQL(query.toString());
	
		// TABLE : PLAYLIST_TITLE_TABLE
		query = new StringBuffer();
		query.append(" CREATE TABLE PLAYLIST_TITLE_TABLE ( ");
		// INTEGER PRIMARY KEY makes PLAYLIST_ID the rowid, so addPlaylistTitle, which inserts only
		// the name, gets its id from SQLite: with ids 1 and 4 stored, the new folder gets 5.
		query.append(" PLAYLIST_ID INTEGER PRIMARY KEY NOT NULL, ");
		query.append(" PLAYLIST_NAME TEXT NOT NULL) ");
		db.execSQL(query.toString());
		
		// TABLE : PLAYLIST_TABLE
		query = new StringBuffer();
		query.append(" CREATE TABLE PLAYLIST_TABLE ( ");
		query.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// Deleting a folder row removes its items here through the cascade. Inserting an item
		// whose folder id doesn't exist fails while foreign keys are on.
		query.append(" PLAYLIST_ID INTEGER REFERENCES PLAYLIST_TITLE_TABLE (PLAYLIST_ID) ON DELETE CASCADE NOT NULL, ");
		query.append(" VIDEOID TEXT NOT NULL, ");
		query.append(" TITLE TEXT NOT NULL, ");
		query.append(" ARTIST TEXT NOT NULL, ");
		query.append(" IMG_DEF TEXT NOT NULL, ");
		query.append(" IMG_STD TEXT NOT NULL, ");
		// addPlaylist leaves FAVORITE null, and getPlayList selects it but doesn't read it.
		query.append(" FAVORITE INTEGER, ");
		// SQLite fills DATA_DATE at insert time as local-time text in the form yyyy-MM-dd
		// HH:MM:SS, which getPlayList later parses.
		query.append(" DATA_DATE DATETIME DEFAULT (datetime('now','localtime'))) ");
		db.execSQL(query.toString());
		
		//TABLE : CRM_TABLE
		query = new StringBuffer();
		query.append(" CREATE TABLE CRM_TABLE ( ");
		query.append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(" TITLE TEXT NOT NULL, ");
		query.append(" ARTIST TEXT NOT NULL, ");
		query.append(" GENRES TEXT NOT NULL, ");
		query.append(" DATA_DATE DATETIME DEFAULT (datetime('now','localtime'))) ");
		db.execSQL(query.toString());
		
		Log.d(TAG, "+++ Table 생성완료 +++");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "+++ onUpgrade:oldVersion, newVersion : "+oldVersion+", "+newVersion+" +++");

		// Dropping all four tables and then calling onCreate resets the schema, so no row survives
		// an upgrade.
		db.execSQL("drop table if exists SEARCH_HISTORY_TABLE");
		db.execSQL("drop table if exists PLAYLIST_TITLE_TABLE");
		db.execSQL("drop table if exists PLAYLIST_TABLE");
		db.execSQL("drop table if exists CRM_TABLE");
		
		onCreate(db);
	}
	
	// Delete all rows from every table
	public void delDB() {
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		// PLAYLIST_TITLE_TABLE is cleared before PLAYLIST_TABLE. With foreign keys on, its cascade
		// already empties PLAYLIST_TABLE, so the DELETE after it finds nothing to remove.
		db.execSQL("DELETE FROM SEARCH_HISTORY_TABLE");
		db.execSQL("DELETE FROM PLAYLIST_TITLE_TABLE");
		db.execSQL("DELETE FROM PLAYLIST_TABLE");
		db.execSQL("DELETE FROM CRM_TABLE");

		// Once the database is closed here, the helper reopens it on the next get*Database call.
		db.close();
	}
	
	public void addSearchHistory( String search ) {
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		// setTransactionSuccessful is reached only if execSQL doesn't throw. Otherwise
		// endTransaction rolls the insert back and the exception still reaches the caller once the
		// database is closed.
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			query.append(" INSERT INTO SEARCH_HISTORY_TABLE ( ");
			query.append(" SEARCH_TXT ) ");
			// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
			// a search for it's is stored exactly as typed.
			query.append(" VALUES (" + DatabaseUtils.sqlEscapeString(search) + ") ");
			db.execSQL(query.toString());
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}

	public ArrayList<String> getSearchHistory( )
	{
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuffer query = new StringBuffer();
		// Grouping by text keeps each distinct search once, under its newest _ID, and ordering by
		// that id puts the most recent first. Searches a, b, a inserted as ids 1, 2, 3 come back
		// as a, then b.
		query.append(" SELECT max(_ID) as ID, SEARCH_TXT FROM SEARCH_HISTORY_TABLE GROUP BY SEARCH_TXT ORDER BY ID DESC");

		Cursor cursor = db.rawQuery(query.toString(), null);
		ArrayList<String> list = new ArrayList<String>();
		
		// An empty table gives a count of 0 and an empty list, not null. The other readers below
		// follow the same pattern.
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				list.add(cursor.getString(cursor.getColumnIndex("SEARCH_TXT")));
			} while(cursor.moveToNext());	
		}
		
		cursor.close();
		return list;
	}
	
	
	public void addPlaylist(int playlistID, String videoID, String title, String artist, String imgDef, String imgStd)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			query.append(" INSERT INTO PLAYLIST_TABLE ( ");
			query.append(" PLAYLIST_ID, VIDEOID, TITLE, ARTIST, IMG_DEF, IMG_STD) ");
			// playlistID is appended as a bare number. String.valueOf turns a null videoID or
			// image URL into the four-letter text null, so those NOT NULL columns still receive a
			// value.
			query.append(" VALUES (" + playlistID + "," + DatabaseUtils.sqlEscapeString(String.valueOf(videoID)) + 
					"," + DatabaseUtils.sqlEscapeString(title) +
					"," + DatabaseUtils.sqlEscapeString(artist) +
					"," + DatabaseUtils.sqlEscapeString(String.valueOf(imgDef)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(imgStd)) + ") ");
			

			db.execSQL(query.toString());
			
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}

	/**
	 * Each call adds one row. getNewsPreference counts rows per artist, so two calls for the same
	 * artist give that artist a count of 2.
	 */
	public void addCRMData( String title, String artist, String genres)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			query.append(" INSERT INTO CRM_TABLE ( ");
			query.append(" TITLE, ARTIST, GENRES) ");
			query.append(" VALUES (" + DatabaseUtils.sqlEscapeString(title) + "," + DatabaseUtils.sqlEscapeString(artist) + ","+ DatabaseUtils.sqlEscapeString(String.valueOf(genres)) +") ");

			db.execSQL(query.toString());
			
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}
	
	
	public ArrayList<MusicInfoCls> getPlayList(int playlistID)
	{
		SQLiteDatabase db = getReadableDatabase();
		StringBuffer query = new StringBuffer();
		// The id is appended as a number, so it needs no escaping. There is no ORDER BY, so rows
		// come back in whatever order SQLite returns them.
		query.append(" SELECT _ID, VIDEOID, TITLE, ARTIST, IMG_DEF, IMG_STD, FAVORITE, DATA_DATE FROM PLAYLIST_TABLE WHERE PLAYLIST_ID = " + playlistID);
		
		Cursor cursor = db.rawQuery(query.toString(), null);
		ArrayList<MusicInfoCls> list = new ArrayList<MusicInfoCls>();
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				int	ID = cursor.getInt(cursor.getColumnIndex("_ID"));
				String	VIDEOID = cursor.getString(cursor.getColumnIndex("VIDEOID"));
				String	TITLE = cursor.getString(cursor.getColumnIndex("TITLE"));
				String	ARTIST = cursor.getString(cursor.getColumnIndex("ARTIST"));
				String	IMG_DEF = cursor.getString(cursor.getColumnIndex("IMG_DEF"));
				String	IMG_STD = cursor.getString(cursor.getColumnIndex("IMG_STD"));
				String	strDate = cursor.getString(cursor.getColumnIndex("DATA_DATE"));
				
				Date dataDate = null;
				// The pattern reads only up to the minutes. parse works from the start of the
				// string and ignores the trailing seconds, so the resulting Date is cut to the
				// minute.
				SimpleDateFormat dataDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					// On a ParseException, dataDate stays null and the row is still added to the
					// list.
					dataDate = dataDateFormat.parse(strDate);
				} catch (ParseException e) {
					Log.e(TAG, "+++ Parsing ISO8601 datetime failed", e);
				}
				
				MusicInfoCls music = new MusicInfoCls(ID, VIDEOID, null, IMG_DEF, IMG_STD, TITLE, ARTIST, dataDate, 0, 0);
				list.add(music);
			} while(cursor.moveToNext());	
		}
		
		cursor.close();
		return list;
		
	}

	public void deletePlayListFolder( int id )
	{
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			// Only the folder row is deleted here. Its items go with it through the ON DELETE
			// CASCADE on PLAYLIST_TABLE, which depends on the foreign keys that onOpen enables.
			query.append(" delete from PLAYLIST_TITLE_TABLE where PLAYLIST_ID = "+id);
			db.execSQL(query.toString());
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public void deletePlayListItem( int id )
	{
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			// id is an item's _ID as returned by getPlayList, not a folder id.
			query.append(" delete from PLAYLIST_TABLE where _ID = "+id);
			db.execSQL(query.toString());
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public ArrayList<String> getNewsPreference()
	{
		SQLiteDatabase db = getReadableDatabase();
		StringBuffer query = new StringBuffer();
		// Rows are grouped by ARTIST, so each count is all the plays of one artist. At most five
		// artists come back, most played first.
		query.append(" SELECT ARTIST, count(ARTIST) as count FROM CRM_TABLE GROUP BY ARTIST ORDER BY count(ARTIST) DESC limit 5");
		
		Cursor cursor = db.rawQuery(query.toString(), null);
		ArrayList<String> list = new ArrayList<String>();
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				String artist = cursor.getString(cursor.getColumnIndex("ARTIST"));
				// count is read only for the log line; the list holds artist names alone.
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				Log.d(TAG, "+++ getNewsPreference:artist, count : "+artist +", "+ count+" +++");
				list.add(artist);
			} while(cursor.moveToNext());	
		}
		
		cursor.close();
		return list;
	}
	
	public ArrayList<PlayListClass> getPlayListFolder()
	{
		SQLiteDatabase db = getReadableDatabase();
		StringBuffer query = new StringBuffer();
		query.append(" SELECT PLAYLIST_ID as id, PLAYLIST_NAME as name FROM PLAYLIST_TITLE_TABLE");
		
		Cursor cursor = db.rawQuery(query.toString(), null);
		ArrayList<PlayListClass> list = new ArrayList<PlayListClass>();
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				int	ID = cursor.getInt(cursor.getColumnIndex("id"));
				String	NAME = cursor.getString(cursor.getColumnIndex("name"));
				
				int	count = 0;
				String	image = null;
				// The AtomicReferences act as out parameters, so one helper call returns both the
				// count and the image. They start at 0 and null, and keep those values when the
				// folder has no items.
				AtomicReference<Integer> countRef = new AtomicReference<Integer>(0);
				AtomicReference<String> imageRef = new AtomicReference<String>(null);
				
				getPlaylistMusicData(ID, countRef, imageRef);
				
				count = countRef.get();
				image = imageRef.get();
				
				PlayListClass playList = new PlayListClass(ID, NAME, count, image);
				list.add(playList);
			} while(cursor.moveToNext());	
		}
		
		cursor.close();
		return list;

	}

	private void	getPlaylistMusicData(int id, AtomicReference<Integer> countRef, AtomicReference<String> imageRef)
	{
		SQLiteDatabase db = getReadableDatabase();
		StringBuffer query = new StringBuffer();
		// Filtering on one id and grouping by PLAYLIST_ID yields at most one row: the folder's
		// item count, plus img_def from one of its rows, which SQLite picks because the column
		// isn't aggregated. An empty folder yields no row at all.
		query.append(" SELECT count(*) as count, img_def as img FROM PLAYLIST_TABLE where PLAYLIST_ID = " + id + " group by PLAYLIST_ID");
		
		Cursor cursor = db.rawQuery(query.toString(), null);
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				
				int	count = cursor.getInt(cursor.getColumnIndex("count"));
				String	image = cursor.getString(cursor.getColumnIndex("img"));
				
				countRef.set(count);
				imageRef.set(image);
				
			} while(cursor.moveToNext());	
		}
		
		cursor.close();

	}
	
	public void addPlaylistTitle( String title )
	{
		SQLiteDatabase db = getWritableDatabase();
		db.rawQuery("PRAGMA journal_mode = WAL;", null).close();
		
		db.beginTransaction();
		try {
			StringBuffer	query = new StringBuffer();
			query.append(" INSERT INTO PLAYLIST_TITLE_TABLE ( ");
			query.append(" PLAYLIST_NAME ) ");
			query.append(" VALUES (" + DatabaseUtils.sqlEscapeString(title) + ") ");
			db.execSQL(query.toString());
			
			db.setTransactionSuccessful();		
		} finally {
			db.endTransaction();
			db.close();
		}

	}
	
	public int getPlayListID( String playlistName )
	{
		int	id = 0;
		
		SQLiteDatabase db = getReadableDatabase();		
		StringBuffer query = new StringBuffer();
		// When names repeat, the loop leaves the last matching row's id. When no name matches, it
		// returns 0, which SQLite never assigns automatically as a rowid.
		query.append(" SELECT PLAYLIST_ID FROM PLAYLIST_TITLE_TABLE where PLAYLIST_NAME = " + DatabaseUtils.sqlEscapeString(playlistName));

		Cursor cursor = db.rawQuery(query.toString(), null);
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				id = cursor.getInt(cursor.getColumnIndex("PLAYLIST_ID"));
			} while(cursor.moveToNext());	
		}
		
		cursor.close();
		
		return id;
	}
	

	public ArrayList<PlayListClass> getPlayListTitle()
	{
		SQLiteDatabase db = getReadableDatabase();
		StringBuffer query = new StringBuffer();
		// Unlike getPlayListFolder, this skips the per-folder item query, so every entry has a
		// count of 0 and a null image.
		query.append(" SELECT * FROM PLAYLIST_TITLE_TABLE");
		
		Cursor cursor = db.rawQuery(query.toString(), null);
		ArrayList<PlayListClass> list = new ArrayList<PlayListClass>();
		
		if (cursor.getCount() > 0) {		
			cursor.moveToFirst();		
			do {			
				
				int	ID = cursor.getInt(cursor.getColumnIndex("PLAYLIST_ID"));
				String	NAME = cursor.getString(cursor.getColumnIndex("PLAYLIST_NAME"));
				int	count = 0;
				String	image = null;

				PlayListClass playList = new PlayListClass(ID, NAME, count, image);
				list.add(playList);
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return list;
	}
	
	public boolean checkDuplicated(final String title)
	{
		SQLiteDatabase db = getReadableDatabase();		
		StringBuffer query = new StringBuffer();
		// COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) need no empty
		// check.
		query.append(" SELECT COUNT(*) FROM PLAYLIST_TITLE_TABLE WHERE PLAYLIST_NAME = " + DatabaseUtils.sqlEscapeString(title));

		Cursor cursor = db.rawQuery(query.toString(), null);
		cursor.moveToFirst();
		
		
		int count = cursor.getInt(0);
		cursor.close();
		
		boolean  ret = (count>0) ? true : false;
		Log.d(TAG, "+++ checkDuplicated:title, ret : "+title+", "+ret+" +++");
		return ret;
	}	
	

}
