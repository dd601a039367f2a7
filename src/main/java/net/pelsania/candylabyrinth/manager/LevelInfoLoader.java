/*
 * Loads level, group and purchase data from a SQLite database shipped in the assets, and keeps
 * per-level results in a separate writable stats database. The constructor copies the bundled
 * database into the app's databases folder when the stored version number differs from
 * DATABASE_VERSION or when opening fails. It then opens the stats database through its helper.
 * loadLevels reads groups, then levels joined to their groups, then stats and purchases, and each
 * stage resolves its ids through maps filled by the earlier ones, so that order must be kept.
 * saveLevelStat writes one result to both the stats table and the in-memory LevelInfo.
 */
package net.pelsania.candylabyrinth.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.pelsania.candylabyrinth.manager.dataElement.LevelGroup;
import net.pelsania.candylabyrinth.manager.dataElement.LevelInfo;
import net.pelsania.candylabyrinth.manager.dataElement.LevelStat;
import net.pelsania.candylabyrinth.manager.dataElement.Purchase;

public class LevelInfoLoader  {
	/**
	 * Result holder filled by loadLevels; each list keeps the order of its query.
	 */
	public class LevelsData {
		public List<LevelInfo> levels;
		public List<LevelGroup> groups;
        public List<Purchase> purchases;
	}

	private final static String DATABASE_VERSION_STRING = "databaseVersion";

	/**
	 * Asset name and on-disk name of the bundled database, and also the name of the
	 * SharedPreferences file that holds its copied version.
	 */
	private final static String DATABASE_NAME = "labirynth.db";
	private final static int DATABASE_VERSION = 1;

	private final static String STAT_DATABASE_NAME = "stats.db";
	private final static int STAT_DATABASE_VERSION = 1;

	private final static String LEVEL_TABLE_NAME = "level";
	private final static String LEVEL_GROUP_TABLE_NAME = "levelGroup";
	private final static String LEVEL_GROUP_SWITCH_TABLE_NAME = "levelGroup_kapcsolo";
    private final static String LEVEL_PURCHASE_TABLE_NAME = "purchases";
    private final static String LEVEL_PURCHASE_SWITCH_TABLE_NAME = "purchases_kapcsolo";

	private final static String LEVEL_STAT_TABLE_NAME = "levelStat";

	private static String ID_COLUMN = "id";
	private static String LEVEL_FILE_COLUMN = "levelFile";
	private static String LEVEL_NUMBER_COLUMN = "levelNumber";

	private static String END_ANIMATION_COLUMN = "endAnimation";
	private static String BACKGROUND_COLUMN = "background";
	private static String ANIMAL_COLUMN = "animal";
	private static String GROUP_NUM_COLUMN = "groupNum";
	private static String SOUND_COLUMN = "sound";

	private static String LEVEL_GROUP_ID_COLUMN = "levelGroup_id";
	private static String LEVEL_ID_COLUMN = "level_id";

    private static String PURCHASE_ID_COLUMN = "purchase_id";

	private static String TIME_COLUMN = "time";
	private static String CANDIES_COLUMN = "candies";

	private static String FOOTPRINT_COLUMN = "footprint";
	private static String FOOTPRINT_CW_COLUMN = "footprint_CW";
	private static String FOOTPRINT_CCW_COLUMN = "footprint_CCW";
	private static String FADE_IMAGE_COLUMN = "fadeImage";
	private static String SUTURE_VERTICAL_COLUMN = "sutureVertical";
	private static String SUTURE_HORIZONTAL_COLUMN = "sutureHorizontal";
	private static String PLAYER_COLUMN = "player";
	private static String SAD_PLAYER_COLUMN = "sadPlayer";

    private static String NAME_COLUMN = "name";
    private static String SKU_COLUMN = "sku";

	private SQLiteDatabase db;
	private SQLiteDatabase statDb;

	public LevelInfoLoader(Context context) {
		String path = context.getFilesDir().getParentFile().getAbsolutePath() +
				"/databases/";

		SharedPreferences sp = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		int actualVersion = sp.getInt(DATABASE_VERSION_STRING, 0);
		try {
			// A fresh install reads the default 0, which differs from 1, so the first start always
			// takes the copy branch. Any failure to open also lands there.
			if(actualVersion != DATABASE_VERSION) throw new Exception();

			db = SQLiteDatabase.openDatabase(path+DATABASE_NAME,
					null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch(Exception e) {
			// Outdated or missing database: copy it from the assets
			if(!new File(path).exists()) new File(path).mkdir(); 
			try {
				copyDataBase(context, path);
				db = SQLiteDatabase.openDatabase(path+DATABASE_NAME,
						null,
						SQLiteDatabase.OPEN_READWRITE);
				// The version is recorded only after the copy and the open succeed, so a failed
				// copy is retried on the next start. On failure db stays null.
				sp.edit().putInt(DATABASE_VERSION_STRING, DATABASE_VERSION).apply();
			} catch(IOException ioe) {
				ioe.printStackTrace();
			} catch(SQLiteException see) {
				see.printStackTrace();
			}
		}

		statDb = (new StatSQLiteHelper(context)).getWritableDatabase();
	}
	
	public void close() {
		if(db != null) db.close();
		if(statDb != null) statDb.close();
	}

	/**
	 * Streams the asset to path+DATABASE_NAME in 1 KB chunks and overwrites any existing file.
	 * read returns -1 at end of stream, which stops the loop.
	 */
	private void copyDataBase(Context context, String path) throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		String outFileName = path+DATABASE_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	@SuppressLint("UseSparseArrays")
	public LevelsData loadLevels() {
		LevelsData ret = new LevelsData();

        ret.groups = new LinkedList<>();
		ret.levels = new LinkedList<>();
        ret.purchases = new LinkedList<>();
		Cursor cursor = db.query(LEVEL_GROUP_TABLE_NAME, 
				new String[] { ID_COLUMN,
							END_ANIMATION_COLUMN,
							BACKGROUND_COLUMN, 
							ANIMAL_COLUMN, 
							SOUND_COLUMN, 
							GROUP_NUM_COLUMN,
							FOOTPRINT_COLUMN,
							FOOTPRINT_CW_COLUMN,
							FOOTPRINT_CCW_COLUMN,
							FADE_IMAGE_COLUMN,
							SUTURE_VERTICAL_COLUMN,
							SUTURE_HORIZONTAL_COLUMN,
							PLAYER_COLUMN,
							SAD_PLAYER_COLUMN },
				null, null, null, null, GROUP_NUM_COLUMN+" ASC");

		HashMap<Integer,LevelGroup> groupMap = new HashMap<Integer, LevelGroup>();
		while(cursor.moveToNext()) {
			// Indices follow the projection: 5 is groupNum, 3 animal, 2 background, 1
			// endAnimation, 4 sound, then 6 to 13 in projection order.
			LevelGroup group = new LevelGroup(cursor.getInt(5), 
					cursor.getString(3),
					cursor.getString(2),
					cursor.getString(1),
					cursor.getString(4), 
					cursor.getString(6),
					cursor.getString(7),
					cursor.getString(8),
					cursor.getString(9),
					cursor.getString(10),
					cursor.getString(11),
					cursor.getString(12),
					cursor.getString(13));

			ret.groups.add(group);
			// Keyed by the row id, which the join table below uses, not by group number.
			groupMap.put(cursor.getInt(0), group);
		}
		cursor.close();

		HashMap<Integer, LevelInfo> infoMap = new HashMap<Integer, LevelInfo>();
		// The inner join drops levels with no group link, and a level linked to two groups comes
		// out twice. Rows are ordered by level number across all groups.
		cursor = db.rawQuery("select l."+ID_COLUMN+",l."+
				LEVEL_FILE_COLUMN+",l."+
				LEVEL_NUMBER_COLUMN+",lgk."+
				LEVEL_GROUP_ID_COLUMN+" from "+
				LEVEL_TABLE_NAME+" l inner join "+
				LEVEL_GROUP_SWITCH_TABLE_NAME+" lgk on l."+ID_COLUMN+" = lgk."+
				LEVEL_ID_COLUMN+" order by "+LEVEL_NUMBER_COLUMN+" asc", null);

		// Each level gets the one read before it, so levels form a chain in level-number order
		// that runs across group boundaries.
		LevelInfo prevLevel = null;
		while(cursor.moveToNext()) {
			LevelInfo level = new LevelInfo(cursor.getInt(0), 
					cursor.getString(1),
					cursor.getInt(2),
					groupMap.get(cursor.getInt(3)),
					prevLevel);
			// The same object goes into its group's list, the id map and the flat list.
			groupMap.get(cursor.getInt(3)).getLevels().add(level);
			infoMap.put(level.getId(), level);

			prevLevel = level;
			ret.levels.add(level);
		}
		cursor.close();

		cursor = statDb.query(LEVEL_STAT_TABLE_NAME, new String[] { LEVEL_ID_COLUMN, TIME_COLUMN, CANDIES_COLUMN }, null, null, null, null, null);
		while(cursor.moveToNext()) {
			// Each stats row must name a level id loaded above, since the lookup result is used
			// directly.
			infoMap.get(cursor.getInt(0)).setLevelStat(new LevelStat(cursor.getInt(1), cursor.getInt(2)));
		}
		cursor.close();

        // Here columns are found by name, so projection order does not matter.
        cursor = db.query(LEVEL_PURCHASE_TABLE_NAME, new String[] { ID_COLUMN, NAME_COLUMN, SKU_COLUMN }, null, null, null, null, ID_COLUMN + " ASC");
        while(cursor.moveToNext()) {
            Purchase item = new Purchase(
                    cursor.getInt( cursor.getColumnIndex(ID_COLUMN)),
                    cursor.getString( cursor.getColumnIndex(NAME_COLUMN)),
                    cursor.getString( cursor.getColumnIndex(SKU_COLUMN)) );

            ret.purchases.add(item);
        }
        cursor.close();

        for(Purchase purchase : ret.purchases) {
            // One query per purchase, with its link rows sorted by link id.
            cursor = db.query(LEVEL_PURCHASE_SWITCH_TABLE_NAME, new String[]{ID_COLUMN, PURCHASE_ID_COLUMN, LEVEL_ID_COLUMN}, PURCHASE_ID_COLUMN + " = ?", new String[]{Integer.toString(purchase.getId())}, null, null, ID_COLUMN + " ASC");
            ArrayList<LevelInfo> levels = new ArrayList<LevelInfo>();
            while(cursor.moveToNext()) {
                int levelId = cursor.getInt(  cursor.getColumnIndex(LEVEL_ID_COLUMN) );
                // Relies on level ids running from 1 in level-number order: level_id 5 maps to
                // ret.levels.get(4), the fifth level loaded.
                levels.add( ret.levels.get( levelId - 1 ) );
            }
            purchase.setLevels( levels);
            cursor.close();
        }

		return ret;
	}
	
	public void saveLevelStat(LevelInfo levelInfo, LevelStat levelStat) {
		// Deleting first keeps at most one stats row per level from this method. The condition
		// puts the id value on the left.
		statDb.delete(LEVEL_STAT_TABLE_NAME, levelInfo.getId()+"="+LEVEL_ID_COLUMN, null);
		
		ContentValues insertValues = new ContentValues();
		insertValues.put(LEVEL_ID_COLUMN, levelInfo.getId());
		insertValues.put(TIME_COLUMN, levelStat.getBestTime());
		insertValues.put(CANDIES_COLUMN, levelStat.getTakenCandies());
		statDb.insert(LEVEL_STAT_TABLE_NAME, null, insertValues);

		// Also updates the in-memory level, so callers see the new result without reloading.
		levelInfo.setLevelStat(levelStat);
	}
	
	/**
	 * Creates the stats table on first open; stats.db lives in the app's usual databases folder.
	 */
	private class StatSQLiteHelper extends SQLiteOpenHelper {

		public StatSQLiteHelper(Context context) {
			super(context, STAT_DATABASE_NAME, null, STAT_DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table "+ LEVEL_STAT_TABLE_NAME+"("
					+ ID_COLUMN +" integer primary key autoincrement, "
					+ LEVEL_ID_COLUMN +" integer, "
					+ TIME_COLUMN +" integer, "
					+ CANDIES_COLUMN +" integer);");	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops and recreates the table, which discards all saved results.
			db.execSQL("DROP TABLE IF EXISTS "+ LEVEL_STAT_TABLE_NAME);
			onCreate(db);
		}
	}
}
