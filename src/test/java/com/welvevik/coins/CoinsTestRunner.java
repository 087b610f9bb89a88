/*
 * Runs the tests under Robolectric with one change to the sandbox class loader. Every class in the
 * org.apache.http packages, plus SSLSocketFactory named on its own, is left to the parent class
 * loader instead of being acquired by the sandbox. As a result, only one copy of each of those
 * classes is seen.
 */
package com.welvevik.coins;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps org.apache.http out of the sandbox, so the app's HttpClient 4.5 classes are not mixed with
 * the partial copies in android-all.
 */
public class CoinsTestRunner extends RobolectricTestRunner {

    public CoinsTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the default configuration keeps Robolectric's own rules; the builder only
        // adds the exclusions.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
