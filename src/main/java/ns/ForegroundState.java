package ns;

import com.briridor.virtuososdk.service.VirtuosoService;

/**
 * Whether the download service currently runs in the foreground (with its notification), so that
 * downloads may go on while the app is in the foreground.
 */
public final class ForegroundState {

    private ForegroundState() {}

    public static boolean isRunning() {
        return VirtuosoService.foregroundActive.get();
    }
}
