/*
 * Loads the bus network data at startup and reports the outcome through the NetworkInterface
 * callbacks networkComplete, fatalError, noNetworkData, showCICList and willUpdate. Profiles with
 * CICs first refresh the CIC list, then download the network and app information for the current
 * CIC. Other profiles fetch the operator's versions and download categories, contacts and network
 * in that order until everything is current. Each request runs on the io scheduler and its
 * callback runs on the Android main thread. The callbacks share networkInterface and currentCIC,
 * which startServices or selectedCIC set before any request starts. When a request fails, loading
 * still completes if Data already holds cached stops.
 */
package pt.beware.buscore.data;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.Utils;

public class NetworkManager {
    /**
     * Created once by getInstance; after that, the busServices argument of later getInstance calls
     * is ignored.
     */
    private static NetworkManager instance;
    private static final String TAG = NetworkManager.class.getSimpleName();
    private BusServices busServices;
    /**
     * Replaced on every startServices or selectedCIC call, so callbacks of earlier pending
     * requests report to the latest receiver.
     */
    private NetworkInterface networkInterface;
    /**
     * CIC being loaded. In CIC profiles, a null value at networkComplete turns into fatalError.
     */
    private CIC currentCIC;

    public static NetworkManager getInstance(BusServices busServices) {
        if (instance == null) {
            instance = new NetworkManager(busServices);
        }
        return instance;
    }

    public NetworkManager(BusServices busServices) {
        this.busServices = busServices;
    }

    /**
     * In CIC profiles, the saved CIC is loaded and the list is refreshed when online. Offline,
     * loading completes only if a CIC is saved and stops are cached; otherwise it reports
     * noNetworkData. Profiles without CICs go straight to the version check.
     */
    public void startServices(final NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
        if (Config.getProfile().hasCICs()) {
            currentCIC = SPManager.getCurrentCIC();
            if (Utils.isInternetAvailable()) {
                // subscribeOn puts the request on the io scheduler and observeOn delivers
                // cicSuccess or cicError on the main thread, whatever order the two calls are
                // written in.
                busServices.getCICs(Config.getProfile().getOperatorID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(cics -> cicSuccess(cics),
                                throwable -> cicError());
            } else {
                if (currentCIC != null && Data.getInstance().getAllStops().size() > 0) {
                    networkComplete();
                } else {
                    this.networkInterface.noNetworkData();
                }
            }
        } else {
            checkVersions();
        }
    }

    /**
     * A null cic is fatal. Offline, Data is pointed at the chosen CIC to test its cached stops. If
     * it has none, Data goes back to the saved CIC and noNetworkData is reported, so the previous
     * selection stays usable.
     */
    public void selectedCIC(CIC cic, final NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
        if (cic != null) {
            this.currentCIC = cic;
            if (Utils.isInternetAvailable()) {
                busServices.getCICs(Config.getProfile().getOperatorID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::cicSuccess,
                                throwable -> cicError());
            } else {
                CIC savedCIC = SPManager.getCurrentCIC();
                if (this.currentCIC != null && savedCIC != null) {
                    Data.init(this.currentCIC);
                    if (Data.getInstance().getAllStops().size() > 0) {
                        SPManager.saveCurrentCIC(this.currentCIC);
                        networkComplete();
                    } else {
                        Data.init(savedCIC);
                        this.networkInterface.noNetworkData();
                    }
                } else {
                    this.networkInterface.fatalError();
                }
            }
        } else {
            networkInterface.fatalError();
        }
    }

    /**
     * Only refreshes the stored CIC list, with no callbacks. Offline it does nothing and errors
     * are only printed.
     */
    public void updateCICs() {
        if (Utils.isInternetAvailable()) {
            busServices.getCICs(Config.getProfile().getOperatorID())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(cics -> {
                        Utils.print("newCICs.size = " + cics.size());
                        VersionsManager.saveCICs(cics);
                    }, Throwable::printStackTrace);
        }
    }

    private void cicSuccess(List<CIC> cics) {
        Utils.print("newCICs.size = " + cics.size());
        // Read before saveCICs overwrites the file; reading afterwards would compare the new list
        // with itself.
        List<CIC> savedCICs = VersionsManager.getCICs();
        VersionsManager.saveCICs(cics);
        // No CIC chosen yet, so the caller is asked to choose from the fresh list and no download
        // starts.
        if (currentCIC == null) {
            networkInterface.showCICList(cics);
        } else {
            Utils.print("current CIC : " + currentCIC.getName());
            // Any new CIC whose id is not in the saved list gets its network data deleted.
            // Example: saved ids {1,2}, new ids {1,2,3}: only 3 is initialised and cleared.
            for (CIC newCIC : cics) {
                boolean hasToDelete = true;
                for (CIC oldCIC : savedCICs) {
                    if (oldCIC.getId() == newCIC.getId()) {
                        hasToDelete = false;
                        break;
                    }
                }
                if (hasToDelete) {
                    Data.init(newCIC);
                    Data.getInstance().deleteAllNetworkData();
                }
            }
            // The deletion loop left Data pointed at another CIC, so it is pointed back at the
            // current one before its data is read.
            Data.init(currentCIC);
            for (CIC newCIC : cics) {
                if (newCIC.getId() == currentCIC.getId()) {
                    // Every local version must be at least the server version to skip the
                    // download. Example: local schedules 3 and server schedules 4 makes the test
                    // fail, so getNetwork runs.
                    if (currentCIC.getSchedulesVersion() >= newCIC.getServerSchedulesVersion() &&
                            currentCIC.getCategoriesVersion() >= newCIC.getServerCategoriesVersion() &&
                            currentCIC.getStopsVersion() >= newCIC.getServerStopsVersion() &&
                            currentCIC.getContactsVersion() >= newCIC.getServerContactsVersion()) {
                        // Versions are up to date, but with no cached operator zones the network
                        // is still downloaded.
                        if (Data.getInstance().getAllOperatorZones().size() == 0) {
                            getNetwork();
                        } else {
                            networkComplete();
                        }
                    } else {
                        getNetwork();
                    }
                    return;
                }
            }
            // Reached only when the current CIC's id is absent from the server list.
            networkInterface.fatalError();
        }
    }

    /**
     * A failed CIC request still completes when the CIC has cached stops of its own. A CIC
     * chosen in selectedCIC is tested on its own data, and Data goes back to the saved CIC when
     * it has none.
     */
    private void cicError() {
        if (currentCIC != null)
            Data.init(currentCIC);
        if (currentCIC != null && Data.getInstance().getAllStops().size() > 0) {
            networkComplete();
        } else {
            CIC savedCIC = SPManager.getCurrentCIC();
            if (savedCIC != null)
                Data.init(savedCIC);
            networkInterface.fatalError();
        }
    }

    /**
     * Downloads the current CIC's network. It passes null because the CIC path tracks versions on
     * the CIC, not on a VersionsUpdate.
     */
    private void getNetwork() {
        if (Config.getProfile().hasCICs()) {
            busServices.getNetwork(currentCIC.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> networkSuccess(null),
                            throwable -> networkError(null));
        }
    }

    /**
     * CIC path: contacts are requested without waiting, and only the app information result
     * decides completion. Other path: versionsUpdate comes from checkNetwork, the last step, so
     * schedules and stops are marked current and loading completes.
     */
    private void networkSuccess(VersionsUpdate versionsUpdate) {
        if (Config.getProfile().hasCICs()) {
            // Its result is not awaited; failures are only printed.
            contactsUpdate(null);
            busServices.getAppInformation(currentCIC.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> appInformationSuccess(null),
                            throwable -> appInformationError(null));
        } else {
            versionsUpdate.setSchedulesVersion(versionsUpdate.getServerSchedulesVersion());
            versionsUpdate.setStopsVersion(versionsUpdate.getServerStopsVersion());
            versionsUpdate.save();
            networkComplete();
        }
    }

    /**
     * Any failure falls back to cached stops. In CIC profiles a current CIC is also required.
     */
    private void networkError(VersionsUpdate versionsUpdate) {
        if (Config.getProfile().hasCICs()) {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0) {
                networkComplete();
            } else {
                networkInterface.fatalError();
            }
        } else {
            if (Data.getInstance().getAllStops().size() > 0) {
                networkComplete();
            } else {
                networkInterface.fatalError();
            }
        }
    }

    /**
     * In CIC profiles this is a standalone request. Otherwise its callbacks continue the chain of
     * updateVersions with the same versionsUpdate.
     */
    private void contactsUpdate(VersionsUpdate versionsUpdate) {
        if (Config.getProfile().hasCICs()) {
            busServices.getContacts(currentCIC.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                    }, throwable -> throwable.printStackTrace());
        } else {
            busServices.getContacts(Config.getProfile().getOperatorID())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> contactsSuccess(versionsUpdate),
                            throwable -> contactsError(versionsUpdate));
        }
    }

    /**
     * Marks contacts current and saves. If another part is still stale, updateVersions picks the
     * next download; otherwise loading completes.
     */
    private void contactsSuccess(VersionsUpdate versionsUpdate) {
        if (!Config.getProfile().hasCICs()) {
            versionsUpdate.setContactsVersion(versionsUpdate.getServerContactsVersion());
            versionsUpdate.save();
            if (!versionsUpdate.isUpdated()) {
                Utils.print("After contacts, need to download");
                updateVersions(versionsUpdate);
            } else {
                Utils.print("After contacts, complete");
                versionsUpdate.save();
                networkComplete();
            }
        }
    }

    private void contactsError(VersionsUpdate versionsUpdate) {
        if (Config.getProfile().hasCICs()) {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0) {
                networkComplete();
            } else {
                networkInterface.fatalError();
            }
        } else {
            // Contacts are marked current even though the download failed, so the chain moves on
            // instead of retrying contacts.
            versionsUpdate.setContactsVersion(versionsUpdate.getServerContactsVersion());
            versionsUpdate.save();
            if (!versionsUpdate.isUpdated()) {
                Utils.print("After contacts, need to download");
                updateVersions(versionsUpdate);
            } else {
                Utils.print("After contacts, complete");
                versionsUpdate.save();
                networkComplete();
            }
        }
    }

    /**
     * Clears the first-time flag on any successful app information load. In CIC profiles the CIC
     * returned by CIC.setUpdated replaces currentCIC and is saved before completing.
     */
    private void appInformationSuccess(VersionsUpdate versionsUpdate) {
        SPManager.setFirstTime(false);
        if (Config.getProfile().hasCICs()) {
            currentCIC = CIC.setUpdated(currentCIC);
            SPManager.saveCurrentCIC(currentCIC);
            networkComplete();
        } else {
            versionsUpdate.setCategoriesVersion(versionsUpdate.getServerCategoriesVersion());
            versionsUpdate.save();
            if (!versionsUpdate.isUpdated()) {
                Utils.print("After informations, need to download");
                updateVersions(versionsUpdate);
            } else {
                Utils.print("After informations, complete");
                versionsUpdate.save();
                networkComplete();
            }
        }
    }

    private void appInformationError(VersionsUpdate versionsUpdate) {
        if (Config.getProfile().hasCICs()) {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0) {
                networkComplete();
            } else {
                networkInterface.fatalError();
            }
        } else {
            // Categories are marked current despite the failure, so updateVersions moves to
            // contacts or network next.
            versionsUpdate.setCategoriesVersion(versionsUpdate.getServerCategoriesVersion());
            versionsUpdate.save();
            if (!versionsUpdate.isUpdated()) {
                Utils.print("After informations, need to download");
                updateVersions(versionsUpdate);
            } else {
                Utils.print("After informations, complete");
                versionsUpdate.save();
                networkComplete();
            }
        }
    }

    /**
     * Entry point for profiles without CICs. If the request fails or the device is offline,
     * loading completes with cached stops; without them it reports fatalError or noNetworkData.
     */
    private void checkVersions() {
        if (Utils.isInternetAvailable()) {
            busServices.getVersions(Config.getProfile().getOperatorID())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(versionsUpdate -> {
                        // The server versions are saved before any download, and each step later
                        // saves again after marking its local version.
                        versionsUpdate.save();
                        if (versionsUpdate.isUpdated()) {
                            Utils.print("App updated");
                            networkComplete();
                        } else {
                            Utils.print("Stops: " + versionsUpdate.isStopsUpdated() +
                                    " Schedules: " + versionsUpdate.isSchedulesUpdated() +
                                    " Informations: " + versionsUpdate.isCategoriesUpdated() +
                                    " Contacts: " + versionsUpdate.isContactsUpdated());
                            Utils.print("App needs update");
                            // Tells the receiver a download is starting before the first step
                            // runs.
                            networkInterface.willUpdate();
                            updateVersions(versionsUpdate);
                        }
                    }, throwable -> {
                        if (Data.getInstance().getAllStops().size() == 0) {
                            networkInterface.fatalError();
                        } else {
                            networkComplete();
                        }
                    });
        } else {
            if (Data.getInstance().getAllStops().size() > 0) {
                networkComplete();
            } else {
                networkInterface.noNetworkData();
            }
        }
    }

    /**
     * Picks one step in fixed order: categories, contacts, then network. Each step's callback
     * calls back here until isUpdated holds. Example: categories and contacts current, stops
     * stale: checkNetwork runs and networkSuccess completes.
     */
    private void updateVersions(VersionsUpdate versionsUpdate) {
        if (!versionsUpdate.isCategoriesUpdated()) {
            Utils.print("Need to download informations");
            checkAppInformation(versionsUpdate);
        } else if (!versionsUpdate.isContactsUpdated()) {
            Utils.print("Need to download contacts");
            contactsUpdate(versionsUpdate);
        } else if (!versionsUpdate.isUpdated()) {
            Utils.print("Need to download fragment_network info");
            checkNetwork(versionsUpdate);
        } else {
            Utils.print("Don't need to download after all");
            networkComplete();
        }
    }

    /**
     * Uses the operator id, not a CIC id, and passes versionsUpdate through so the callbacks can
     * mark categories.
     */
    private void checkAppInformation(final VersionsUpdate versionsUpdate) {
        busServices.getAppInformation(Config.getProfile().getOperatorID())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> appInformationSuccess(versionsUpdate),
                        throwable -> appInformationError(versionsUpdate));
    }

    /**
     * Last step of the chain; networkSuccess or networkError ends it.
     */
    private void checkNetwork(final VersionsUpdate versionsUpdate) {
        busServices.getNetwork(Config.getProfile().getOperatorID())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> networkSuccess(versionsUpdate),
                        throwable -> networkError(versionsUpdate));
    }

    /**
     * In CIC profiles the current CIC is saved as the selection before the receiver is notified,
     * so the next startServices reloads it.
     */
    private void networkComplete() {
        if (Config.getProfile().hasCICs()) {
            if (currentCIC != null) {
                SPManager.saveCurrentCIC(currentCIC);
                networkInterface.networkComplete();
            } else {
                networkInterface.fatalError();
            }
        } else {
            networkInterface.networkComplete();
        }
    }
}
