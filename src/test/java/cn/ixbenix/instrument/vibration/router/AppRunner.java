package cn.ixbenix.instrument.vibration.router;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the AWS SDK's httpclient classes come from httpclient:
 * android-all carries older org.apache.http classes under the same names, with which the S3 client
 * can't be built. The class that clashes is named too: sandboxes are shared between configurations
 * that name the same classes, whatever packages they name. The start (AppLauncher) and the tests
 * whose jobs reach S3 run under it.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier").build();
    }
}
