/*
 * Copies the app's model objects to and from a local SQLite database and reads them back as typed
 * lists. For most tables it has an insert method, an update method, a read-all method and a delete
 * method, plus queries that return the newest int_updated_at per table. Each data method takes a
 * database handle from the helper into the shared db field, runs its statements and closes the
 * handle when done, so no call relies on a handle left open by another. Writes copy model getters
 * into ContentValues keyed by column name. Reads walk a cursor and copy each column back through
 * setters into the matching list type. getCurrentProject joins the project and all read-all
 * results into one ProjectContent.
 */
package com.valtavo.mobmarket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valtavo.mobmarket.models.Feature;
import com.valtavo.mobmarket.models.FeatureValue;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.Image;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.Menu;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.Project;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.ProjectParking;
import com.valtavo.mobmarket.models.Submenu;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.models.SubmenuGroupItem;
import com.valtavo.mobmarket.models.SubmenuItem;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListImage;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.models.lists.ListProjectParking;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;

/**
 * Keeps no cached rows between calls; its only state is the helper and the most recent database
 * handle taken from it.
 */
public class AccessDataSource {

    // Database fields
    private SQLiteDatabase db;
    /**
     * Every database handle comes from this helper, which is built once per instance and closed
     * only by close(); the data methods reassign db from it on entry.
     */
    private DatabaseHelper helper;

    /**
     * Takes a first handle right away and does not close it; the first data method called replaces
     * it with a fresh handle from the helper.
     */
    public AccessDataSource(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getDatabase();
    }

    /**
     * Stores one parking session without an id value, so the table assigns the id. The result is
     * the row id that SQLiteDatabase.insert returns, which is -1 when the row could not be stored.
     * updateParking and deleteParking select by parking.getId(), which this method neither reads
     * nor sets, so a caller must put the returned id on the model before using them.
     */
    public int insertParking(Parking parking) {
        db = helper.getDatabase();

        ContentValues values = new ContentValues();
        // parking_id is a separate column from the row id; getAllParkings reads both into their
        // own fields.
        values.put("parking_id", parking.getParkingId());
        values.put("sector_name", parking.getSectorName());
        values.put("date_time_started", parking.getDateTimeStarted());
        values.put("date_time_finished", parking.getDateTimeFinished());

        // insert returns a long row id, and this cast keeps only its low 32 bits, so an id above
        // Integer.MAX_VALUE would come back wrapped.
        int id = (int) db.insert("parking", null,values);

        db.close();

        return id;
    }


    /**
     * Stores one row per element, each with its own insert call and no transaction around the
     * loop, so rows written before a failing one stay stored. The return value of insert is
     * ignored, so a row the table rejects, such as a repeated key, is skipped without notice. Rows
     * that already exist are changed by updateListProjectParking, which never inserts.
     */
    public void insertListProjectParking(ListProjectParking listProjectParking) {
        db = helper.getDatabase();

        for (ProjectParking projectParking : listProjectParking) {
            ContentValues values = new ContentValues();

            values.put("id", projectParking.getId());
            // The title goes through getTitle(false), and the update path passes the same flag, so
            // both paths store the same value in title.
            values.put("title", projectParking.getTitle(false));
            values.put("title_en", projectParking.getTitleEn());
            values.put("int_updated_at", projectParking.getUpdatedAt());

            db.insert("project_parkings", null, values);
        }

        db.close();
    }

    /**
     * Stores the model's own id with each image, so updateListImage and deleteImages can later
     * find the row by that same id.
     */
    public void insertListImage(ListImage listImage) {
        db = helper.getDatabase();

        for (Image image : listImage) {
            ContentValues values = new ContentValues();
            values.put("id", image.getId());
            values.put("kind", image.getKind());
            // The order is stored as list_order, but getAllImages sorts by id and not by this
            // column, so a caller that needs display order has to sort the list itself.
            values.put("list_order", image.getOrder());
            values.put("reference_id", image.getReferenceId());
            values.put("resource", image.getResource());
            values.put("int_updated_at", image.getUpdatedAt());
            values.put("image_url", image.getImageUrl());
            values.put("image_size", image.getImageSize());
            values.put("thumb_url", image.getThumbUrl());

            db.insert("images", null, values);
        }

        db.close();
    }

    /**
     * Writes fourteen item columns per row. desc, desc_short, title and highlight_url go through
     * getters with a false flag, and their _en columns use plain getters. getAllItems reads all
     * fourteen back, and updateListItem writes the same set, so the three methods change together
     * when a column is added.
     */
    public void insertListItem(ListItem listItem) {
        db = helper.getDatabase();

        for (Item item : listItem) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("desc", item.getDesc(false));
            values.put("desc_en", item.getDescEn());
            values.put("desc_short", item.getDescShort(false));
            values.put("desc_short_en", item.getDescShortEn());
            values.put("list_order", item.getOrder());
            values.put("parent_item_id", item.getParentItemId());
            values.put("project_id", item.getProjectId());
            values.put("title", item.getTitle(false));
            values.put("title_en", item.getTitleEn());
            values.put("int_updated_at", item.getUpdatedAt());
            values.put("icon_url", item.getIconUrl());
            values.put("highlight_url", item.getHighlightUrl(false));
            values.put("highlight_en_url", item.getHighlightEnUrl());

            if(item.getId() == 58) {
                System.out.println(values);
            }

            db.insert("items", null, values);
            System.out.println(values);
        }

        db.close();
    }

    /**
     * Each menu points to an item through item_id and to its project through project_id; both are
     * stored as given, with no check here that those rows exist.
     */
    public void insertListMenu(ListMenu listMenu) {
        db = helper.getDatabase();

        for (Menu menu : listMenu) {
            ContentValues values = new ContentValues();
            values.put("id", menu.getId());
            values.put("item_id", menu.getItemId());
            values.put("icon_url", menu.getIconUrl());
            values.put("list_order", menu.getOrder());
            values.put("project_id", menu.getProjectId());
            values.put("title", menu.getTitle(false));
            values.put("title_en", menu.getTitleEn());
            values.put("int_updated_at", menu.getUpdatedAt());

            db.insert("menus", null, values);
        }

        db.close();
    }

    /**
     * Stores a project row with its coordinates as the model returns them; getProjectContent later
     * reads latitude and longitude back as text and parses them with Double.parseDouble.
     */
    public void insertProject(Project project) {
        db = helper.getDatabase();

        ContentValues values = new ContentValues();
        values.put("id", project.getId());
        values.put("address", project.getAddress());
        values.put("app_key", project.getAppKey());
        values.put("email", project.getEmail());
        values.put("latitude", project.getLatitude());
        values.put("longitude", project.getLongitude());
        values.put("phone", project.getPhone());
        values.put("title", project.getTitle(false));
        values.put("title_en", project.getTitleEn());
        values.put("int_updated_at", project.getUpdatedAt());

        db.insert("project", null, values);

        db.close();
    }


    /**
     * Submenus point to their menu through menu_id; kind is stored as given and read back with
     * getInt in getAllSubmenus.
     */
    public void insertListSubmenu(ListSubmenu listSubmenu) {
        db = helper.getDatabase();

        for (Submenu submenu : listSubmenu) {
            ContentValues values = new ContentValues();
            values.put("id", submenu.getId());
            values.put("kind", submenu.getKind());
            values.put("menu_id", submenu.getMenuId());
            values.put("list_order", submenu.getOrder());
            values.put("project_id", submenu.getProjectId());
            values.put("title", submenu.getTitle(false));
            values.put("title_en", submenu.getTitleEn());
            values.put("int_updated_at", submenu.getUpdatedAt());

            db.insert("submenus", null, values);
        }

        db.close();
    }

    /**
     * Groups hang under a submenu through submenu_id and carry a list_order that
     * getAllSubmenuGroups sorts on.
     */
    public void insertListSubmenuGroup(ListSubmenuGroup listSubmenuGroup) {
        db = helper.getDatabase();

        for (SubmenuGroup submenuGroup : listSubmenuGroup) {
            ContentValues values = new ContentValues();
            values.put("id", submenuGroup.getId());
            values.put("list_order", submenuGroup.getOrder());
            values.put("submenu_id", submenuGroup.getSubmenuId());
            values.put("title", submenuGroup.getTitle(false));
            values.put("title_en", submenuGroup.getTitleEn());
            values.put("int_updated_at", submenuGroup.getUpdatedAt());

            db.insert("submenu_groups", null, values);
        }

        db.close();
    }

    /**
     * Each row joins an item to a submenu group, with an extra tag id; these link rows have no
     * title or order of their own.
     */
    public void insertListSubmenuGroupItem(ListSubmenuGroupItem listSubmenuGroupItem) {
        db = helper.getDatabase();

        for (SubmenuGroupItem submenuGroupItem : listSubmenuGroupItem) {
            ContentValues values = new ContentValues();
            values.put("id", submenuGroupItem.getId());
            values.put("item_id", submenuGroupItem.getItemId());
            values.put("submenu_group_id", submenuGroupItem.getSubmenuGroupId());
            values.put("submenu_group_tag_id", submenuGroupItem.getSubmenuGroupTagId());
            values.put("int_updated_at", submenuGroupItem.getUpdatedAt());

            db.insert("submenu_group_items", null, values);
        }

        db.close();
    }

    /**
     * Joins an item directly to a submenu with a tag id, the submenu-level counterpart of the
     * submenu_group_items rows.
     */
    public void insertListSubmenuItem(ListSubmenuItem listSubmenuItem) {
        db = helper.getDatabase();

        for (SubmenuItem submenuItem : listSubmenuItem) {
            ContentValues values = new ContentValues();
            values.put("id", submenuItem.getId());
            values.put("item_id", submenuItem.getItemId());
            values.put("submenu_id", submenuItem.getSubmenuId());
            values.put("submenu_tag_id", submenuItem.getSubmenuTagId());
            values.put("int_updated_at", submenuItem.getUpdatedAt());

            db.insert("submenu_items", null, values);
        }

        db.close();
    }

    /**
     * Stores only the features themselves; their values are written by insertListFeatureValue and
     * point back through feature_id.
     */
    public void insertListFeature(ListFeature listFeature) {
        db = helper.getDatabase();

        for (Feature feature : listFeature) {
            ContentValues values = new ContentValues();
            values.put("id", feature.getId());
            values.put("list_order", feature.getOrder());
            values.put("title", feature.getTitle(false));
            values.put("title_en", feature.getTitleEn());
            values.put("int_updated_at", feature.getUpdatedAt());

            db.insert("features", null, values);
        }

        db.close();
    }

    /**
     * feature_id ties each value to a row in features, and list_order orders the values when
     * getAllFeatureValues reads them back.
     */
    public void insertListFeatureValue(ListFeatureValue listFeatureValue) {
        db = helper.getDatabase();

        for (FeatureValue featureValue : listFeatureValue) {
            ContentValues values = new ContentValues();
            values.put("id", featureValue.getId());
            values.put("feature_id", featureValue.getFeatureId());
            values.put("list_order", featureValue.getOrder());
            values.put("title", featureValue.getTitle(false));
            values.put("title_en", featureValue.getTitleEn());
            values.put("int_updated_at", featureValue.getUpdatedAt());

            db.insert("feature_values", null, values);
        }

        db.close();
    }

    /**
     * Booleans are written as the text "true" or "false". getAllUserFeatureValues turns them back
     * by comparing with "true", so any other stored text reads as false. No local_id is put, so
     * that column gets its value from the table, and it is read only by getAllUserFeatureValues.
     */
    public void insertListUserFeatureValue(ListUserFeatureValue listUserFeatureValue) {
        db = helper.getDatabase();

        for (UserFeatureValue userFeatureValue : listUserFeatureValue) {
            ContentValues values = new ContentValues();
            values.put("id", userFeatureValue.getId());
            values.put("user_id", userFeatureValue.getUserId());
            values.put("int_updated_at", userFeatureValue.getUpdatedAt());
            values.put("feature_value_id", userFeatureValue.getFeatureValueId());
            values.put("need_sync", String.valueOf(userFeatureValue.needSync()));
            values.put("active", String.valueOf(userFeatureValue.isActive()));

            db.insert("user_feature_values", null, values);
        }

        db.close();
    }

    /**
     * facebook_id is kept as text and following as the int the model returns; getAllFriends reads
     * them back with getString and getInt.
     */
    public void insertListFriend(ListFriend listFriend) {
        db = helper.getDatabase();

        for (Friend friend : listFriend) {
            ContentValues values = new ContentValues();
            values.put("id", friend.getId());
            values.put("facebook_id", friend.getFacebookId());
            values.put("int_updated_at", friend.getUpdatedAt());
            values.put("name", friend.getName());
            values.put("email", friend.getEmail());
            values.put("picture_url", friend.getPictureUrl());
            values.put("following", friend.getFollowing());

            db.insert("friends_using_app", null, values);
        }

        db.close();
    }

    /**
     * Calls the project getter and then thirteen read-all methods in turn. Each one opens and
     * closes the database itself, so the lists come from separate queries and not from one
     * transaction. A write that lands between two of these calls can show in some lists and not in
     * others.
     */
    public ProjectContent getCurrentProject() {
        ProjectContent projectContent = new ProjectContent();
        projectContent.setProject(getProjectContent());
        projectContent.setListImage(getAllImages());
        projectContent.setListItem(getAllItems());
        projectContent.setListMenu(getAllMenus());
        projectContent.setListParking(getAllParkings());
        projectContent.setListSubmenu(getAllSubmenus());
        projectContent.setListSubmenuGroup(getAllSubmenuGroups());
        projectContent.setListSubmenuGroupItem(getAllSubmenuGroupItems());
        projectContent.setListSubmenuItems(getAllSubmenuItems());
        projectContent.setListFeature(getAllFeatures());
        projectContent.setListFeatureValue(getAllFeatureValues());
        projectContent.setListUserFeatureValue(getAllUserFeatureValues());
        projectContent.setListFriend(getAllFriends());
        projectContent.setListProjectParkings(getAllProjectParkings());
        return projectContent;
    }

    /**
     * Returns every parking row, newest first by date_time_started. On an empty table moveToFirst
     * fails and isAfterLast is already true, so the loop is skipped and an empty list comes back.
     */
    public ListParking getAllParkings() {
        ListParking items = new ListParking();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM parking order by date_time_started DESC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Parking item = new Parking();

            // A failure while copying a row, such as a column missing from the table or text that
            // does not parse, is printed and the loop goes on. The row is still added, with the
            // fields set before the failure and model defaults for the rest.
            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setParkingId(cursor.getInt(cursor.getColumnIndex("parking_id")));
                item.setSectorName(cursor.getString(cursor.getColumnIndex("sector_name")));
                // Both times are read as text and parsed as base-10 longs. A NULL
                // date_time_finished passes null to Long.parseLong, which throws
                // NumberFormatException, so that row keeps the model's default finish time and is
                // still listed.
                item.setDateTimeStarted(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_time_started")), 10));
                item.setDateTimeFinished(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_time_finished")), 10));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Uses the same cursor walk as getAllParkings, ordered by id ascending; these rows carry only
     * a title pair and an int_updated_at.
     */
    public ListProjectParking getAllProjectParkings() {
        ListProjectParking items = new ListProjectParking();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM project_parkings order by id ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProjectParking item = new ProjectParking();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Images come back in id order whatever their list_order. kind and reference_id are returned
     * as stored, so filtering images for one owner is left to the caller.
     */
    public ListImage getAllImages() {
        ListImage items = new ListImage();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM images order by id ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Image item = new Image();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setReferenceId(cursor.getInt(cursor.getColumnIndex("reference_id")));
                item.setResource(cursor.getString(cursor.getColumnIndex("resource")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                item.setImageSize(cursor.getInt(cursor.getColumnIndex("image_size")));
                item.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumb_url")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * The query has no ORDER BY, so the list comes in whatever order SQLite returns, which is not
     * guaranteed. Callers that depend on list_order or on parent_item_id grouping must sort
     * themselves.
     */
    public ListItem getAllItems() {
        ListItem items = new ListItem();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM items", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Item item = new Item();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                item.setDescEn(cursor.getString(cursor.getColumnIndex("desc_en")));
                item.setDescShort(cursor.getString(cursor.getColumnIndex("desc_short")));
                item.setDescShortEn(cursor.getString(cursor.getColumnIndex("desc_short_en")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setParentItemId(cursor.getInt(cursor.getColumnIndex("parent_item_id")));
                item.setProjectId(cursor.getInt(cursor.getColumnIndex("project_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
                item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                item.setHighlightUrl(cursor.getString(cursor.getColumnIndex("highlight_url")));
                item.setHighlightEnUrl(cursor.getString(cursor.getColumnIndex("highlight_en_url")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Sorted by list_order ascending. Menus with an equal list_order have no tie-break, so their
     * order relative to each other may differ between calls.
     */
    public ListMenu getAllMenus() {
        ListMenu items = new ListMenu();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM menus order by list_order ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Menu item = new Menu();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
                item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setProjectId(cursor.getInt(cursor.getColumnIndex("project_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Builds one Project from the project table. The same object is written for each row in
     * ascending id order, so with several rows the result holds the highest id's fields, and with
     * no rows it is a new Project with only its default values.
     */
    public Project getProjectContent() {
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM project ORDER BY id ASC", null);
        cursor.moveToFirst();
        Project item = new Project();

        // Every row writes into the same item, so a row that throws partway leaves its own earlier
        // fields mixed with the later fields from the previous row.
        while (!cursor.isAfterLast()) {
            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                item.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                // Coordinates are read as text and parsed. A NULL latitude throws
                // NumberFormatException, which skips longitude and all later setters for that row.
                item.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                item.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return item;
    }

    /**
     * Sorted by list_order across every menu, not grouped by menu_id, so submenus of different
     * menus interleave; filter on menu_id to get one menu's submenus.
     */
    public ListSubmenu getAllSubmenus() {
        ListSubmenu items = new ListSubmenu();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM submenus order by list_order ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Submenu item = new Submenu();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
                item.setMenuId(cursor.getInt(cursor.getColumnIndex("menu_id")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setProjectId(cursor.getInt(cursor.getColumnIndex("project_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Ordered by list_order over the whole table, so groups of different submenus interleave;
     * submenu_id separates them.
     */
    public ListSubmenuGroup getAllSubmenuGroups() {
        ListSubmenuGroup items = new ListSubmenuGroup();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM submenu_groups order by list_order ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SubmenuGroup item = new SubmenuGroup();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setSubmenuId(cursor.getInt(cursor.getColumnIndex("submenu_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Returns the link rows in id order. They hold only ids, so the caller matches them against
     * items and submenu groups.
     */
    public ListSubmenuGroupItem getAllSubmenuGroupItems() {
        ListSubmenuGroupItem items = new ListSubmenuGroupItem();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM submenu_group_items order by id ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SubmenuGroupItem item = new SubmenuGroupItem();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
                item.setSubmenuGroupId(cursor.getInt(cursor.getColumnIndex("submenu_group_id")));
                item.setSubmenuGroupTagId(cursor.getInt(cursor.getColumnIndex("submenu_group_tag_id")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Same shape as getAllSubmenuGroupItems, but each row points at a submenu through submenu_id
     * and submenu_tag_id instead of at a group.
     */
    public ListSubmenuItem getAllSubmenuItems() {
        ListSubmenuItem items = new ListSubmenuItem();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM submenu_items order by id ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SubmenuItem item = new SubmenuItem();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
                item.setSubmenuId(cursor.getInt(cursor.getColumnIndex("submenu_id")));
                item.setSubmenuTagId(cursor.getInt(cursor.getColumnIndex("submenu_tag_id")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Features come back by list_order ascending; their values are loaded separately by
     * getAllFeatureValues.
     */
    public ListFeature getAllFeatures() {
        ListFeature items = new ListFeature();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM features order by list_order ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Feature item = new Feature();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Sorted by list_order over all features together, so values of different features interleave;
     * group them by feature_id.
     */
    public ListFeatureValue getAllFeatureValues() {
        ListFeatureValue items = new ListFeatureValue();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM feature_values order by list_order ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FeatureValue item = new FeatureValue();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setFeatureId(cursor.getInt(cursor.getColumnIndex("feature_id")));
                item.setOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Reads local_id as well as id; only this read path touches local_id, since the insert and
     * update methods never write it.
     */
    public ListUserFeatureValue getAllUserFeatureValues() {
        ListUserFeatureValue items = new ListUserFeatureValue();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM user_feature_values order by id ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserFeatureValue item = new UserFeatureValue();

            try {
                item.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
                item.setFeatureValueId(cursor.getInt(cursor.getColumnIndex("feature_value_id")));
                // The text "true" gives true, and "false" or any other text gives false. A NULL
                // need_sync makes getString return null and equals throw, so need_sync and active
                // both keep their defaults while the earlier fields stay set.
                item.setNeedSync(cursor.getString(cursor.getColumnIndex("need_sync")).equals("true"));
                item.setActive(cursor.getString(cursor.getColumnIndex("active")).equals("true"));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Sorted by name with SQLite's default binary collation, so capitals sort before lowercase
     * letters: a name starting with "Z" comes before one starting with "a".
     */
    public ListFriend getAllFriends() {
        ListFriend items = new ListFriend();
        db = helper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM friends_using_app order by name ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Friend item = new Friend();

            try {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("int_updated_at")));
                item.setFacebookId(cursor.getString(cursor.getColumnIndex("facebook_id")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                item.setPictureUrl(cursor.getString(cursor.getColumnIndex("picture_url")));
                item.setFollowing(cursor.getInt(cursor.getColumnIndex("following")));
            } catch(Exception e) {
                e.printStackTrace();
            }

            items.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return items;
    }


    /** Get last updated date of all project's content  */
    public int[] getLastUpdates() {
        // Returns ten maxima of int_updated_at in a fixed order: images, items, menus, submenus,
        // submenu_groups, submenu_group_items, submenu_items, project, features, feature_values.
        // project_parkings, parking and friends_using_app are not read here, and
        // user_feature_values has its own getLastUserFeatureValueUpdate.
        db = helper.getDatabase();

        SQLiteStatement stmt;
        // simpleQueryForLong reads the single result cell. On an empty table MAX yields NULL,
        // which reads as 0, and the int cast keeps only the low 32 bits of larger values.
        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM images");
        int lastUpdateImage = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM items");
        int lastUpdateItem = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM menus");
        int lastUpdateMenu = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM submenus");
        int lastUpdateSubmenu = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM submenu_groups");
        int lastUpdateSubmenuGroup = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM submenu_group_items");
        int lastUpdateSubmenuGroupItem = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM submenu_items");
        int lastUpdateSubmenuItem = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM project");
        int lastUpdateProject = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM features");
        int lastUpdateFeature = (int)stmt.simpleQueryForLong();

        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM feature_values");
        int lastUpdateFeatureValue = (int)stmt.simpleQueryForLong();

        db.close();
        // Callers read this array by position, so the order here must match theirs; adding a table
        // anywhere but at the end shifts every later index.
        return  new int[] { lastUpdateImage, lastUpdateItem,
                lastUpdateMenu, lastUpdateSubmenu,
                lastUpdateSubmenuGroup, lastUpdateSubmenuGroupItem,
                lastUpdateSubmenuItem, lastUpdateProject,
                lastUpdateFeature, lastUpdateFeatureValue
        };
    }

    /**
     * Runs the same MAX query as getLastUpdates for user_feature_values only; an empty table gives
     * 0.
     */
    public int getLastUserFeatureValueUpdate() {
        db = helper.getDatabase();

        SQLiteStatement stmt;
        stmt = db.compileStatement("SELECT MAX(int_updated_at) FROM user_feature_values");
        int lastUserFeatureValuesUpdated = (int)stmt.simpleQueryForLong();

        db.close();

        return lastUserFeatureValuesUpdated;
    }

    /**
     * Rewrites the four session columns of the row whose id equals parking.getId(). id is not put,
     * so it never changes, and if no row matches, nothing is written and nothing is reported.
     */
    public void updateParking(Parking parking) {
        db = helper.getDatabase();

        ContentValues values = new ContentValues();
        values.put("parking_id", parking.getParkingId());
        values.put("sector_name", parking.getSectorName());
        values.put("date_time_started", parking.getDateTimeStarted());
        values.put("date_time_finished", parking.getDateTimeFinished());

        // The id is joined into the where clause as a quoted literal, for example id='12', with no
        // bind arguments.
        db.update("parking", values, "id='" + parking.getId() + "'", null);
        db.close();
    }

    /** Update list projectParking  */
    public void updateListProjectParking(ListProjectParking listProjectParking) {
        // update changes only rows that already exist. Ids that are missing are skipped without
        // notice, because the affected-row count is discarded, so new rows have to go through
        // insertListProjectParking.
        db = helper.getDatabase();

        for (ProjectParking projectParking : listProjectParking) {
            ContentValues values = new ContentValues();

            // Putting id into the values writes the same value the row is matched on, so it does
            // not change which row is updated.
            values.put("id", projectParking.getId());
            values.put("title", projectParking.getTitle(false));
            values.put("title_en", projectParking.getTitleEn());
            values.put("int_updated_at", projectParking.getUpdatedAt());

            db.update("project_parkings", values, "id='" + projectParking.getId() + "'", null);
        }

        db.close();
    }

    /** Update list image  */
    public void updateListImage(ListImage listImage) {
        // Overwrites all nine image columns for each matching id, one update statement per image
        // with no transaction around the loop.
        db = helper.getDatabase();

        for (Image image : listImage) {
            ContentValues values = new ContentValues();
            values.put("id", image.getId());
            values.put("kind", image.getKind());
            values.put("list_order", image.getOrder());
            values.put("reference_id", image.getReferenceId());
            values.put("resource", image.getResource());
            values.put("int_updated_at", image.getUpdatedAt());
            values.put("image_url", image.getImageUrl());
            values.put("image_size", image.getImageSize());
            values.put("thumb_url", image.getThumbUrl());

            db.update("images", values, "id='" + image.getId() + "'", null);
        }

        db.close();
    }

    /** Update list item  */
    public void updateListItem(ListItem listItem) {
        // Writes the same fourteen columns as insertListItem, matched by item id; an item not yet
        // stored is not created here.
        db = helper.getDatabase();

        for (Item item : listItem) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("desc", item.getDesc(false));
            values.put("desc_en", item.getDescEn());
            values.put("desc_short", item.getDescShort(false));
            values.put("desc_short_en", item.getDescShortEn());
            values.put("list_order", item.getOrder());
            values.put("parent_item_id", item.getParentItemId());
            values.put("project_id", item.getProjectId());
            values.put("title", item.getTitle(false));
            values.put("title_en", item.getTitleEn());
            values.put("int_updated_at", item.getUpdatedAt());
            values.put("icon_url", item.getIconUrl());
            values.put("highlight_url", item.getHighlightUrl(false));
            values.put("highlight_en_url", item.getHighlightEnUrl());

            db.update("items", values, "id='" + item.getId() + "'", null);
        }

        db.close();
    }

    /** Update list menu  */
    public void updateListMenu(ListMenu listMenu) {
        // Matched by menu id. A menu whose id is not in the table is skipped, and its submenus are
        // not touched by this method.
        db = helper.getDatabase();

        for (Menu menu : listMenu) {
            ContentValues values = new ContentValues();
            values.put("id", menu.getId());
            values.put("item_id", menu.getItemId());
            values.put("icon_url", menu.getIconUrl());
            values.put("list_order", menu.getOrder());
            values.put("project_id", menu.getProjectId());
            values.put("title", menu.getTitle(false));
            values.put("title_en", menu.getTitleEn());
            values.put("int_updated_at", menu.getUpdatedAt());

            db.update("menus", values, "id='" + menu.getId() + "'", null);
        }

        db.close();
    }

    /** Update project  */
    public void updateProject(Project project) {
        // Matches by the project's id. If the stored project has a different id, nothing changes
        // and getProjectContent keeps returning the stored fields.
        db = helper.getDatabase();

        ContentValues values = new ContentValues();
        values.put("id", project.getId());
        values.put("address", project.getAddress());
        values.put("app_key", project.getAppKey());
        values.put("email", project.getEmail());
        values.put("latitude", project.getLatitude());
        values.put("longitude", project.getLongitude());
        values.put("phone", project.getPhone());
        values.put("title", project.getTitle(false));
        values.put("title_en", project.getTitleEn());
        values.put("int_updated_at", project.getUpdatedAt());

        db.update("project", values, "id='" + project.getId() + "'", null);
        db.close();
    }

    /** Update list submenu  */
    public void updateListSubmenu(ListSubmenu listSubmenu) {
        // Moving a submenu to another menu works by writing a new menu_id; rows in other tables
        // that point to the submenu stay as they are.
        db = helper.getDatabase();

        for (Submenu submenu : listSubmenu) {
            ContentValues values = new ContentValues();
            values.put("id", submenu.getId());
            values.put("kind", submenu.getKind());
            values.put("menu_id", submenu.getMenuId());
            values.put("list_order", submenu.getOrder());
            values.put("project_id", submenu.getProjectId());
            values.put("title", submenu.getTitle(false));
            values.put("title_en", submenu.getTitleEn());
            values.put("int_updated_at", submenu.getUpdatedAt());

            db.update("submenus", values, "id='" + submenu.getId() + "'", null);
        }

        db.close();
    }

    /** Update list submenu group  */
    public void updateListSubmenuGroup(ListSubmenuGroup listSubmenuGroup) {
        // Matched by group id; a changed submenu_id moves the group under another submenu.
        db = helper.getDatabase();

        for (SubmenuGroup submenuGroup : listSubmenuGroup) {
            ContentValues values = new ContentValues();
            values.put("id", submenuGroup.getId());
            values.put("list_order", submenuGroup.getOrder());
            values.put("submenu_id", submenuGroup.getSubmenuId());
            values.put("title", submenuGroup.getTitle(false));
            values.put("title_en", submenuGroup.getTitleEn());
            values.put("int_updated_at", submenuGroup.getUpdatedAt());

            db.update("submenu_groups", values, "id='" + submenuGroup.getId() + "'", null);
        }

        db.close();
    }

    /** Update list submenu group item  */
    public void updateListSubmenuGroupItem(ListSubmenuGroupItem listSubmenuGroupItem) {
        // Rewrites each link row by its own id, including item_id and submenu_group_id, so one
        // call can point a link at a different item or group.
        db = helper.getDatabase();

        for (SubmenuGroupItem submenuGroupItem : listSubmenuGroupItem) {
            ContentValues values = new ContentValues();
            values.put("id", submenuGroupItem.getId());
            values.put("item_id", submenuGroupItem.getItemId());
            values.put("submenu_group_id", submenuGroupItem.getSubmenuGroupId());
            values.put("submenu_group_tag_id", submenuGroupItem.getSubmenuGroupTagId());
            values.put("int_updated_at", submenuGroupItem.getUpdatedAt());

            db.update("submenu_group_items", values, "id='" + submenuGroupItem.getId() + "'", null);
        }

        db.close();
    }

    /** Update list submenu item  */
    public void updateListSubmenuItem(ListSubmenuItem listSubmenuItem) {
        // Same pattern for submenu link rows; ids that are not stored are skipped without notice.
        db = helper.getDatabase();

        for (SubmenuItem submenuItem : listSubmenuItem) {
            ContentValues values = new ContentValues();
            values.put("id", submenuItem.getId());
            values.put("item_id", submenuItem.getItemId());
            values.put("submenu_id", submenuItem.getSubmenuId());
            values.put("submenu_tag_id", submenuItem.getSubmenuTagId());
            values.put("int_updated_at", submenuItem.getUpdatedAt());

            db.update("submenu_items", values, "id='" + submenuItem.getId() + "'", null);
        }

        db.close();
    }

    /** Update list features  */
    public void updateListFeature(ListFeature listFeature) {
        // Changes only the feature rows; their values are updated separately by
        // updateListFeatureValue.
        db = helper.getDatabase();

        for (Feature feature : listFeature) {
            ContentValues values = new ContentValues();
            values.put("id", feature.getId());
            values.put("list_order", feature.getOrder());
            values.put("title", feature.getTitle(false));
            values.put("title_en", feature.getTitleEn());
            values.put("int_updated_at", feature.getUpdatedAt());

            db.update("features", values, "id='" + feature.getId() + "'", null);
        }

        db.close();
    }

    /** Update list feature values  */
    public void updateListFeatureValue(ListFeatureValue listFeatureValue) {
        // Matched by value id; a changed feature_id moves the value under another feature.
        db = helper.getDatabase();

        for (FeatureValue featureValue : listFeatureValue) {
            ContentValues values = new ContentValues();
            values.put("id", featureValue.getId());
            values.put("feature_id", featureValue.getFeatureId());
            values.put("list_order", featureValue.getOrder());
            values.put("title", featureValue.getTitle(false));
            values.put("title_en", featureValue.getTitleEn());
            values.put("int_updated_at", featureValue.getUpdatedAt());

            db.update("feature_values", values, "id='" + featureValue.getId() + "'", null);
        }

        db.close();
    }

    /** Update list user feature values  */
    public void updateListUserFeatureValue(ListUserFeatureValue listUserFeatureValue) {
        // Unlike the other updates, rows are found by the pair user_id and feature_value_id and
        // not by id. For user 7 and feature value 3 the clause is user_id='7' AND
        // feature_value_id='3'. Every row with that pair takes the new id, time and flags, while
        // local_id is left as stored.
        db = helper.getDatabase();

        for (UserFeatureValue userFeatureValue : listUserFeatureValue) {
            ContentValues values = new ContentValues();
            values.put("id", userFeatureValue.getId());
            values.put("user_id", userFeatureValue.getUserId());
            values.put("int_updated_at", userFeatureValue.getUpdatedAt());
            values.put("feature_value_id", userFeatureValue.getFeatureValueId());
            // Flags are written as "true" or "false" text, the form getAllUserFeatureValues
            // compares against.
            values.put("need_sync", String.valueOf(userFeatureValue.needSync()));
            values.put("active", String.valueOf(userFeatureValue.isActive()));

            int row = db.update("user_feature_values", values, "user_id='" + userFeatureValue.getUserId() + "' AND feature_value_id='" + userFeatureValue.getFeatureValueId() + "'", null);
            // The matched-row count is only printed; 0 means no stored row had that pair, and no
            // row is inserted in its place.
            System.out.println("UPDATE ROWS AFFECTED " + row);
        }

        db.close();
    }

    /** Update list friend  */
    public void updateListFriend(ListFriend listFriend) {
        // Matched by friend id; friends missing from the table are not added, so new friends need
        // insertListFriend.
        db = helper.getDatabase();

        for (Friend friend : listFriend) {
            ContentValues values = new ContentValues();
            values.put("id", friend.getId());
            values.put("facebook_id", friend.getFacebookId());
            values.put("int_updated_at", friend.getUpdatedAt());
            values.put("name", friend.getName());
            values.put("email", friend.getEmail());
            values.put("picture_url", friend.getPictureUrl());
            values.put("following", friend.getFollowing());

            db.update("friends_using_app", values, "id='" + friend.getId() + "'", null);
        }

        db.close();
    }

    /**
     * Uses the helper's getWritableDatabase instead of getDatabase. Any exception is caught and
     * dropped, so the caller cannot tell whether the row was removed.
     */
    public void deleteParking(Parking parking) {
        try {
            db = helper.getWritableDatabase();
            db.delete("parking", "id=" + parking.getId(), null);
            db.close();
        } catch (Exception ex) {}
    }

    /**
     * Runs one DELETE per id: {5, 9} gives id=5 and then id=9. There is no transaction, so a
     * failure partway leaves the earlier deletions done and the later ones undone, and the
     * exception is swallowed.
     */
    public void deleteProjectParkings(int[] listProjectParking) {
        try {
            db = helper.getWritableDatabase();

            for (int projectParking : listProjectParking) {
                db.delete("project_parkings", "id=" + projectParking, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Ids that match no row are ignored, and an empty array deletes nothing.
     */
    public void deleteImages(int[] listImage) {
        try {
            db = helper.getWritableDatabase();

            for (int image : listImage) {
                db.delete("images", "id=" + image, null);
            }

            db.close();
        } catch(Exception ex) { }
    }

    /**
     * Removes only item rows; menus, submenu items and group items that point to these ids through
     * item_id are left in place.
     */
    public void deleteItems(int[] listItem) {
        try {
            db = helper.getWritableDatabase();

            for (int item : listItem) {
                db.delete("items", "id=" + item, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes only the menu rows; submenus whose menu_id points to them stay in their table.
     */
    public void deleteMenus(int[] listMenu) {
        try {
            db = helper.getWritableDatabase();

            for (int menu : listMenu) {
                db.delete("menus", "id=" + menu, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes only the row with the given project's id; rows in the other tables that carry that
     * project_id are kept.
     */
    public void deleteProjects(Project project) {
        try {
            db = helper.getWritableDatabase();
            db.delete("project", "id=" + project.getId(), null);
            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes submenus by id and leaves their groups and submenu_items rows in place.
     */
    public void deleteSubmenus(int[] listSubmenu) {
        try {
            db = helper.getWritableDatabase();

            for (int submenu : listSubmenu) {
                db.delete("submenus", "id=" + submenu, null);
            }

            db.close();
        } catch(Exception ex) { }
    }

    /**
     * Removes groups by id; their submenu_group_items rows are not removed here.
     */
    public void deleteSubmenuGroups(int[] listSubmenuGroup) {
        try {
            db = helper.getWritableDatabase();

            for (int submenuGroup : listSubmenuGroup) {
                db.delete("submenu_groups", "id=" + submenuGroup, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes group link rows by their own id, not by item or group.
     */
    public void deleteSubmenuGroupItems(int[] listSubmenuGroupItem) {
        try {
            db = helper.getWritableDatabase();

            for (int submenuGroupItem : listSubmenuGroupItem) {
                db.delete("submenu_group_items", "id=" + submenuGroupItem, null);

            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes submenu link rows by their own id; the linked items and submenus stay.
     */
    public void deleteSubmenuItems(int[] listSubmenuItem) {
        try {
            db = helper.getWritableDatabase();

            for (int submenuItem : listSubmenuItem) {
                db.delete("submenu_items", "id=" + submenuItem, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes features only; their rows in feature_values stay until deleteFeatureValues is called
     * with their ids.
     */
    public void deleteFeatures(int[] listFeature) {
        try {
            db = helper.getWritableDatabase();

            for (int feature : listFeature) {
                db.delete("features", "id=" + feature, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Removes values by id; user_feature_values rows that point to them through feature_value_id
     * are not removed here.
     */
    public void deleteFeatureValues(int[] listFeatureValue) {
        try {
            db = helper.getWritableDatabase();

            for (int featureValue : listFeatureValue) {
                db.delete("feature_values", "id=" + featureValue, null);
            }

            db.close();
        } catch(Exception ex) {}
    }

    /**
     * Joins the ids into one IN list: {4, 9, 12} gives DELETE FROM user_feature_values WHERE id IN
     * (4, 9, 12). An empty array gives an empty list, which SQLite accepts and which matches no
     * row. Unlike the per-id deletes, this uses getDatabase and does not catch exceptions.
     */
    public void deleteUserFeatureValuesWhereInIds(int[] ids) {
        db = helper.getDatabase();
        StringBuilder args = new StringBuilder();

        for (int arg : ids) {
            // A separator is added only once the builder already holds text, so the first id gets
            // no leading comma.
            args.append(args.length() == 0 ? "" : ", ").append(arg);
        }

        db.execSQL(String.format("DELETE FROM user_feature_values WHERE id IN (%s)", args));

        db.close();
    }

    /**
     * Delete friends whose id is not in the array
     * @param ids int array
     */
    public void deleteFriendsWhereNotInIds(int[] ids) {
        // Keeps only the listed friends: for {3, 8}, every row with any other id is removed. An
        // empty array makes NOT IN () true for every row, so all friends are deleted.
        db = helper.getDatabase();
        StringBuilder args = new StringBuilder();

        for (int arg : ids) {
            args.append(args.length() == 0 ? "" : ", ").append(arg);
        }

        db.execSQL(String.format("DELETE FROM friends_using_app WHERE id NOT IN (%s)", args));

        db.close();
    }

    /**
     * Delete friends whose id is in the array
     * @param ids int array
     */
    public void deleteFriendsWhereInIds(int[] ids) {
        // Builds the same list as the NOT IN variant but removes the listed friends; their
        // user_feature_values rows stay unless deleteUserFeatureValueByFriend is also called.
        db = helper.getDatabase();
        StringBuilder args = new StringBuilder();

        for (int arg : ids) {
            args.append(args.length() == 0 ? "" : ", ").append(arg);
        }

        db.execSQL(String.format("DELETE FROM friends_using_app WHERE id IN (%s)", args));

        db.close();
    }

    /**
     * Delete user feature value by friend
     * @param friendId user id
     */
    public void deleteUserFeatureValueByFriend(int friendId) {
        // Removes every feature value whose user_id equals friendId: 15 gives DELETE FROM
        // user_feature_values WHERE user_id = 15. An id with no rows deletes nothing.
        db = helper.getDatabase();

        db.execSQL(String.format("DELETE FROM user_feature_values WHERE user_id = %s", String.valueOf(friendId)));

        db.close();
    }

    /**
     * Delete all metadata about users
     */
    public void deleteAllUserData() {
        // Empties friends_using_app and then user_feature_values as two separate statements;
        // project content, parkings and the other tables are left as they are.
        db = helper.getDatabase();

        db.execSQL("DELETE FROM friends_using_app");
        db.execSQL("DELETE FROM user_feature_values");

        db.close();
    }

    /**
     * Closes the helper that every data method takes its database from; the db field itself is not
     * touched here.
     */
    public void close() {
        helper.close();
    }
}
