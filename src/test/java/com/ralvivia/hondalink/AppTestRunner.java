package com.ralvivia.hondalink;

import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.stubs.StubServer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner whose sandbox takes every org.apache.http.* class from the test class path
 * (httpclient 4.5.14 / httpcore 4.4.16) instead of the 15 legacy copies inside android-all. Without
 * it the sandbox prefers android-all's copies and https in DefaultHttpClient dies with
 * IncompatibleClassChangeError (SSLSocketFactory is not a SchemeSocketFactory).
 *
 * <p>httpclient must also come before android-all in the pom, because a class the sandbox does not
 * acquire is loaded by the normal class path, where android-all would otherwise win too.
 *
 * <p>Robolectric caches sandboxes by InstrumentationConfiguration.equals(), which ignores
 * doNotAcquirePackage(); the doNotAcquireClass() entries make this configuration compare unequal
 * to the default one, so it never silently reuses a default sandbox.
 *
 * <p>The stand-in server (com.ralvivia.stubs) is also left to the normal class path, so one server
 * serves every sandbox of the JVM; each test begins with its data set anew.
 *
 * <p>Each test's application is a new process's: AhaManager, a process singleton that the
 * application starts, begins anew with it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static final String[] ANDROID_ALL_APACHE_HTTP = {
        "org.apache.http.conn.ConnectTimeoutException",
        "org.apache.http.conn.scheme.HostNameResolver",
        "org.apache.http.conn.scheme.LayeredSocketFactory",
        "org.apache.http.conn.scheme.SocketFactory",
        "org.apache.http.conn.ssl.AbstractVerifier",
        "org.apache.http.conn.ssl.AllowAllHostnameVerifier",
        "org.apache.http.conn.ssl.AndroidDistinguishedNameParser",
        "org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
        "org.apache.http.conn.ssl.SSLSocketFactory",
        "org.apache.http.conn.ssl.SSLSocketFactory$NoPreloadHolder",
        "org.apache.http.conn.ssl.StrictHostnameVerifier",
        "org.apache.http.conn.ssl.X509HostnameVerifier",
        "org.apache.http.params.CoreConnectionPNames",
        "org.apache.http.params.HttpConnectionParams",
        "org.apache.http.params.HttpParams",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .doNotAcquirePackage("org.apache.http.")
                        .doNotAcquirePackage("com.ralvivia.stubs.");
        for (String name : ANDROID_ALL_APACHE_HTTP) {
            b.doNotAcquireClass(name);
        }
        return b.build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field instance = sandbox.bootstrappedClass(AhaManager.class).getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        final Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                StubServer.reset();
                test.evaluate();
            }
        };
    }
}
