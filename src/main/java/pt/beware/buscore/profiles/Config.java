package pt.beware.buscore.profiles;

/**
 * Gives the profile of the flavour that was built (BuildConfig.FLAVOR); this build has one.
 */
public class Config {
    private static BusProfile profile;

    /**
     * Created on the first call and kept for the life of the process. Every later call returns
     * that same instance.
     */
    public static BusProfile getProfile() {
        if (profile == null) {
            profile = new BusProfile();
        }
        return profile;
    }
}
