package first.lyra;

import host.Launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the client once per run, as the example does, before any test class loads, so the mixins
 * apply to the classes the tests touch.
 */
public class StartListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Launch.client();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
