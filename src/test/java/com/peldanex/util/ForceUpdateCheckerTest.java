/*
 * Puts the three force-update values into FirebaseRemoteConfig as defaults, then runs
 * ForceUpdateChecker, collecting the store URL each time its update callback fires. With
 * Constants.APP_VERSION at 1.0, the checker must stay silent when forcing is off, when the version
 * matches, and when the remote version is empty. It must fire exactly once when 2.0 is forced.
 */
package com.peldanex.util;

import static org.junit.Assert.*;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peldanex.util.constants.Constants;

import com.peldanex.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The update prompt comes only when the remote values force it and name another version. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForceUpdateCheckerTest {

    @Before
    public void startApp() {
        AppProcess.start();
    }
    private final List<String> asked = new ArrayList<>();

    private void check(String force, String currentVersion) {
        Map<String, Object> values = new HashMap<>();
        values.put("force_update", force);
        values.put("force_update_current_version", currentVersion);
        values.put("force_update_store_url", "market://details?id=app");
        // Each call replaces all three keys, so the checks in the test do not see one another's
        // values.
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        ForceUpdateChecker.with(RuntimeEnvironment.getApplication())
                .onUpdateNeeded((url, title, message) -> asked.add(url)).check();
    }

    @Test
    public void asksOnlyWhenForcedForAnotherVersion() {
        // A static field: it is set before the first check, and the same value serves every check
        // that follows.
        Constants.APP_VERSION = "1.0";
        check("true", "1.0");
        check("false", "2.0");
        check("true", "");
        assertTrue(asked.isEmpty());
        check("true", "2.0");
        assertEquals(1, asked.size());
        assertEquals("market://details?id=app", asked.get(0));
    }
}
