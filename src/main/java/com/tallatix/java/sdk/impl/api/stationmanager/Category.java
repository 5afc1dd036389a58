/*
 * An immutable category with a name, an ID and a description; BrowseProcessor fills the name and
 * ID from the reply and passes an empty description.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

public class Category {
  private final String mName;
  private final String mCategoryId;
  private final String mDescription;

  public Category(String name, String categoryId, String description) {
    this.mName = name;
    this.mCategoryId = categoryId;
    this.mDescription = description;
  }

  public String getName() {
    return mName;
  }

  public String getCategoryId() {
    return mCategoryId;
  }

  public String getDescription() {
    return mDescription;
  }
}
