/*
 * Signs in and calls the station-manager, search and weather APIs through the session's API
 * factory. It checks browse paging, preset add and delete, the timeout code when nothing answers,
 * local search, and both the API and the callback form of weather. It ends by round-tripping a
 * weather report through toJSONObject and fromJSONObject.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.DailyWeatherReport;
import com.tallatix.java.sdk.ExpandedWeatherConditions;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Session.CallbackWeatherRequest;
import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.Radio.Reply;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.search.LocalSearchApiResponse;
import com.tallatix.java.sdk.impl.api.search.SearchContent;
import com.tallatix.java.sdk.impl.api.search.SearchRequestBuilder;
import com.tallatix.java.sdk.impl.api.stationmanager.BrowseResponse;
import com.tallatix.java.sdk.impl.api.stationmanager.PresetResponse;
import com.tallatix.java.sdk.impl.api.stationmanager.Station;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiBrowseRequest;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiPresetRequest;
import com.tallatix.java.sdk.impl.api.weather.WeatherApiRequest;
import com.tallatix.java.sdk.impl.api.weather.WeatherApiResponse;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Browse, preset, local search and weather through AhaApiStaticFactory, and the session's weather. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ApiTest {

    @After
    public void logout() {
        AhaServiceImpl.getInstance().logout();
    }

    @Test
    public void browsesPresetsSearchesAndReportsWeather() throws Exception {
        Session session = Radio.signIn();
        AhaApi stationManager = session.getApiFactory().getApi(AhaApiEnum.STATION_MANAGER);
        // An empty category id asks for the top level, which has six categories.
        BrowseResponse top = (BrowseResponse) stationManager.processRequest(
                new StationManagerApiBrowseRequest.API_REQUEST_BUILDER().setCategoryId("").build());
        assertEquals(6, top.getCategories().size());
        // Page 2 at 3 stations a page; the assertion checks which station comes first there.
        BrowseResponse local = (BrowseResponse) stationManager.processRequest(new StationManagerApiBrowseRequest.API_REQUEST_BUILDER()
                .setCategoryId("local").setPageSize(3).setPageNumber(2).build());
        assertEquals("Coffee Shops", ((Station) local.getStations().get(0)).getTitle());
        // An unknown category yields null rather than an empty response.
        assertNull(stationManager.processRequest(new StationManagerApiBrowseRequest.API_REQUEST_BUILDER().setCategoryId("opera").build()));

        // Error code 0 for an add and then a delete of the same preset, so presets end as they
        // began.
        assertEquals(0, ((PresetResponse) stationManager.processRequest(new StationManagerApiPresetRequest("sm-106", "add"))).getErrorCode());
        assertEquals(0, ((PresetResponse) stationManager.processRequest(new StationManagerApiPresetRequest("sm-106", "delete"))).getErrorCode());
        // An unknown station id gets 404.
        assertEquals(404, ((PresetResponse) stationManager.processRequest(new StationManagerApiPresetRequest("sm-999", "add"))).getErrorCode());
        // no reply at all is an error too
        String presets = SessionConstants.getStamansPresetUrl();
        // Moving the preset URL to another port means no reply arrives, which must yield the
        // timeout code; the original URL is put back on the next line but one.
        SessionConstants.setStationManagerPresetsUrl(presets.replace(":4321", ":4322"));
        assertEquals(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), ((PresetResponse) stationManager.processRequest(new StationManagerApiPresetRequest("sm-106", "add"))).getErrorCode());
        SessionConstants.setStationManagerPresetsUrl(presets);

        // maxResults 2 caps the results, and the assertion expects exactly two.
        List<?> coffee = ((LocalSearchApiResponse) session.getApiFactory().getApi(AhaApiEnum.SEARCH).processRequest(new SearchRequestBuilder()
                .setSearch(1).setQuery("coffee").setLat(37.21).setLon(-93.29).setRadius(5).setMaxResults(2).setLang("en").setCountry("US").build()))
                .getSearchResults();
        assertEquals(2, coffee.size());
        assertEquals("Bean There", ((SearchContent) coffee.get(0)).getTitle());

        // US units for coordinates near the search's; the report carries 70 degrees and three
        // days.
        WeatherReport springfield = ((WeatherApiResponse) session.getApiFactory().getApi(AhaApiEnum.WEATHER)
                .processRequest(new WeatherApiRequest(37.2, -93.3, MeasureUnits.US, "en", true))).getWeatherReport();
        assertEquals(70, springfield.getTemperature());
        assertEquals(3, springfield.getDailyReports().size());
        Reply lakeside = new Reply();
        // The callback form, with metric units; its first argument is the report.
        session.requestWeatherReport(45.5, -73.6, MeasureUnits.METRIC, false, lakeside.of(CallbackWeatherRequest.class));
        assertEquals("Snow", ((WeatherReport) lakeside.arg(0)).getDescription());

        // a report written out reads back with its days and their conditions
        WeatherReport written = WeatherReportImpl.fromJSONObject(new JSONObject(
                "{temp:'70', dailyReport:[{day:'Mon', maxTemp:75, expandedConditions:[{segmentId:'1', descr:'Fog'}]}]}"));
        // The report is written to a string and parsed back, so the day list and its nested
        // conditions must survive both directions.
        WeatherReport read = WeatherReportImpl.fromJSONObject(new JSONObject(((WeatherReportImpl) written).toJSONObject().toString()));
        assertEquals("Fog", ((ExpandedWeatherConditions) ((DailyWeatherReport) read.getDailyReports().get(0)).getExpandedConditions().get(0)).getDescription());
    }
}
