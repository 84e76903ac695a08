package com.dradarex.u3dcore;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

import javax.inject.Inject;

/**
 * Android creates the manifest's content providers at process start, before Application.onCreate
 * (facebook-core's FacebookInitProvider initialises that SDK so). Robolectric does so only when
 * asked: this plugin (META-INF/services) asks it, for every test.
 */
public class ProvidersAtStart implements TestEnvironmentLifecyclePlugin {
    private final Injector injector;

    @Inject
    public ProvidersAtStart(Injector injector) {
        this.injector = injector;
    }

    @Override
    public void onSetupApplicationState() {
        ((AndroidTestEnvironment) injector.getInstance(TestEnvironment.class)).setInstallContentProviders(true);
    }
}
