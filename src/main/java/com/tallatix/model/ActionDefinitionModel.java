/*
 * Gson-mapped model of an action definition, with static helpers that turn a JSON array into a
 * list of these models and turn such a list back into JSON. The constructor that takes an
 * ActionDefinitionImpl copies its id and parameters and stores its availability and icon tag as
 * their toString text.
 */
package com.tallatix.model;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDefinitionModel {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String  TAG   = ActionDefinitionModel.class.getSimpleName();

    private static void log(final String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds ActionDefinitionModel objects
     * instead of generic maps.
     */
    private static final Type sJsonCollectionType = new TypeToken<ArrayList<ActionDefinitionModel>>() {
                                                  }.getType();

    public static List<ActionDefinitionModel> asListFromJson(final String s) {
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(s, sJsonCollectionType);
    }

    public static String asJsonText(final List<ActionDefinitionModel> list) {
        final Gson gson = new GsonBuilder().create();
        return gson.toJson(list);
    }

    @SerializedName("actionId")
    private String              mActionId;

    @SerializedName("availability")
    private String              mAvailability;

    /**
     * With no SerializedName, Gson uses the field name "mIconTag" itself as the JSON key.
     */
    private String              mIconTag;

    @SerializedName("params")
    private Map<String, Object> mParams;

    public ActionDefinitionModel() {
    }

    public ActionDefinitionModel(final ActionDefinitionImpl impl) {
        mActionId = impl.getActionId();
        // getAvailability and getIconTag must both return non-null, otherwise toString throws
        // NullPointerException.
        mAvailability = impl.getAvailability().toString();
        mIconTag = impl.getIconTag().toString();
        final Map<String, Object> map = impl.getParameters();
        // unmodifiableMap wraps the impl's map without copying it, so later changes to that map
        // show through, put calls on getParams throw UnsupportedOperationException, and a null map
        // throws NullPointerException.
        mParams = Collections.unmodifiableMap(map);
    }

    public String getIconTag() {
        return mIconTag;
    }

    public void setIconTag(final String value) {
        mIconTag = value;
    }

    public String getAvailability() {
        return mAvailability;
    }

    public void setAvailability(final String value) {
        mAvailability = value;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    /**
     * Maps set here are stored as given and stay modifiable, unlike those set by the copy
     * constructor.
     */
    public void setParams(final HashMap<String, Object> value) {
        mParams = value;
    }

    public String getActionId() {
        return mActionId;
    }

    public void setActionId(final String value) {
        mActionId = value;
    }
}
