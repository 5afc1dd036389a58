/*
 * Stores a session's stations and contents in SQLite through the model managers and reads them
 * back through the DAOs, then checks merging by user station id and marking stations deleted.
 * Every model is parsed anew from JSON, so changing a parsed object and parsing again sends the
 * same station with new values. Each test initializes the database helper and managers on the
 * application Robolectric makes for it. A second test writes a content to JSON and parses it back.
 */
package com.tallatix.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stations and contents of a session response stored through the managers and DAOs, and a content written back to JSON. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LocalDatabaseTest {
    /**
     * org.json accepts these unquoted keys and single-quoted strings. Station u1 brings a state
     * version, a more-content flag and two contents; u2 has only a description.
     */
    private static final String STATIONS = "[{usrStationId:'u1', presetIndex:1,"
            + " stationState:{stateVer:3, status:'ok'},"
            + " description:{smId:'sm1', name:'Jazz', iconURL:'http://img/jazz.png', stationClass:'regular', actionDefs:[]},"
            + " contentUpdate:{contentVer:'v1', moreNext:true, instructions:[{update:["
            + "  {contentId:'c1', title:'First'}, {contentId:'c2', title:'Second'}]}]}},"
            + " {usrStationId:'u2', presetIndex:2, description:{smId:'sm2', name:'News', stationClass:'regular', actionDefs:[]}}]";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AhaSQLiteOpenHelper.initialize(app);
        StationModelManager.Instance.initialize(app);
        ContentModelManager.Instance.initialize(app);
        ProtocolTransactionManager.initialize(Platform.ANDROID, null);
    }

    private static StationModel station(JSONObject json) throws Exception {
        return new StationModel(StationModelImpl.fromJSONObject(json));
    }

    private static List<String> names(List<StationModel> stations) {
        List<String> names = new ArrayList<String>();
        for (StationModel s : stations) {
            names.add(s.getName() + "/" + s.getSmId());
        }
        return names;
    }

    @Test
    public void storesMergesAndMarksStationsDeleted() throws Exception {
        // Both stations are stored before the content update, whose contents are parsed from u1's
        // contentUpdate block.
        JSONArray response = new JSONArray(STATIONS);
        assertEquals(3, StationModelManager.Instance.processStationModelUpdate(station(response.getJSONObject(0))));
        assertEquals(3, StationModelManager.Instance.processStationModelUpdate(station(response.getJSONObject(1))));
        assertEquals(2, ContentModelManager.Instance
                .contentUpdateInstructionsUpdate(station(response.getJSONObject(0)), false).status);

        StationModel jazz = StationModelDao.Instance.getByUsrStationId("u1");
        assertEquals("Jazz/sm1", jazz.getName() + "/" + jazz.getSmId());
        assertEquals(Long.valueOf(3), jazz.getStationStateVer());
        assertTrue(jazz.isMoreNext());
        // The contents carry no image or source of their own; the stored rows take u1's smId and
        // icon URL.
        List<ContentModel> contents = ContentModelDao.Instance.getContentListByUsrStationId("u1", false);
        assertEquals(2, contents.size());
        assertEquals("Second", contents.get(1).getTitle());
        assertEquals("sm1", contents.get(1).getSourceSmId());
        assertEquals("http://img/jazz.png", contents.get(1).getImageUrl());

        // the same station again with a new name is merged into the stored row
        JSONObject renamed = response.getJSONObject(0);
        renamed.getJSONObject("description").put("name", "Jazz FM");
        assertEquals(1, StationModelManager.Instance.processStationModelUpdate(station(renamed)));
        assertEquals("[Jazz FM/sm1, News/sm2]", names(StationModelManager.Instance.getAllPresetStations()).toString());

        // a renewal without u2 marks it deleted; the row stays
        StationModelManager.Instance.markAllStationsAsDeletedExcept(new String[] {"u1"});
        assertEquals("[Jazz FM/sm1]", names(StationModelManager.Instance.getAllPresetStations()).toString());
        assertTrue(StationModelDao.Instance.getByUsrStationId("u2").isDeleted());

        // stations by the list they belong to: both are in none (0), and list 7 has nothing to delete
        assertEquals(2, StationModelDao.Instance.getAllByStationListId(0).size());
        // Returns false when no row belongs to the list.
        assertFalse(StationModelDao.Instance.deleteByStationListId(7));
    }

    @Test
    public void aContentWrittenOutReadsBackWithItsActionsAndParams() throws Exception {
        ContentModelImpl written = ContentModelImpl.fromJSONObject(new JSONObject("{contentId:'c3', title:'Third',"
                + " customParams:{mood:'calm'}, actionDefs:[{actionId:'LIKE', availability:'SYNC', params:{weight:2}}]}"));
        // Round trip through a string, so the read object shares nothing with the written one.
        ContentModelImpl read = ContentModelImpl.fromJSONObject(new JSONObject(written.toJsonObject().toString()));
        ActionDefinitionImpl like = (ActionDefinitionImpl) read.getActionDefs().get(0);
        assertEquals("LIKE", like.getActionId());
        assertEquals(2, like.getParameters().get("weight"));
        assertEquals("calm", read.getCustomParams().get("mood"));
    }
}
