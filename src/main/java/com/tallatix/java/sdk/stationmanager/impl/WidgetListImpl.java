/*
 * Turns a JSON object into a list of station-manager widgets by walking its "widgets" array and
 * choosing a parser from each entry's "type" string. Each entry's "data" object goes to the
 * matching widget class's fromJSONObject, and the entry's "dataURL" is then set on the widget that
 * comes back. The result keeps the parsed list and a server key, and getWidgetList hands out a
 * copy of that list.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetListImpl implements WidgetList, IJsonFieldNameConstants {
    protected String mServerKey = null;
    /**
     * Holds the WidgetBase objects built by fromJSONObject, in array order, and can include null
     * slots for entries whose type matched no parser.
     */
    protected List mWidgetList = null;

    public WidgetListImpl() {
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey(String serverKey) {
        this.mServerKey = serverKey;
    }

    @Override
    public List getWidgetList() {
        // This is a shallow copy, so callers cannot resize the stored list, but they share its
        // widget objects; a null list stays null rather than becoming empty.
        return mWidgetList == null ? null : new ArrayList(mWidgetList);
    }

    public void setWidgetList(List widgetList) {
        // The list is stored as given, so later changes the caller makes to it show through here.
        this.mWidgetList = widgetList;
    }

    public static WidgetList fromJSONObject(JSONObject jsonObjectIn) throws JSONException {
        WidgetListImpl wl = new WidgetListImpl(); // normal return file will be empty if the JSON data is missing
        // With null input or no usable "widgets" array, the widget list stays null, not empty, so
        // getWidgetList returns null.
        if (jsonObjectIn != null) {
            // optJSONArray gives null when the key is absent or holds something other than an
            // array.
            final JSONArray jsonObjectArray = jsonObjectIn.optJSONArray("widgets");
            if (jsonObjectArray != null) {
                final List wList = new ArrayList();
                for (int index = 0; index < jsonObjectArray.length(); index++) {
                    // getJSONObject throws JSONException if an entry is not an object, which ends
                    // the whole parse rather than skipping that entry.
                    final JSONObject jsonObject = jsonObjectArray.getJSONObject(index);
                    final String type = jsonObject.optString("type");
                    // Entries whose type is empty by TextUtil.isEmpty are dropped entirely and add
                    // no slot to the list.
                    if (!TextUtil.isEmpty(type)) {
                        // An unrecognised type such as "FOO" leaves this null, and the null is
                        // still added below.
                        WidgetBase widget = null;
                        if (type.equals("CATEGORY")) {
                            // getJSONObject throws JSONException when "data" is absent or not an
                            // object, so such an entry fails the parse instead of yielding a null
                            // widget.
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = CategoryWidgetImpl.fromJSONObject(data);
                            }
                        } else if (type.equals("HEADER")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = HeaderWidgetImpl.fromJSONObject(data);
                            }
                        } else if (type.equals("SEARCH")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = SearchWidgetImpl.fromJSONObject(data);
                            }
                        } else if (type.equals("STATION")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = StationListWidgetImpl.fromJSONObject(data);
                            }
                        } else if (type.equals("STATION_DETAIL")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = StationDetailWidgetImpl.fromJSONObject(data);
                            }
                        } else if (type.equals("MESSAGE")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                widget = MessageWidgetImpl.fromJSONObject(data);
                            }
                        }
                        // The cast needs every widget parser above to return a WidgetBaseImpl;
                        // optString supplies a default instead of null when "dataURL" is absent.
                        if (widget != null) {
                            ((WidgetBaseImpl)widget).setDataUrl(jsonObject.optString("dataURL"));
                        }
                        // NOTE - this could be null, it is assumed that a null will be handled downstream.
                        wList.add(widget);
                    }
                }
                // An empty "widgets" array gives an empty list here.
                wl.setWidgetList(wList);
            }
        }
        return wl;
    }
}
