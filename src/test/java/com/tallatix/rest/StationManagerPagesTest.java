/*
 * Follows station-manager pages from the server into local storage and out to the loaders. App
 * gives the sync side a signed-in session, and setUp prepares the database, the REST processor and
 * a device account. A page request stores a pending row and asks for a sync. The sync adapter, run
 * through its service binder, fetches the page and stores it, and each stored change reaches a
 * registered loader as one more delivery. Other tests refresh a category list by sync and insert a
 * row through the content provider.
 */
package com.tallatix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.Loader;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.AhaContentProvider;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.content.StationDetailCpHelper;
import com.tallatix.android.database.CategoryListManager;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.android.loader.CategoryListLoader;
import com.tallatix.android.loader.WidgetListModelLoader;
import com.tallatix.android.service.AhaSyncAdapterService;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.Radio;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.StationList;
import com.tallatix.model.WidgetListModel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/** Station-manager pages from the stand-in -> RestProcessor -> DB -> AhaContentProvider -> loaders, and the sync adapter. */
@RunWith(AppTestRunner.class)
@Config(application = StationManagerPagesTest.App.class)
public class StationManagerPagesTest {
    /**
     * The music page key. CATEGORY_KEY adds cipIndex=2 to the home key, which selects the home
     * page's category list.
     */
    static final String PAGE_KEY = "CategoriesPage?categoryPath=home/music";
    static final String HOME_KEY = "CategoriesPage?categoryPath=home";
    static final String CATEGORY_KEY = HOME_KEY + "&cipIndex=2";

    /** The app as the sync side sees it (HIRApp's part until HIRApp is in the build), signed in against the stand-in. */
    public static class App extends Application implements IAhaApplication {
        /**
         * Static because the sync side reaches the session only through getAhaSession. setUp
         * assigns it before each test.
         */
        static Session sSession;

        @Override
        public Session getAhaSession() {
            return sSession;
        }

        @Override
        public boolean isRsmEnabled() {
            return true;
        }

        @Override
        public String getUserName() {
            // Matches the name of the account created in mAccount.
            return "driver";
        }
    }

    private final App mApp = (App) RuntimeEnvironment.getApplication();
    /**
     * The account that the sync requests and the sync runs are made for.
     */
    private final Account mAccount = new Account("driver", IConstants.ACCOUNT_MANAGER_accountType);

    @Before
    public void setUp() throws Exception {
        // Signs in first, so the application has a session before the database and the REST
        // processor are set up.
        App.sSession = Radio.signIn();
        AhaSQLiteOpenHelper.initialize(mApp);
        RestProcessor.Instance.initialize(mApp, mApp);
        // as the device's account settings would
        AccountManager accountManager = AccountManager.get(mApp);
        accountManager.addAccountExplicitly(mAccount, null, null);
        // Registers the account and its auth token, as in the device's account settings, so the
        // sync adapter has an account to work with.
        accountManager.setAuthToken(mAccount, IConstants.ACCOUNT_MANAGER_authTokenType, "token");
    }

    @After
    public void signOut() {
        Radio.signOut();
    }

    /**
     * The listener adds every delivery to the returned list, including a null result. The list is
     * live and grows as the loader delivers.
     */
    private static <D> List<D> start(Loader<D> loader) {
        final List<D> results = new ArrayList<D>();
        loader.registerListener(0, (l, data) -> results.add(data));
        loader.startLoading();
        return results;
    }

    /**
     * Loader results are delivered on the main looper, so the loop runs that looper until count
     * results arrive or 10 seconds pass. The exact-count assertion also fails if more deliveries
     * arrived than expected.
     */
    private static void awaitResults(List<?> results, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    /** Runs the sync adapter the way the platform's sync manager does: through its service's binder. */
    private void sync(Bundle extras) throws Exception {
        // Builds and creates the service with Robolectric, then reaches its adapter through the
        // binder returned by onBind.
        AhaSyncAdapterService service = Robolectric.buildService(AhaSyncAdapterService.class).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(null));
        final CountDownLatch finished = new CountDownLatch(1);
        // Without the system uid as caller, startSync would not run the adapter.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter only takes calls from the system
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, AhaContentProvider.AUTHORITY, mAccount, extras);
        // Waits for onFinished, which the adapter calls when the sync ends.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void pageIsRequestedSyncedStoredAndLoaded() throws Exception {
        Bundle args = new Bundle();
        args.putString(IConstants.KEY_serverKey, PAGE_KEY);
        List<WidgetListModel> loaded = start(new WidgetListModelLoader(mApp, args));
        awaitResults(loaded, 1);
        // Nothing is stored for the page yet, so the first delivery is null.
        assertNull(loaded.get(0));

        // The async request stores a row with an empty widget list and status "getting". That
        // change gives the loader its second delivery.
        RestProcessor.Instance.getWidgetListAsync(PAGE_KEY).join();
        awaitResults(loaded, 2);
        assertEquals(PAGE_KEY, loaded.get(1).getServerKey());
        assertEquals(0, loaded.get(1).getWidgetList().size());
        assertEquals("getting", WidgetListModelDao.Instance.getByKey(PAGE_KEY).getRestStatus());

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(mAccount, AhaContentProvider.AUTHORITY);
        // The request above asked for exactly one sync, and its extras are passed to the adapter
        // unchanged.
        assertEquals(1, status.syncRequests);
        sync(status.syncExtras);
        awaitResults(loaded, 3);
        WidgetListModel page = loaded.get(2);
        // After the sync the row's status becomes "atRest", and the third delivery holds the full
        // page, with the header at index 0 and the station list at index 1.
        assertEquals("atRest", WidgetListModelDao.Instance.getByKey(PAGE_KEY).getRestStatus());
        assertEquals("Music", ((HeaderWidget) page.getWidgetList().get(0)).getHeaderText());
        assertEquals("Classic Rock Live", ((StationList) page.getWidgetList().get(1)).getStationList().get(1).getName());
    }

    @Test
    public void syncAdapterFetchesPendingPagesAndRefreshesACategoryList() throws Exception {
        // a sync that names no page fetches those still pending: the home page, which holds the category list
        Bundle args = new Bundle();
        args.putString(IConstants.KEY_serverKey, HOME_KEY);
        List<WidgetListModel> home = start(new WidgetListModelLoader(mApp, args));
        awaitResults(home, 1);
        sync(new Bundle());
        awaitResults(home, 2);
        // The category list is the third widget stored on the home page, and it is keyed by
        // CATEGORY_KEY.
        CategoryList stored = (CategoryList) home.get(1).getWidgetList().get(2);
        assertEquals(CATEGORY_KEY, stored.getServerKey());

        stored.setSubCategoriesList(stored.getSubCategoriesList().subList(0, 1));
        // Cuts the stored list down to one subcategory. The next load then shows that the loader
        // reads from the database and not from the server.
        CategoryListManager.saveCategoryListByKey(stored);
        args.putString(IConstants.KEY_serverKey, CATEGORY_KEY);
        List<CategoryList> loaded = start(new CategoryListLoader(mApp, args));
        awaitResults(loaded, 1);
        assertEquals(1, loaded.get(0).getSubCategoriesList().size());

        Bundle extras = new Bundle();
        extras.putString(IConstants.KEY_syncClassName, CategoryList.class.getName());
        // A sync that names the CategoryList class and a category path refreshes just that list
        // from the server.
        extras.putString(IConstants.KEY_categoryPath, CATEGORY_KEY);
        sync(extras);
        awaitResults(loaded, 2);
        // The refreshed list again has six subcategories, since index 5 exists.
        assertEquals("Nearby", loaded.get(1).getSubCategoriesList().get(5).getName());
    }

    @Test
    public void providerInsertAnswersWithTheRowsUri() {
        ContentResolver resolver = mApp.getContentResolver();
        StationDetail detail = new StationDetail();
        detail.setCategoryPath(PAGE_KEY);
        detail.setStationId("st1");
        // The provider's insert returns the new row's Uri.
        Uri row = resolver.insert(StationDetailCpHelper.CONTENT_URI, StationDetailDao.Instance.asContentValues(detail));
        // Querying that Uri reads back the inserted row, with its station id intact.
        Cursor cursor = resolver.query(row, StationDetailCpHelper.sAllColumns, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("st1", StationDetailDao.Instance.asModel(cursor).getStationId());
        cursor.close();
    }
}
