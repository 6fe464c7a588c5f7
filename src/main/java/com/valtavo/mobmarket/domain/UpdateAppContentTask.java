/*
 * Runs one content sync as an Android AsyncTask. It reads per-table update markers from the local
 * AccessDataSource and passes them to AccessData.getAppContentString. It then parses the returned
 * JSON into typed lists with Gson and merges those lists into the database by id and updatedAt.
 * Finally it hands the re-read project content to an OnAppContentLoadedListener. The call order is
 * onPreExecute (opens source), then doInBackground (fetch, parse, handleUpdates, re-read), then
 * onPostExecute (notify, then close source). The IMAGE..PROJECT_PARKING constants tie each
 * position in the update-marker array and the deletion table array to one table.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.listeners.OnAppContentLoadedListener;
import com.valtavo.mobmarket.models.Feature;
import com.valtavo.mobmarket.models.FeatureValue;
import com.valtavo.mobmarket.models.Image;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.Menu;
import com.valtavo.mobmarket.models.Project;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.ProjectParking;
import com.valtavo.mobmarket.models.Submenu;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.models.SubmenuGroupItem;
import com.valtavo.mobmarket.models.SubmenuItem;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListImage;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListProjectParking;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the AsyncTask split: onPreExecute and onPostExecute run on the UI thread, and
 * doInBackground, with all parsing and database writes, runs on a worker thread.
 */
public class UpdateAppContentTask extends AsyncTask<Void, Void, ProjectContent> {

	String TAG = "UpdateAppContentTask";
	/**
	 * Receives the final ProjectContent in onPostExecute, whether the sync merged anything or fell
	 * back to the stored content.
	 */
	OnAppContentLoadedListener listener;
	Context context;
	/**
	 * Created in onPreExecute and closed in onPostExecute, so handleUpdates only works while an
	 * execution is between those two callbacks.
	 */
	AccessDataSource source;
	/**
	 * Positions, not ids: index i of getLastUpdates() and of the deletion table array must hold
	 * the table named by the constant with value i, so both arrays have to keep this exact order.
	 */
	public static final int IMAGE = 0;
	public static final int ITEMS = 1;
	public static final int MENUS = 2;
	public static final int SUBMENUS = 3;
	public static final int SUBMENU_GROUPS = 4;
	public static final int SUBMENU_GROUP_ITEMS = 5;
	public static final int SUBMENU_ITEMS = 6;
	public static final int PROJECT = 7;
	public static final int FEATURE = 8;
	public static final int FEATURE_VALUE = 9;
	public static final int PROJECT_PARKING = 10;

	public UpdateAppContentTask(Context context, OnAppContentLoadedListener listener) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Opening the data source here guarantees it exists before doInBackground reads from it on
		// the worker thread.
		source = new AccessDataSource(context);
		super.onPreExecute();
	}

	@Override
	protected ProjectContent doInBackground(Void... params) {
		// One value per table in constant order; an array shorter than eleven leaves the missing
		// tables at their empty-string defaults, and indices above PROJECT_PARKING match no case
		// and are ignored.
		int[] updates = source.getLastUpdates();

		String lastImage = ""; 
		String lastItems = ""; 
		String lastMenus = ""; 
		String lastSubmenus = ""; 
		String lastSubmenuGroups = ""; 
		String lastSubmenuGroupItems = ""; 
		String lastSubmenuItems = ""; 
		String lastProjectUpdate = "";
		String lastFeature = "";
		String lastFeatureValue = "";
		String lastProjectParking = "";

		// Copies each marker into the string for its table, for example updates = {5, 3} gives
		// lastImage "5" and lastItems "3" while the other nine strings stay empty.
		for (int i = 0; i < updates.length; i++) {
			switch (i) 
			{
			case IMAGE:
				lastImage = String.valueOf(updates[i]);
				break;
			case ITEMS:
				lastItems = String.valueOf(updates[i]);
				break;
			case MENUS:
				lastMenus = String.valueOf(updates[i]);
				break;
			case SUBMENUS:
				lastSubmenus = String.valueOf(updates[i]);
				break;
			case SUBMENU_GROUPS:
				lastSubmenuGroups = String.valueOf(updates[i]);
				break;
			case SUBMENU_GROUP_ITEMS:
				lastSubmenuGroupItems = String.valueOf(updates[i]);
				break;
			case SUBMENU_ITEMS:
				lastSubmenuItems = String.valueOf(updates[i]);
				break;
			case PROJECT:
				lastProjectUpdate = String.valueOf(updates[i]);
				break;
			case FEATURE:
				lastFeature = String.valueOf(updates[i]);
				break;
			case FEATURE_VALUE:
				lastFeatureValue = String.valueOf(updates[i]);
				break;
			case PROJECT_PARKING:
				lastProjectParking = String.valueOf(updates[i]);
				break;
			}
		}

		// getAppContent swallows any exception and returns null, so a failed fetch shows up here
		// only as a null result.
		JSONObject result = getAppContent(lastImage, lastItems, lastMenus, 
				lastSubmenus, lastSubmenuGroups, lastSubmenuGroupItems, 
				lastSubmenuItems, lastProjectUpdate, lastFeature, lastFeatureValue, lastProjectParking);		

		// On a null result nothing is parsed or written and the caller gets the content already
		// stored.
		if(result == null) {
			return source.getCurrentProject();
		} 
		else if(result.has("error")){
			// A response carrying an "error" key is treated the same as a failed fetch: the
			// database is left untouched.
			return source.getCurrentProject();
		}
		else {	
			try {
				Project project;
				// The project object is optional in the response; without it an empty Project is
				// passed on to handleUpdates.
				if(result.has("project")) {
					String resultProject = result.getJSONObject("project").toString();
					project = jsonToProject(resultProject);
				}
				else {
					project = new Project();
				}

				// Unlike the deletion keys below, every list key here is required: getJSONArray
				// throws JSONException when a key is missing or not an array, which jumps to the
				// catch below and skips handleUpdates entirely, so no partial merge happens.
				String resultListImage = result.getJSONArray("images").toString();
				ListImage listImage = jsonToListImage(resultListImage);

				String resultListItem = result.getJSONArray("items").toString();
				ListItem listItem = jsonToListItem(resultListItem);

				String resultListMenu = result.getJSONArray("menus").toString();
				ListMenu listMenu = jsonToListMenu(resultListMenu);

				String resultListSubmenu = result.getJSONArray("submenus").toString();
				ListSubmenu listSubmenu = jsonToListSubmenu(resultListSubmenu);

				String resultListSubmenuGroup = result.getJSONArray("submenu_groups").toString();
				ListSubmenuGroup listSubmenuGroup = jsonToListSubmenuGroup(resultListSubmenuGroup);

				String resultListSubmenuGroupItem = result.getJSONArray("submenu_group_items").toString();
				ListSubmenuGroupItem listSubmenuGroupItem = jsonToListSubmenuGroupItem(resultListSubmenuGroupItem);

				String resultListSubmenuItem = result.getJSONArray("submenu_items").toString();
				ListSubmenuItem listSubmenuItem = jsonToListSubmenuItem(resultListSubmenuItem);

				String resultListFeature = result.getJSONArray("features").toString();
				ListFeature listFeature = jsonToListFeature(resultListFeature);

				String resultListFeatureValue = result.getJSONArray("feature_values").toString();
				ListFeatureValue listFeatureValue = jsonToListFeatureValue(resultListFeatureValue);

				String resultListProjectParking = result.getJSONArray("project_parkings").toString();
				ListProjectParking listProjectParking = jsonToListProjectParking(resultListProjectParking);

				String resultHighlights = result.getJSONArray("highlights").toString();
				// Highlights use the Item model, so they are parsed with the item converter.
				ListItem listhighlights = jsonToListItem(resultHighlights);

				// Appending highlights to listItem makes handleUpdates merge them into the same
				// item table; a highlight whose id matches an item is treated as that same row.
				listItem.addAll(listhighlights);

				// Each deletion array defaults to empty so a missing key means nothing is deleted
				// for that table.
				int[] imagesDeleteds = new int[0];
				int[] itemsDeleteds = new int[0];
				int[] menusDeleteds = new int[0];
				int[] submenusDeleteds = new int[0];
				int[] submenuGroupsDeleteds = new int[0];
				int[] submenuGroupItemsDeleteds = new int[0];
				int[] submenuItemsDeleteds = new int[0];
				int[] featuresDeleteds = new int[0];
				int[] featureValuesDeleteds = new int[0];
				int[] projectParkingsDeleteds = new int[0];

				// Each deletion block stands alone: a missing key throws inside its own try and
				// leaves that table's array empty without affecting the others; optInt yields 0
				// for entries it cannot read as numbers, e.g. [4, "7", true] becomes {4, 7, 0}.
				try {
					JSONArray jsonImagesDeleteds = result.getJSONArray("images_deleteds");
					imagesDeleteds = new int[jsonImagesDeleteds.length()];
					for(int i = 0; i < jsonImagesDeleteds.length(); i++) {
						imagesDeleteds[i] = jsonImagesDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonItemsDeleteds = result.getJSONArray("items_deleteds");
					itemsDeleteds = new int[jsonItemsDeleteds.length()];
					for(int i = 0; i < jsonItemsDeleteds.length(); i++) {
						itemsDeleteds[i] = jsonItemsDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonMenusDeleteds = result.getJSONArray("menus_deleteds");
					menusDeleteds = new int[jsonMenusDeleteds.length()];
					for(int i = 0; i < jsonMenusDeleteds.length(); i++) {
						menusDeleteds[i] = jsonMenusDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonSubmenusDeleteds = result.getJSONArray("submenus_deleteds");
					submenusDeleteds = new int[jsonSubmenusDeleteds.length()];
					for(int i = 0; i < jsonSubmenusDeleteds.length(); i++) {
						submenusDeleteds[i] = jsonSubmenusDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonSubmenuGroupsDeleteds = result.getJSONArray("submenu_groups_deleteds");
					submenuGroupsDeleteds = new int[jsonSubmenuGroupsDeleteds.length()];
					for(int i = 0; i < jsonSubmenuGroupsDeleteds.length(); i++) {
						submenuGroupsDeleteds[i] = jsonSubmenuGroupsDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonSubmenuGroupItemsDeleteds = result.getJSONArray("submenu_group_items_deleteds");
					submenuGroupItemsDeleteds = new int[jsonSubmenuGroupItemsDeleteds.length()];
					for(int i = 0; i < jsonSubmenuGroupItemsDeleteds.length(); i++) {
						submenuGroupItemsDeleteds[i] = jsonSubmenuGroupItemsDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonSubmenuItemsDeleteds = result.getJSONArray("submenu_items_deleteds");
					submenuItemsDeleteds = new int[jsonSubmenuItemsDeleteds.length()];
					for(int i = 0; i < jsonSubmenuItemsDeleteds.length(); i++) {
						submenuItemsDeleteds[i] = jsonSubmenuItemsDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonFeaturesDeleteds = result.getJSONArray("features_deleteds");
					featuresDeleteds = new int[jsonFeaturesDeleteds.length()];
					for(int i = 0; i < jsonFeaturesDeleteds.length(); i++) {
						featuresDeleteds[i] = jsonFeaturesDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonFeatureValuesDeleteds = result.getJSONArray("feature_values_deleteds");
					featureValuesDeleteds = new int[jsonFeatureValuesDeleteds.length()];
					for(int i = 0; i < jsonFeatureValuesDeleteds.length(); i++) {
						featureValuesDeleteds[i] = jsonFeatureValuesDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				try {
					JSONArray jsonProjectParkingsDeleteds = result.getJSONArray("project_parkings_deleteds");
					projectParkingsDeleteds = new int[jsonProjectParkingsDeleteds.length()];
					for(int i = 0; i < jsonProjectParkingsDeleteds.length(); i++) {
						projectParkingsDeleteds[i] = jsonProjectParkingsDeleteds.optInt(i);
					}
				} catch (Exception e) {}

				// Row order must follow the index constants, because handleUpdates picks each
				// table's deletions by position.
				int[][] deleteds = {
						imagesDeleteds,
						itemsDeleteds,
						menusDeleteds,
						submenusDeleteds,
						submenuGroupsDeleteds,
						submenuGroupItemsDeleteds,
						submenuItemsDeleteds,
						new int[0], // PROJECT slot: the project itself is never deleted
						featuresDeleteds,
						featureValuesDeleteds,
						projectParkingsDeleteds
				};

				// Bundles the parsed lists into one object so handleUpdates can compare each list
				// with its stored counterpart.
				ProjectContent projectContent = new ProjectContent();
				projectContent.setProject(project);
				projectContent.setListImage(listImage);
				projectContent.setListItem(listItem);
				projectContent.setListMenu(listMenu);
				projectContent.setListSubmenu(listSubmenu);
				projectContent.setListSubmenuGroup(listSubmenuGroup);
				projectContent.setListSubmenuGroupItem(listSubmenuGroupItem);
				projectContent.setListSubmenuItems(listSubmenuItem);
				projectContent.setListFeature(listFeature);
				projectContent.setListFeatureValue(listFeatureValue);
				projectContent.setListProjectParkings(listProjectParking);

				// All database writes happen inside this call, before the re-read at the end of
				// doInBackground, so the returned content already includes them.
				handleUpdates(projectContent, deleteds);

			} catch (JSONException e) {
				// After a parse failure the method still falls through to the re-read below,
				// returning whatever was stored before the sync.
				e.printStackTrace();
			}
		}
		// Every path ends by re-reading the database, so the listener always sees stored content
		// rather than the raw parsed response.
		return source.getCurrentProject();
	}

	@Override
	protected void onPostExecute(ProjectContent result) {
		// The listener is notified before the source is closed.
		listener.onAppContentLoaded(result);
		source.close();
	}

	/**
	 * Each converter starts from an empty list and replaces it with Gson's result only for
	 * non-null, non-empty input; an IllegalStateException from Gson is swallowed so the empty list
	 * is returned instead.
	 */
	private ListImage jsonToListImage(String resultListImage) {
		ListImage listImage = new ListImage();
		if(resultListImage != null && resultListImage.length() > 0) {
			try {
				Gson gson = new Gson();
				listImage = gson.fromJson(resultListImage, ListImage.class);
			} catch (IllegalStateException ex) {}
		}
		return listImage;
	}

	/**
	 * Used twice, for the "items" array and for the "highlights" array, with the same empty-list
	 * fallback.
	 */
	private ListItem jsonToListItem(String resultListItem) {
		ListItem listItem = new ListItem();
		if(resultListItem != null && resultListItem.length() > 0) {
			try {
				Gson gson = new Gson();
				listItem = gson.fromJson(resultListItem, ListItem.class);
			} catch (IllegalStateException ex) {}
		}
		return listItem;
	}

	/**
	 * Same pattern for menus: the empty ListMenu is the fallback for null, empty or
	 * IllegalStateException input.
	 */
	private ListMenu jsonToListMenu(String resultListMenu) {
		ListMenu listMenu = new ListMenu();
		if(resultListMenu != null && resultListMenu.length() > 0) {
			try {
				Gson gson = new Gson();
				listMenu = gson.fromJson(resultListMenu, ListMenu.class);
			} catch (IllegalStateException ex) {}
		}
		return listMenu;
	}

	/**
	 * Single-object counterpart of the list converters: it falls back to a fresh Project rather
	 * than an empty list.
	 */
	private Project jsonToProject(String resultProject) {
		Project project = new Project();
		if(resultProject != null && resultProject.length() > 0) {
			try {
				Gson gson = new Gson();
				project = gson.fromJson(resultProject, Project.class);
			} catch (IllegalStateException ex) {}
		}
		return project;
	}

	/**
	 * Submenu list converter with the same empty-list fallback.
	 */
	private ListSubmenu jsonToListSubmenu(String resultListSubmenu) {
		ListSubmenu listSubmenu = new ListSubmenu();
		if(resultListSubmenu != null && resultListSubmenu.length() > 0) {
			try {
				Gson gson = new Gson();
				listSubmenu = gson.fromJson(resultListSubmenu, ListSubmenu.class);
			} catch (IllegalStateException ex) {}
		}
		return listSubmenu;
	}

	/**
	 * Submenu group list converter with the same empty-list fallback.
	 */
	private ListSubmenuGroup jsonToListSubmenuGroup(String resultListSubmenuGroup) {
		ListSubmenuGroup listSubmenuGroup = new ListSubmenuGroup();
		if(resultListSubmenuGroup != null && resultListSubmenuGroup.length() > 0) {
			try {
				Gson gson = new Gson();
				listSubmenuGroup = gson.fromJson(resultListSubmenuGroup, ListSubmenuGroup.class);
			} catch (IllegalStateException ex) {}
		}
		return listSubmenuGroup;
	}

	/**
	 * Submenu group item list converter with the same empty-list fallback.
	 */
	private ListSubmenuGroupItem jsonToListSubmenuGroupItem(String resultListSubmenuGroupItem) {
		ListSubmenuGroupItem listSubmenuGroupItem = new ListSubmenuGroupItem();
		if(resultListSubmenuGroupItem != null && resultListSubmenuGroupItem.length() > 0) {
			try {
				Gson gson = new Gson();
				listSubmenuGroupItem = gson.fromJson(resultListSubmenuGroupItem, ListSubmenuGroupItem.class);
			} catch (IllegalStateException ex) {}
		}
		return listSubmenuGroupItem;
	}

	/**
	 * Submenu item list converter with the same empty-list fallback.
	 */
	private ListSubmenuItem jsonToListSubmenuItem(String resultListSubmenuItem) {
		ListSubmenuItem listSubmenuItem = new ListSubmenuItem();
		if(resultListSubmenuItem != null && resultListSubmenuItem.length() > 0) {
			try {
				Gson gson = new Gson();
				listSubmenuItem = gson.fromJson(resultListSubmenuItem, ListSubmenuItem.class);
			} catch (IllegalStateException ex) {}
		}
		return listSubmenuItem;
	}

	/**
	 * Feature list converter with the same empty-list fallback.
	 */
	private ListFeature jsonToListFeature(String resultListFeature) {
		ListFeature listFeature = new ListFeature();
		if(resultListFeature != null && resultListFeature.length() > 0) {
			try {
				Gson gson = new Gson();
				listFeature = gson.fromJson(resultListFeature, ListFeature.class);
			} catch (IllegalStateException ex) {}
		}
		return listFeature;
	}

	/**
	 * Feature value list converter with the same empty-list fallback.
	 */
	private ListFeatureValue jsonToListFeatureValue(String resultListFeatureValue) {
		ListFeatureValue listFeatureValue = new ListFeatureValue();
		if(resultListFeatureValue != null && resultListFeatureValue.length() > 0) {
			try {
				Gson gson = new Gson();
				listFeatureValue = gson.fromJson(resultListFeatureValue, ListFeatureValue.class);
			} catch (IllegalStateException ex) {}
		}
		return listFeatureValue;
	}

	/**
	 * Project parking list converter with the same empty-list fallback.
	 */
	private ListProjectParking jsonToListProjectParking(String resultProjectParking) {
		ListProjectParking listProjectParking = new ListProjectParking();
		if(resultProjectParking != null && resultProjectParking.length() > 0) {
			try {
				Gson gson = new Gson();
				listProjectParking = gson.fromJson(resultProjectParking, ListProjectParking.class);
			} catch (IllegalStateException ex) {}
		}
		return listProjectParking;
	}

	/**
	 * Forwards the eleven markers in the fixed table order expected by
	 * AccessData.getAppContentString; any exception collapses to a null return, which
	 * doInBackground treats like an error response.
	 */
	private JSONObject getAppContent(String lastImage, String lastItems,
			String lastMenus, String lastSubmenus,
			String lastSubmenuGroups, String lastSubmenuGroupItems,
			String lastSubmenuItems, String lastProjectUpdate,
			String lastFeature, String lastFeatureValue, String lastProjectParking) {

		JSONObject results = null;

		try {
			results = AccessData.getAppContentString(lastImage, lastItems,
					lastMenus, lastSubmenus, lastSubmenuGroups, lastSubmenuGroupItems,
					lastSubmenuItems, lastProjectUpdate, lastFeature, lastFeatureValue, lastProjectParking);

		} catch (Exception e) {}

		return results;
	}

	/**
	 * Merges parsed content into the database table by table: inserts rows whose id is not stored,
	 * updates rows whose updatedAt is strictly newer, then deletes the listed ids; source must
	 * already be open.
	 */
	public void handleUpdates(ProjectContent newProjectContent, int[][] deletedTables) {

		int[] deletedImage = new int[0];
		int[] deletedItems = new int[0];
		int[] deletedMenus = new int[0];
		int[] deletedSubmenus = new int[0];
		int[] deletedSubmenuGroups = new int[0];
		int[] deletedSubmenuGroupItems = new int[0];
		int[] deletedSubmenuItems = new int[0];
		int[] deletedFeatures = new int[0];
		int[] deletedFeatureValues = new int[0];
		int[] deletedProjectParkings = new int[0];

		// Picks each table's deletion ids by position; the PROJECT slot has no case and is
		// ignored, and a shorter array leaves the remaining tables with nothing to delete.
		for (int i = 0; i < deletedTables.length; i++) {
			switch (i) 
			{
			case IMAGE:
				deletedImage = deletedTables[i];
				break;
			case ITEMS:
				deletedItems = deletedTables[i];
				break;
			case MENUS:
				deletedMenus = deletedTables[i];
				break;
			case SUBMENUS:
				deletedSubmenus = deletedTables[i];
				break;
			case SUBMENU_GROUPS:
				deletedSubmenuGroups = deletedTables[i];
				break;
			case SUBMENU_GROUP_ITEMS:
				deletedSubmenuGroupItems = deletedTables[i];
				break;
			case SUBMENU_ITEMS:
				deletedSubmenuItems = deletedTables[i];
				break;
			case FEATURE:
				deletedFeatures = deletedTables[i];
				break;
			case FEATURE_VALUE:
				deletedFeatureValues = deletedTables[i];
				break;
			case PROJECT_PARKING:
				deletedProjectParkings = deletedTables[i];
				break;
			}
		}

		boolean find;

		// The stored content is read once, before any write, so every comparison below is against
		// the state before this sync. The project row is inserted when no stored project exists or
		// its id is 0, and updated only when the ids match and the new updatedAt is larger. For
		// the lists, rows inserted earlier in this call are not seen, so an unknown id sent twice
		// is queued for insert twice.
		ProjectContent oldProjectContent = source.getCurrentProject();

		// The insert and update lists are created lazily on their first entry, so null means there
		// is nothing to write for that table.
		ListImage newListImage = null;
		ListItem newListItem = null;
		ListMenu newListMenu = null;
		ListSubmenu newListSubmenu = null;
		ListSubmenuGroup newListSubmenuGroup = null;
		ListSubmenuGroupItem newListSubmenuGroupItem = null;
		ListSubmenuItem newListSubmenuItem = null;
		ListFeature newListFeature = null;
		ListFeatureValue newListFeatureValue = null;
		ListProjectParking newListProjectParking = null;

		ListImage updateListImage = null;
		ListItem updateListItem = null;
		ListMenu updateListMenu = null;
		ListSubmenu updateListSubmenu = null;
		ListSubmenuGroup updateListSubmenuGroup = null;
		ListSubmenuGroupItem updateListSubmenuGroupItem = null;
		ListSubmenuItem updateListSubmenuItem = null;
		ListFeature updateListFeature = null;
		ListFeatureValue updateListFeatureValue = null;
		ListProjectParking updateListProjectParking = null;

		// ######## PROJECT ############
		
		if(oldProjectContent.getProject() == null || oldProjectContent.getProject().getId() == 0)
			source.insertProject(newProjectContent.getProject());
		else if(newProjectContent.getProject().getId() == oldProjectContent.getProject().getId() && 
				newProjectContent.getProject().getUpdatedAt() > oldProjectContent.getProject().getUpdatedAt())
			source.updateProject(newProjectContent.getProject());

		// ######## IMAGE ############
		
		if(newProjectContent.getListImage().size() > 0) {
			// Linear search of the stored images for each incoming one. Example: stored {id 1 at
			// 10, id 2 at 20} and incoming {1 at 15, 2 at 20, 3 at 5} gives an update for 1,
			// nothing for 2 (equal timestamps are not newer), and an insert for 3.
			for(Image newImage : newProjectContent.getListImage()) {
				find = false;
				for(Image oldImage : oldProjectContent.getListImage()) {
					if(newImage.getId() == oldImage.getId()) {
						if(newImage.getUpdatedAt() > oldImage.getUpdatedAt()) {
							if(updateListImage == null)
								updateListImage = new ListImage();
							updateListImage.add(newImage);
						}
						find = true;
						// Stops at the first stored match, so later stored rows with the same id
						// are never compared.
						break;
					}
				}
				if(!find) {
					if(newListImage == null)
						newListImage = new ListImage();
					newListImage.add(newImage);
				}
			}
		}
		// Inserts run before updates, and both run before the deletions at the end of the method.
		if(newListImage != null && newListImage.size() > 0)
			source.insertListImage(newListImage);
		if(updateListImage != null && updateListImage.size() > 0)
			source.updateListImage(updateListImage);

		// ######## ITEM ############
		
		if(newProjectContent.getListItem().size() > 0) {
			// Same id and updatedAt rule applied to items, which here also include the appended
			// highlights.
			for(Item newItem : newProjectContent.getListItem()) {
				find = false;
				for(Item oldItem : oldProjectContent.getListItem()) {
					if(newItem.getId() == oldItem.getId()) {
						if(newItem.getUpdatedAt() > oldItem.getUpdatedAt()) {
							if(updateListItem == null)
								updateListItem = new ListItem();
							updateListItem.add(newItem);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListItem == null)
						newListItem = new ListItem();
					newListItem.add(newItem);
				}
			}
		}
		// Items and highlights are written in one insert call and one update call.
		if(newListItem != null && newListItem.size() > 0)
			source.insertListItem(newListItem);
		if(updateListItem != null && updateListItem.size() > 0)
			source.updateListItem(updateListItem);

		// ######## MENU ############
		
		if(newProjectContent.getListMenu().size() > 0) {
			// Same matching rule for menus: an unknown id is inserted and a strictly newer
			// updatedAt is updated.
			for(Menu newMenu : newProjectContent.getListMenu()) {
				find = false;
				for(Menu oldMenu : oldProjectContent.getListMenu()) {
					if(newMenu.getId() == oldMenu.getId()) {
						if(newMenu.getUpdatedAt() > oldMenu.getUpdatedAt()) {
							if(updateListMenu == null)
								updateListMenu = new ListMenu();
							updateListMenu.add(newMenu);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListMenu == null)
						newListMenu = new ListMenu();
					newListMenu.add(newMenu);
				}
			}
		}
		if(newListMenu != null && newListMenu.size() > 0)
			source.insertListMenu(newListMenu);
		if(updateListMenu != null && updateListMenu.size() > 0)
			source.updateListMenu(updateListMenu);

		// ######## SUBMENU ############
		
		if(newProjectContent.getListSubmenu().size() > 0) {
			// Same matching rule for submenus against the stored submenu list.
			for(Submenu newSubmenu : newProjectContent.getListSubmenu()) {
				find = false;
				for(Submenu oldSubmenu : oldProjectContent.getListSubmenu()) {
					if(newSubmenu.getId() == oldSubmenu.getId()) {
						if(newSubmenu.getUpdatedAt() > oldSubmenu.getUpdatedAt()) {
							if(updateListSubmenu == null)
								updateListSubmenu = new ListSubmenu();
							updateListSubmenu.add(newSubmenu);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListSubmenu == null)
						newListSubmenu = new ListSubmenu();
					newListSubmenu.add(newSubmenu);
				}
			}
		}
		if(newListSubmenu != null && newListSubmenu.size() > 0)
			source.insertListSubmenu(newListSubmenu);
		if(updateListSubmenu != null && updateListSubmenu.size() > 0)
			source.updateListSubmenu(updateListSubmenu);

		// ######## SUBMENU GROUP ############
		
		if(newProjectContent.getListSubmenuGroup().size() > 0) {
			// Same matching rule for submenu groups against the stored group list.
			for(SubmenuGroup newSubmenuGroup : newProjectContent.getListSubmenuGroup()) {
				find = false;
				for(SubmenuGroup oldSubmenuGroup : oldProjectContent.getListSubmenuGroup()) {
					if(newSubmenuGroup.getId() == oldSubmenuGroup.getId()) {
						if(newSubmenuGroup.getUpdatedAt() > oldSubmenuGroup.getUpdatedAt()) {
							if(updateListSubmenuGroup == null)
								updateListSubmenuGroup = new ListSubmenuGroup();
							updateListSubmenuGroup.add(newSubmenuGroup);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListSubmenuGroup == null)
						newListSubmenuGroup = new ListSubmenuGroup();
					newListSubmenuGroup.add(newSubmenuGroup);
				}
			}
		}
		if(newListSubmenuGroup != null && newListSubmenuGroup.size() > 0)
			source.insertListSubmenuGroup(newListSubmenuGroup);
		if(updateListSubmenuGroup != null && updateListSubmenuGroup.size() > 0)
			source.updateListSubmenuGroup(updateListSubmenuGroup);

		// ######## SUBMENU GROUP ITEM ############
		
		if(newProjectContent.getListSubmenuGroupItem() .size() > 0) {
			// Same matching rule for submenu group items against the stored group item list.
			for(SubmenuGroupItem newSubmenuGroupItem  : newProjectContent.getListSubmenuGroupItem()) {
				find = false;
				for(SubmenuGroupItem oldSubmenuGroupItem  : oldProjectContent.getListSubmenuGroupItem()) {
					if(newSubmenuGroupItem.getId() == oldSubmenuGroupItem.getId()) {
						if(newSubmenuGroupItem.getUpdatedAt() > oldSubmenuGroupItem.getUpdatedAt()) {
							if(updateListSubmenuGroupItem == null)
								updateListSubmenuGroupItem = new ListSubmenuGroupItem();
							updateListSubmenuGroupItem.add(newSubmenuGroupItem);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListSubmenuGroupItem == null)
						newListSubmenuGroupItem = new ListSubmenuGroupItem();
					newListSubmenuGroupItem.add(newSubmenuGroupItem);
				}
			}
		}
		if(newListSubmenuGroupItem != null && newListSubmenuGroupItem.size() > 0)
			source.insertListSubmenuGroupItem(newListSubmenuGroupItem);
		if(updateListSubmenuGroupItem != null && updateListSubmenuGroupItem.size() > 0)
			source.updateListSubmenuGroupItem(updateListSubmenuGroupItem);

		// ######## SUBMENU ITEMS ############
		
		if(newProjectContent.getListSubmenuItems() .size() > 0) {
			// Same matching rule for submenu items; this list is read through getListSubmenuItems
			// on both the new and the stored content.
			for(SubmenuItem newSubmenuItem  : newProjectContent.getListSubmenuItems()) {
				find = false;
				for(SubmenuItem oldSubmenuItem  : oldProjectContent.getListSubmenuItems()) {
					if(newSubmenuItem.getId() == oldSubmenuItem.getId()) {
						if(newSubmenuItem.getUpdatedAt() > oldSubmenuItem.getUpdatedAt()) {
							if(updateListSubmenuItem == null)
								updateListSubmenuItem = new ListSubmenuItem();
							updateListSubmenuItem.add(newSubmenuItem);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListSubmenuItem == null)
						newListSubmenuItem = new ListSubmenuItem();
					newListSubmenuItem.add(newSubmenuItem);
				}
			}
		}
		if(newListSubmenuItem != null && newListSubmenuItem.size() > 0)
			source.insertListSubmenuItem(newListSubmenuItem);
		if(updateListSubmenuItem != null && updateListSubmenuItem.size() > 0)
			source.updateListSubmenuItem(updateListSubmenuItem);
		
		// ######## FEATURES ############
		
		if(newProjectContent.getListFeature() .size() > 0) {
			// Same matching rule for features against the stored feature list.
			for(Feature newFeature  : newProjectContent.getListFeature()) {
				find = false;
				for(Feature oldFeature  : oldProjectContent.getListFeature()) {
					if(newFeature.getId() == oldFeature.getId()) {
						if(newFeature.getUpdatedAt() > oldFeature.getUpdatedAt()) {
							if(updateListFeature == null)
								updateListFeature = new ListFeature();
							updateListFeature.add(newFeature);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListFeature == null)
						newListFeature = new ListFeature();
					newListFeature.add(newFeature);
				}
			}
		}
		if(newListFeature != null && newListFeature.size() > 0)
			source.insertListFeature(newListFeature);
		if(updateListFeature != null && updateListFeature.size() > 0)
			source.updateListFeature(updateListFeature);

		// ######## FEATURES VALUES ############
		
		if(newProjectContent.getListFeatureValue() .size() > 0) {
			// Same matching rule for feature values against the stored feature value list.
			for(FeatureValue newFeatureValue  : newProjectContent.getListFeatureValue()) {
				find = false;
				for(FeatureValue oldFeatureValue  : oldProjectContent.getListFeatureValue()) {
					if(newFeatureValue.getId() == oldFeatureValue.getId()) {
						if(newFeatureValue.getUpdatedAt() > oldFeatureValue.getUpdatedAt()) {
							if(updateListFeatureValue == null)
								updateListFeatureValue = new ListFeatureValue();
							updateListFeatureValue.add(newFeatureValue);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListFeatureValue == null)
						newListFeatureValue = new ListFeatureValue();
					newListFeatureValue.add(newFeatureValue);
				}
			}
		}
		if(newListFeatureValue != null && newListFeatureValue.size() > 0)
			source.insertListFeatureValue(newListFeatureValue);
		if(updateListFeatureValue != null && updateListFeatureValue.size() > 0)
			source.updateListFeatureValue(updateListFeatureValue);

		// ######## PROJECT PARKINGS ############
		
		if(newProjectContent.getListProjectParkings() .size() > 0) {
			// Same matching rule for project parkings, read through getListProjectParkings on both
			// the new and the stored content.
			for(ProjectParking newProjectParking  : newProjectContent.getListProjectParkings()) {
				find = false;
				for(ProjectParking oldProjectParking  : oldProjectContent.getListProjectParkings()) {
					if(newProjectParking.getId() == oldProjectParking.getId()) {
						if(newProjectParking.getUpdatedAt() > oldProjectParking.getUpdatedAt()) {
							if(updateListProjectParking == null)
								updateListProjectParking = new ListProjectParking();
							updateListProjectParking.add(newProjectParking);
						}
						find = true;
						break;
					}
				}
				if(!find) {
					if(newListProjectParking == null)
						newListProjectParking = new ListProjectParking();
					newListProjectParking.add(newProjectParking);
				}
			}
		}
		if(newListProjectParking != null && newListProjectParking.size() > 0)
			source.insertListProjectParking(newListProjectParking);
		if(updateListProjectParking != null && updateListProjectParking.size() > 0)
			source.updateListProjectParking(updateListProjectParking);

		// Deletions run last, so an id that was both sent as content and listed as deleted ends up
		// removed; each delete is called even when its array is empty.
		source.deleteImages(deletedImage);
		source.deleteItems(deletedItems);
		source.deleteMenus(deletedMenus);
		source.deleteSubmenus(deletedSubmenus);
		source.deleteSubmenuGroups(deletedSubmenuGroups);
		source.deleteSubmenuGroupItems(deletedSubmenuGroupItems);
		source.deleteSubmenuItems(deletedSubmenuItems);
		source.deleteFeatures(deletedFeatures);
		source.deleteFeatureValues(deletedFeatureValues);
		source.deleteProjectParkings(deletedProjectParkings);
	}
}
