package pt.beware.buscore;

import java.nio.file.Paths;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.BusServer;

/**
 * The server stand-in on the port of the app's server_url setting, and Rx run on the calling
 * thread so that each call has answered when it returns.
 */
public final class StandIn {
    public static final int PORT = 8089;
    private static BusServer server;

    public static BusServer start() {
        // Trampoline runs work on the calling thread. The handlers are set again on every start,
        // even when the server is already up.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // There is one server per JVM; it starts again only after stop.
        if (server == null) server = BusServer.start(PORT, Paths.get("../stubs/server/network.xml"));
        return server;
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }
}
