package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with org.apache.http taken from the class path as a whole: android-all holds a
 * few legacy classes of that package, which would shadow those of Apache HttpClient 4.5.14.
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
			.doNotAcquirePackage("org.apache.http").build();
	}
}
