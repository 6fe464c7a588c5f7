/*
 * Collects the table and column names the database code uses, as string constants, so queries can
 * share one spelling of each name instead of repeating literals. The first block lists, table by
 * table, a TABLE_NAME_ constant and the names of that table's columns. A second block names tables
 * made by adding _deleteds to a base table's name. User-related tables close the class. There is
 * no state or behaviour, only fixed values.
 */
package com.valtavo.mobmarket.database;

/**
 * Every member is a compile-time constant, so the Java compiler copies the string into each class
 * that reads it. A changed value therefore reaches those classes only after they are recompiled
 * too.
 */
public class TableData {
	/**
	 * The three table names come first and their column constants follow below. The table
	 * project_parkings is plural, although its constants use the singular PROJECT_PARKING prefix.
	 */
	public static final String TABLE_NAME_PROJECT = "project";
	public static final String TABLE_NAME_PROJECT_PARKING = "project_parkings";
	public static final String TABLE_NAME_PARKING = "parking";
	/**
	 * Each column constant holds the bare column name, so strings such as id and title recur under
	 * several tables. A query joining two of these tables has to qualify such a column with its
	 * table name, or SQL rejects it as ambiguous.
	 */
	public static final String TABLE_PROJECT_COLUMN_ID = "id";
	public static final String TABLE_PROJECT_COLUMN_TITLE = "title";
	public static final String TABLE_PROJECT_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_PROJECT_COLUMN_ADDRESS = "address";
	public static final String TABLE_PROJECT_COLUMN_PHONE = "phone";
	public static final String TABLE_PROJECT_COLUMN_EMAIL = "email";
	public static final String TABLE_PROJECT_COLUMN_LATITUDE = "latitude";
	public static final String TABLE_PROJECT_COLUMN_LONGITUDE = "longitude";
	public static final String TABLE_PROJECT_COLUMN_APP_KEY = "app_key";
	/**
	 * int_updated_at holds the same string in the column sets of project, project_parkings,
	 * features, feature_values, menus, submenus, submenu_groups, submenu_items,
	 * submenu_group_items, images, items, friends_using_app and user_feature_values. The parking
	 * set does not have it.
	 */
	public static final String TABLE_PROJECT_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_PROJECT_PARKING_COLUMN_ID = "id";
	public static final String TABLE_PROJECT_PARKING_COLUMN_TITLE = "title";
	public static final String TABLE_PROJECT_PARKING_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_PROJECT_PARKING_COLUMN_INT_UPDATED_AT = "int_updated_at";
	/**
	 * These two names are easy to swap. TABLE_PARKING_COLUMN_PARKING_ID is the id column, while
	 * TABLE_PARKING_COLUMN_PARKING_PARKING_ID is a separate parking_id column.
	 */
	public static final String TABLE_PARKING_COLUMN_PARKING_ID = "id";
	public static final String TABLE_PARKING_COLUMN_PARKING_PARKING_ID = "parking_id";
	public static final String TABLE_PARKING_COLUMN_DATE_TIME_STARTED = "date_time_started";
	public static final String TABLE_PARKING_COLUMN_DATE_TIME_FINISHED = "date_time_finished";
	public static final String TABLE_PARKING_COLUMN_SECTOR_NAME = "sector_name";
	public static final String TABLE_NAME_FEATURES = "features";
	public static final String TABLE_FEATURES_COLUMN_ID = "id";
	public static final String TABLE_FEATURES_COLUMN_TITLE = "title";
	public static final String TABLE_FEATURES_COLUMN_TITLE_EN = "title_en";
	/**
	 * The ordering column is list_order in every table that has one. Unlike order, which SQL
	 * reserves as a keyword, it can appear unquoted in statements.
	 */
	public static final String TABLE_FEATURES_COLUMN_ORDER = "list_order";
	public static final String TABLE_FEATURES_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_FEATURE_VALUES = "feature_values";
	public static final String TABLE_FEATURE_VALUES_COLUMN_ID = "id";
	public static final String TABLE_FEATURE_VALUES_COLUMN_FEATURE_ID = "feature_id";
	public static final String TABLE_FEATURE_VALUES_COLUMN_TITLE = "title";
	public static final String TABLE_FEATURE_VALUES_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_FEATURE_VALUES_COLUMN_ORDER = "list_order";
	public static final String TABLE_FEATURE_VALUES_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_MENUS = "menus";
	public static final String TABLE_MENUS_COLUMN_ID = "id";
	public static final String TABLE_MENUS_COLUMN_ITEM_ID = "item_id";
	public static final String TABLE_MENUS_COLUMN_PROJECT_ID = "project_id";
	public static final String TABLE_MENUS_COLUMN_TITLE = "title";
	public static final String TABLE_MENUS_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_MENUS_COLUMN_ORDER = "list_order";
	public static final String TABLE_MENUS_COLUMN_ICON_URL = "icon_url";
	public static final String TABLE_MENUS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_SUBMENUS = "submenus";
	public static final String TABLE_SUBMENUS_COLUMN_ID = "id";
	public static final String TABLE_SUBMENUS_COLUMN_TITLE = "title";
	public static final String TABLE_SUBMENUS_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_SUBMENUS_COLUMN_KIND = "kind";
	public static final String TABLE_SUBMENUS_COLUMN_ORDER = "list_order";
	public static final String TABLE_SUBMENUS_COLUMN_MENU_ID = "menu_id";
	public static final String TABLE_SUBMENUS_COLUMN_PROJECT_ID = "project_id";
	public static final String TABLE_SUBMENUS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_SUBMENU_GROUPS = "submenu_groups";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_ID = "id";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_TITLE = "title";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_ORDER = "list_order";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_SUBMENU_ID = "submenu_id";
	public static final String TABLE_SUBMENU_GROUPS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_SUBMENU_ITEMS = "submenu_items";
	public static final String TABLE_SUBMENU_ITEMS_COLUMN_ID = "id";
	public static final String TABLE_SUBMENU_ITEMS_COLUMN_ITEM_ID = "item_id";
	/**
	 * This table carries both item_id and submenu_tag_id next to its own id. Each is a separate
	 * column, so code must pick the one it means.
	 */
	public static final String TABLE_SUBMENU_ITEMS_COLUMN_SUBMENU_TAG_ID = "submenu_tag_id";
	public static final String TABLE_SUBMENU_ITEMS_COLUMN_SUBMENU_ID = "submenu_id";
	public static final String TABLE_SUBMENU_ITEMS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_SUBMENU_GROUP_ITEMS = "submenu_group_items";
	public static final String TABLE_SUBMENU_GROUP_ITEMS_COLUMN_ID = "id";
	public static final String TABLE_SUBMENU_GROUP_ITEMS_COLUMN_ITEM_ID = "item_id";
	public static final String TABLE_SUBMENU_GROUP_ITEMS_COLUMN_SUBMENU_GROUP_ID = "submenu_group_id";
	public static final String TABLE_SUBMENU_GROUP_ITEMS_COLUMN_SUBMENU_GROUP_TAG_ID = "submenu_group_tag_id";
	public static final String TABLE_SUBMENU_GROUP_ITEMS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_IMAGES = "images";
	/**
	 * The image columns use the singular TABLE_IMAGE_ prefix, while the table constant uses the
	 * plural TABLE_NAME_IMAGES.
	 */
	public static final String TABLE_IMAGE_COLUMN_ID = "id";
	public static final String TABLE_IMAGE_COLUMN_IMAGE_URL = "image_url";
	public static final String TABLE_IMAGE_COLUMN_THUMB_URL = "thumb_url";
	public static final String TABLE_IMAGE_COLUMN_REFERENCE_ID = "reference_id";
	public static final String TABLE_IMAGE_COLUMN_IMAGE_SIZE = "image_size";
	public static final String TABLE_IMAGE_COLUMN_RESOURCE = "resource";
	public static final String TABLE_IMAGE_COLUMN_KIND = "kind";
	public static final String TABLE_IMAGE_COLUMN_ORDER = "list_order";
	public static final String TABLE_IMAGE_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_NAME_ITEMS = "items";
	public static final String TABLE_ITEMS_COLUMN_ID = "id";
	public static final String TABLE_ITEMS_COLUMN_TITLE = "title";
	public static final String TABLE_ITEMS_COLUMN_TITLE_EN = "title_en";
	public static final String TABLE_ITEMS_COLUMN_PROJECT_ID = "project_id";
	public static final String TABLE_ITEMS_COLUMN_PARENT_ITEM_ID = "parent_item_id";
	public static final String TABLE_ITEMS_COLUMN_DESC_SHORT = "desc_short";
	public static final String TABLE_ITEMS_COLUMN_DESC_SHORT_EN = "desc_short_en";
	/**
	 * The value desc is an SQL keyword, so any statement built from this name must quote it to be
	 * parsed as a column.
	 */
	public static final String TABLE_ITEMS_COLUMN_DESC = "desc";
	public static final String TABLE_ITEMS_COLUMN_DESC_EN = "desc_en";
	/**
	 * Items keep separate highlight URLs for English and for the other language, as they do for
	 * title and both descriptions. Code that picks a language has to pair each _en column with its
	 * plain counterpart.
	 */
	public static final String TABLE_ITEMS_COLUMN_HIGHLIGHT_EN_URL = "highlight_en_url";
	public static final String TABLE_ITEMS_COLUMN_HIGHLIGHT_URL = "highlight_url";
	public static final String TABLE_ITEMS_COLUMN_ORDER = "list_order";
	public static final String TABLE_ITEMS_COLUMN_ICON_URL = "icon_url";
	public static final String TABLE_ITEMS_COLUMN_INT_UPDATED_AT = "int_updated_at";
	/****************************** DELETEDS************************************/
	public static final String TABLE_NAME_PROJECT_PARKINGS_DELETEDS = "project_parkings_deleteds";
	/**
	 * Each name in this group, and user_feature_values_deleteds below, is its base table's name
	 * with _deleteds appended. No column constants are given for these tables. Project, parking,
	 * user and highlights have no such name here.
	 */
	public static final String TABLE_NAME_FEATURES_DELETEDS = "features_deleteds";
	public static final String TABLE_NAME_FEATURE_VALUES_DELETEDS = "feature_values_deleteds";
	public static final String TABLE_NAME_MENUS_DELETEDS = "menus_deleteds";
	public static final String TABLE_NAME_SUBMENUS_DELETEDS = "submenus_deleteds";
	public static final String TABLE_NAME_SUBMENU_GROUPS_DELETEDS = "submenu_groups_deleteds";
	public static final String TABLE_NAME_SUBMENU_GROUP_ITEMS_DELETEDS = "submenu_group_items_deleteds";
	public static final String TABLE_NAME_SUBMENU_ITEMS_DELETEDS = "submenu_items_deleteds";
	public static final String TABLE_NAME_IMAGES_DELETEDS = "images_deleteds";
	public static final String TABLE_NAME_ITEMS_DELETEDS = "items_deleteds";

	
	/****************************USER*******************************/
	public static final String TABLE_NAME_USER = "user";
	/**
	 * Only friends_using_app gets column constants. friends_not_using_app and user are named
	 * without any columns in this class.
	 */
	public static final String TABLE_NAME_FRIENDS_USING_APP = "friends_using_app";
	public static final String TABLE_NAME_FRIENDS_NOT_USING_APP = "friends_not_using_app";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_INT_UPDATED_AT = "int_updated_at";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_ID = "id";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_NAME = "name";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_PICTURE_URL = "picture_url";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_EMAIL = "email";
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_FACEBOOK_ID = "facebook_id";
	/**
	 * following and facebook_id sit beside id and email as separate columns of friends_using_app.
	 */
	public static final String TABLE_FRIENDS_USING_APP_COLUMN_FOLLOWING = "following";
	
	/**********************USER FEATURE VALUES***********************/
	public static final String TABLE_NAME_USER_FEATURE_VALUES = "user_feature_values";
	public static final String TABLE_NAME_USER_FEATURE_VALUES_DELETEDS = "user_feature_values_deleteds";
	/**
	 * Every constant in this group keeps the TABLE_ATIVE_ prefix spelled as it stands, so searches
	 * for these names must use that spelling. local_id and id are distinct columns, as are user_id
	 * and feature_value_id.
	 */
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_ID = "id";
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_ACTIVE = "active";
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_LOCAL_ID = "local_id";
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_USER_ID = "user_id";
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_FEATURE_VALUE_ID = "feature_value_id";
	/**
	 * need_sync and active are two separate columns, and each must be written on its own when a
	 * row changes.
	 */
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_NEED_SYNC = "need_sync";
	public static final String TABLE_ATIVE_USER_FEATURE_VALUES_COLUMN_INT_UPDATED_AT = "int_updated_at";

	/**
	 * highlights is given only as a table name, with no column constants in this class.
	 */
	public static final String TABLE_NAME_HIGHLIGHTS = "highlights";

}
