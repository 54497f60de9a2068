package pt.beware.buscore;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its instance is set before any other class runs, since SPManager and the data
 * layer reach the context through getInstance().
 */
public class BusCore extends Application {
    private static BusCore instance;

    public static BusCore getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, not in onCreate, because attachBaseContext runs first, before content
        // providers and onCreate can ask for the instance.
        instance = this;
    }
}
