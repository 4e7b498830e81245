/*
 * Registers every content provider in the package's manifest with Robolectric under its authority,
 * then runs BaseApp's own start-up.
 */
package app.riz.anterin.d.constants;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Robolectric's application in place of BaseApp ("Test" + the application class name). A device
 * creates the manifest's content providers (FirebaseInitProvider, PicassoProvider) before
 * Application.onCreate; Robolectric only lazily, so they are set up here first.
 */
public class TestBaseApp extends BaseApp {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo p : providers) {
                    // Each provider class is loaded by its manifest name. Any lookup or loading
                    // failure is rethrown unchecked, so application start-up fails and so do the
                    // tests that need it.
                    Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Runs last, so BaseApp's onCreate finds the providers already in place.
        super.onCreate();
    }
}
