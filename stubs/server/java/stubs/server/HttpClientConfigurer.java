/*
 * Test set-up for reaching the stub server: the Android jar carries a few old classes of the HTTP
 * client (among them the TLS socket factory) that, when loaded in the Robolectric sandbox, do not
 * fit the HTTP client library the code uses, so https requests fail. This keeps the whole
 * org.apache.http package out of the sandbox; it is then loaded from the class path, where the HTTP
 * client library comes first. Found by Robolectric through META-INF/services.
 */
package stubs.server;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
