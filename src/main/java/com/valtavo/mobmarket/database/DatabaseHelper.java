/*
 * Defines and builds the app's local SQLite schema, one CREATE TABLE string per table, with column
 * names taken from TableData. Nothing touches the file when DatabaseHelper is constructed. The
 * first getDatabase call opens it, and on a device with no file yet, SQLiteOpenHelper runs
 * onCreate, which executes the fourteen strings in turn. Later calls hand back the already open
 * database. No statement declares a foreign key, so links between tables, such as a feature
 * value's feature_id, are kept by the callers and never checked by SQLite.
 */
package com.valtavo.mobmarket.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's local tables, named by TableData. Content tables keep the server's id as their
 * primary key, so a second insert of the same id fails and is skipped. The parking table numbers
 * its own rows, and user_feature_values numbers them in local_id, because a value chosen on the
 * device has no server id (0) until it is synced. Flags of user_feature_values are stored as the
 * text "true" or "false".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name under the app's database directory; changing it makes the app start from an empty,
	 * newly created database and leave the old file in place.
	 */
	private static final String DATABASE_NAME = "mobmarket.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A missing file gets
	 * onCreate; an existing file with a lower stored version gets onUpgrade instead of onCreate.
	 * Any table added to onCreate after a raise must therefore also be created in onUpgrade, or
	 * devices that already have the file never get it.
	 */
	private static final int DATABASE_VERSION = 1;

	// Latitude and longitude are read back as text and parsed (AccessDataSource). A TEXT column
	// keeps the digits SQLite writes for the double; a cursor would give a REAL column's value in
	// short %g form (six digits), losing precision.
	private static final String CREATE_TABLE_PROJECT = "CREATE TABLE " + TableData.TABLE_NAME_PROJECT + " ("
			+ TableData.TABLE_PROJECT_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_PROJECT_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_ADDRESS + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_PHONE + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_EMAIL + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_LATITUDE + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_LONGITUDE + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_APP_KEY + " TEXT, "
			+ TableData.TABLE_PROJECT_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * Keyed by the server id like the content tables; it only holds titles and the change stamp,
	 * not the sessions kept in the parking table below.
	 */
	private static final String CREATE_TABLE_PROJECT_PARKING = "CREATE TABLE " + TableData.TABLE_NAME_PROJECT_PARKING + " ("
			+ TableData.TABLE_PROJECT_PARKING_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_PROJECT_PARKING_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_PROJECT_PARKING_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_PROJECT_PARKING_COLUMN_INT_UPDATED_AT + " INTEGER)";

	// Start and finish times are milliseconds; INTEGER keeps them as whole numbers, which
	// AccessDataSource parses back from their text.
	private static final String CREATE_TABLE_PARKING = "CREATE TABLE " + TableData.TABLE_NAME_PARKING + " ("
			+ TableData.TABLE_PARKING_COLUMN_PARKING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TableData.TABLE_PARKING_COLUMN_PARKING_PARKING_ID + " INTEGER, "
			+ TableData.TABLE_PARKING_COLUMN_SECTOR_NAME + " TEXT, "
			+ TableData.TABLE_PARKING_COLUMN_DATE_TIME_STARTED + " INTEGER, "
			+ TableData.TABLE_PARKING_COLUMN_DATE_TIME_FINISHED + " INTEGER)";

	/**
	 * In SQLite, an INTEGER PRIMARY KEY column is the rowid itself, so the server id doubles as
	 * the row's storage key and lookups by id need no extra index.
	 */
	private static final String CREATE_TABLE_FEATURES = "CREATE TABLE " + TableData.TABLE_NAME_FEATURES + " ("
			+ TableData.TABLE_FEATURES_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_FEATURES_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_FEATURES_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_FEATURES_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_FEATURES_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * feature_id holds a features id as a plain number; deleting a feature leaves its values in
	 * place unless callers delete them too.
	 */
	private static final String CREATE_TABLE_FEATURE_VALUES = "CREATE TABLE " + TableData.TABLE_NAME_FEATURE_VALUES + " ("
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_FEATURE_ID + " INTEGER, "
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_FEATURE_VALUES_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * item_id and project_id point at rows of the items and project tables by value only.
	 */
	private static final String CREATE_TABLE_MENUS = "CREATE TABLE " + TableData.TABLE_NAME_MENUS + " ("
			+ TableData.TABLE_MENUS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_MENUS_COLUMN_ITEM_ID + " INTEGER, "
			+ TableData.TABLE_MENUS_COLUMN_PROJECT_ID + " INTEGER, "
			+ TableData.TABLE_MENUS_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_MENUS_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_MENUS_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_MENUS_COLUMN_ICON_URL + " TEXT, "
			+ TableData.TABLE_MENUS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * menu_id ties a submenu to its menu; rows are read in the order column, which SQLite does not
	 * keep sorted by itself.
	 */
	private static final String CREATE_TABLE_SUBMENUS = "CREATE TABLE " + TableData.TABLE_NAME_SUBMENUS + " ("
			+ TableData.TABLE_SUBMENUS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_SUBMENUS_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_SUBMENUS_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_SUBMENUS_COLUMN_KIND + " INTEGER, "
			+ TableData.TABLE_SUBMENUS_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_SUBMENUS_COLUMN_MENU_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENUS_COLUMN_PROJECT_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENUS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * submenu_id links each group to its submenu, as submenu items below do directly.
	 */
	private static final String CREATE_TABLE_SUBMENU_GROUPS = "CREATE TABLE " + TableData.TABLE_NAME_SUBMENU_GROUPS + " ("
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_SUBMENU_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_GROUPS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * A submenu item joins an item to a submenu; the same item id may appear in many rows, since
	 * only the row's own id is unique.
	 */
	private static final String CREATE_TABLE_SUBMENU_ITEMS = "CREATE TABLE " + TableData.TABLE_NAME_SUBMENU_ITEMS + " ("
			+ TableData.TABLE_SUBMENU_ITEMS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_SUBMENU_ITEMS_COLUMN_ITEM_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_ITEMS_COLUMN_SUBMENU_TAG_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_ITEMS_COLUMN_SUBMENU_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_ITEMS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * Same shape as submenu items, but joins items to submenu groups.
	 */
	private static final String CREATE_TABLE_SUBMENU_GROUP_ITEMS = "CREATE TABLE " + TableData.TABLE_NAME_SUBMENU_GROUP_ITEMS + " ("
			+ TableData.TABLE_SUBMENU_GROUP_ITEMS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_SUBMENU_GROUP_ITEMS_COLUMN_ITEM_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_GROUP_ITEMS_COLUMN_SUBMENU_GROUP_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_GROUP_ITEMS_COLUMN_SUBMENU_GROUP_TAG_ID + " INTEGER, "
			+ TableData.TABLE_SUBMENU_GROUP_ITEMS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * reference_id points at the row the image belongs to, and which table that row lives in is
	 * not fixed by the schema; the size is stored as a whole number.
	 */
	private static final String CREATE_TABLE_IMAGES = "CREATE TABLE " + TableData.TABLE_NAME_IMAGES + " ("
			+ TableData.TABLE_IMAGE_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_IMAGE_COLUMN_IMAGE_URL + " TEXT, "
			+ TableData.TABLE_IMAGE_COLUMN_THUMB_URL + " TEXT, "
			+ TableData.TABLE_IMAGE_COLUMN_REFERENCE_ID + " INTEGER, "
			+ TableData.TABLE_IMAGE_COLUMN_IMAGE_SIZE + " INTEGER, "
			+ TableData.TABLE_IMAGE_COLUMN_RESOURCE + " TEXT, "
			+ TableData.TABLE_IMAGE_COLUMN_KIND + " INTEGER, "
			+ TableData.TABLE_IMAGE_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_IMAGE_COLUMN_INT_UPDATED_AT + " INTEGER)";

	// desc is also an SQL keyword, hence the quotes around it.
	private static final String CREATE_TABLE_ITEMS = "CREATE TABLE " + TableData.TABLE_NAME_ITEMS + " ("
			+ TableData.TABLE_ITEMS_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_ITEMS_COLUMN_TITLE + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_TITLE_EN + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_PROJECT_ID + " INTEGER, "
			+ TableData.TABLE_ITEMS_COLUMN_PARENT_ITEM_ID + " INTEGER, "
			+ TableData.TABLE_ITEMS_COLUMN_DESC_SHORT + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_DESC_SHORT_EN + " TEXT, "
			+ "\"" + TableData.TABLE_ITEMS_COLUMN_DESC + "\" TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_DESC_EN + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_HIGHLIGHT_EN_URL + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_HIGHLIGHT_URL + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_ORDER + " INTEGER, "
			+ TableData.TABLE_ITEMS_COLUMN_ICON_URL + " TEXT, "
			+ TableData.TABLE_ITEMS_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * facebook_id is TEXT so long numeric ids keep every digit and any leading characters;
	 * following holds 1 for followed friends, as AppUserWithEmailsTask sets it.
	 */
	private static final String CREATE_TABLE_FRIENDS_USING_APP = "CREATE TABLE " + TableData.TABLE_NAME_FRIENDS_USING_APP + " ("
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_NAME + " TEXT, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_PICTURE_URL + " TEXT, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_EMAIL + " TEXT, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_FACEBOOK_ID + " TEXT, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_FOLLOWING + " INTEGER, "
			+ TableData.TABLE_FRIENDS_USING_APP_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * Because id is neither unique nor a key, several unsynced rows can share id 0 at once;
	 * AUTOINCREMENT makes SQLite never hand out a local_id again after its row is deleted, unlike
	 * a plain INTEGER PRIMARY KEY, which may reuse the highest freed value.
	 */
	private static final String CREATE_TABLE_USER_FEATURE_VALUES = "CREATE TABLE " + TableData.TABLE_NAME_USER_FEATURE_VALUES + " ("
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_ID + " INTEGER, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_USER_ID + " INTEGER, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_FEATURE_VALUE_ID + " INTEGER, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_NEED_SYNC + " TEXT, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_ACTIVE + " TEXT, "
			+ TableData.TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_INT_UPDATED_AT + " INTEGER)";

	/**
	 * Cheap to construct: the file is opened only by the first getDatabase call.
	 */
	public DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the platform's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called once per new file, inside a transaction that SQLiteOpenHelper opens: if any statement
	 * throws, the version is not recorded, no table is kept and onCreate runs again on the next
	 * open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order of these statements is free, since no table refers to another through a
		// constraint; each string must name a table not created earlier in this method, or execSQL
		// throws and the whole creation is rolled back.
		db.execSQL(CREATE_TABLE_PROJECT);
		db.execSQL(CREATE_TABLE_PROJECT_PARKING);
		db.execSQL(CREATE_TABLE_PARKING);
		db.execSQL(CREATE_TABLE_FEATURES);
		db.execSQL(CREATE_TABLE_FEATURE_VALUES);
		db.execSQL(CREATE_TABLE_MENUS);
		db.execSQL(CREATE_TABLE_SUBMENUS);
		db.execSQL(CREATE_TABLE_SUBMENU_GROUPS);
		db.execSQL(CREATE_TABLE_SUBMENU_ITEMS);
		db.execSQL(CREATE_TABLE_SUBMENU_GROUP_ITEMS);
		db.execSQL(CREATE_TABLE_IMAGES);
		db.execSQL(CREATE_TABLE_ITEMS);
		db.execSQL(CREATE_TABLE_FRIENDS_USING_APP);
		db.execSQL(CREATE_TABLE_USER_FEATURE_VALUES);
	}

	/**
	 * Nothing to do: there is only version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The writable database, opened again when an earlier caller closed it.
	 */
	public SQLiteDatabase getDatabase() {
		// SQLiteOpenHelper keeps the opened instance and returns the same one while it stays open,
		// so callers share one connection. The first call in a fresh install runs onCreate, so it
		// does disk work, and it throws an SQLiteException when the file cannot be opened for
		// writing.
		return getWritableDatabase();
	}
}
