// Runs Robolectric tests with the local API server up: the server starts once, before the app is
// made, and the api.* system properties point the app's ApiClient at it. The server's classes (and Gson,
// which they use) are shared with the sandbox, so a test can read what the server stored.
package apiserver;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

public class ApiServerRunner extends RobolectricTestRunner {
    public static ApiServer server;

    public ApiServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (ApiServerRunner.class) {
            if (server == null) {
                try {
                    server = new ApiServer("stubs/server/data.json").start().pointAppHere();
                } catch (IOException e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("apiserver").doNotAcquirePackage("com.google.gson").build();
    }
}
