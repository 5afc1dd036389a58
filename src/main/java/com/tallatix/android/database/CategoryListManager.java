/*
 * Saves and loads a CategoryList together with its items, keyed by server key. Saving inserts the
 * list when its key is new, or takes the stored id and deletes the old items, and then writes each
 * subcategory with a zero-based index. Loading fetches the list row and attaches its items sorted
 * by that index.
 */
package com.tallatix.android.database;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;

import java.util.List;

public class CategoryListManager {

	private final static boolean DEBUG = BuildConfig.DEBUG;
	private final static String TAG = CategoryListManager.class.getSimpleName();

	private static void log(String msg) {
		if (DEBUG) ALog.d(TAG, msg);
	}

	/** Create a record in the CategoryListItem table for each item in the 
	 * SubCategoriesList owned by categoryList
	 * @param categoryList */
	private static void createCategoryListItems(CategoryList categoryList) {
        // The list's id must already be set, either by create or copied from the stored row; every
        // item is linked to it, and a null subcategory list throws.
        long categoryListId = categoryList.getId();
		int index = 0;
		List<CategoryListItem> list = categoryList.getSubCategoriesList();
		for (CategoryListItem categoryListItem : list) {
			categoryListItem.setCategoryListId(categoryListId);
			categoryListItem.setIndex(index);
			if (DEBUG) log("index = " + index + ", " + categoryListItem.getName());
			CategoryListItemDao.Instance.create(categoryListItem);
			index++;
		}
	}
	
	public static void saveCategoryListByKey(CategoryList categoryList){
		if (categoryList!= null){
			// When the key already exists, the list row itself is not rewritten; only its id is
			// taken and its items are replaced.
			CategoryList existingCategoryList = CategoryListDao.Instance.getByKey(categoryList.getServerKey());
			if (existingCategoryList == null) {
				CategoryListDao.Instance.create(categoryList);
			}else{
				categoryList.setId(existingCategoryList.getId());
				// delete the existing list items
				CategoryListItemDao.Instance.deleteByCategoryListId(categoryList.getId());
			}
			createCategoryListItems(categoryList);
		}
	}

	
	
	/**Read all category list items into subcategories */
	public static CategoryList readListItems(CategoryList categoryList){
		if (categoryList != null){
    		// Replaces whatever subcategories the model held with the stored items, which are
    		// empty when none are saved under this id.
    		List<CategoryListItem> list = CategoryListItemDao.Instance.getAllByCategoryListId(categoryList.getId() );
            // read in the list items and set them into the list
            categoryList.setSubCategoriesList(list);
		}
		return categoryList;
	}
    
	public static CategoryList getByKey(String path){
		// Returns null when no list has this key; otherwise the list comes back with its items
		// filled in.
		CategoryList categoryList = CategoryListDao.Instance.getByKey(path);
		if (categoryList != null){
			readListItems(categoryList);
		}
		return categoryList;
	}
}
