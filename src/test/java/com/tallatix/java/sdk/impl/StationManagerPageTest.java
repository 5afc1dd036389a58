/*
 * Fetches the station-manager pages through the signed-in Session's request methods, and each
 * result comes back in the first argument of its listener. The home page is fetched first, then
 * one category's subcategories, the music page they point to, and a station's detail. A detail
 * request for an unknown id still answers its listener, with the id in the second argument.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.Radio.Reply;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The SDK's station-manager pages (widget list, category, station detail). */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class StationManagerPageTest {

    @After
    public void logout() {
        // Logs out so that each test signs in afresh against the singletons.
        AhaServiceImpl.getInstance().logout();
    }

    @Test
    public void fetchesPagesCategoriesAndStationDetails() throws Exception {
        Session session = Radio.signIn();
        Reply home = new Reply();
        session.requestWidgetList("CategoriesPage?categoryPath=home", home.of(IWidgetListRequestListener.class));
        List<?> widgets = ((WidgetList) home.arg(0)).getWidgetList();
        // The home page begins with a header widget followed by a search widget.
        assertTrue(widgets.get(0) instanceof HeaderWidgetImpl && widgets.get(1) instanceof SearchWidgetImpl);

        Reply categories = new Reply();
        session.requestCategoryWidget("CategoriesPage?categoryPath=home&cipIndex=2", categories.of(ICategoryWidgetRequestListener.class));
        List<?> subCategories = ((CategoryWidget) categories.arg(0)).getSubCategoriesList();
        // The category at cipIndex=2 has six subcategories. The second one's query string leads to
        // the music page fetched next.
        assertEquals(6, subCategories.size());
        assertEquals("categoryPath=home/music", ((SubCategory) subCategories.get(1)).getQueryStringURL());

        Reply music = new Reply();
        session.requestWidgetList("CategoriesPage?categoryPath=home/music", music.of(IWidgetListRequestListener.class));
        // On the music page, the station list is the second widget, at index 1, after the header.
        StationListWidget list = (StationListWidget) ((WidgetList) music.arg(0)).getWidgetList().get(1);
        assertEquals("Classic Rock Live", ((com.tallatix.java.sdk.stationmanager.Station) list.getStationList().get(1)).getName());

        Reply detail = new Reply();
        session.requestStationDetailWidget("home/music", "sm-102", detail.of(IStationDetailWidgetRequestListener.class));
        // The detail request is addressed by category path and station id.
        assertEquals("Smooth jazz all day.", ((StationDetailWidget) detail.arg(0)).getStationDescription());
        Reply unknown = new Reply();
        session.requestStationDetailWidget("home/music", "sm-999", unknown.of(IStationDetailWidgetRequestListener.class));
        // For an unknown id, the listener's second argument carries the id that was asked for.
        assertEquals("sm-999", unknown.arg(1));
    }
}
