/*
 * Keeps the CIC list as Gson JSON in the file "app_versions" inside the app's private "versions"
 * directory. saveCICs replaces the whole file, and getCICs and getCIC read it back on every call.
 * A missing or unreadable file gives an empty list. resetVersions sets every stored version number
 * to zero.
 */
package pt.beware.buscore.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.domain.CIC;

public class VersionsManager {
    public static List<CIC> getCICs(){
        return loadFromFile();
    }

    public static void saveCICs(List<CIC> cics) {
        Gson gson = new Gson();
        // Clears the flag on the caller's own objects before they are serialised.
        for (CIC cic : cics) cic.setToDelete(false);
        String data = gson.toJson(cics, new TypeToken<List<CIC>>(){}.getType());
        saveToFile(data);
    }

    /**
     * Re-reads the file on each call. Returns null when no id matches, such as the -1 default
     * SPManager passes when no CIC is saved.
     */
    public static CIC getCIC(int cicId) {
        List<CIC> cics = getCICs();
        for (CIC cic : cics) {
            if (cic.getId() == cicId) {
                return cic;
            }
        }
        return null;
    }

    private static void saveToFile(String data) {
        File path = BusCore.getInstance().getDir("versions", Context.MODE_PRIVATE);
        File file = new File(path, "app_versions");
        try {
            // The old file is deleted and a new one written. Errors are printed and not passed on,
            // so callers get no signal that the write failed.
            file.delete();
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(data.getBytes());
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list is returned when the file is absent, when Gson yields null for empty content,
     * or when reading throws.
     */
    private static ArrayList<CIC> loadFromFile() {
        Gson gson = new Gson();
        File path = BusCore.getInstance().getDir("versions", Context.MODE_PRIVATE);
        File file = new File(path, "app_versions");
        ArrayList<CIC> cicArrayList = new ArrayList<>();
        try {
            if (!file.exists()) {
                return cicArrayList;
            }
            FileInputStream stream = new FileInputStream(file);
            List<CIC> dataArray = gson.fromJson(new InputStreamReader(stream), new TypeToken<List<CIC>>(){}.getType());
            stream.close();
            if (dataArray != null) {
                cicArrayList = new ArrayList<>(dataArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cicArrayList;
    }

    /**
     * With every local version at zero, the check in NetworkManager.cicSuccess treats any server
     * version above zero as newer, so the next load downloads again.
     */
    public static void resetVersions() {
        List<CIC> cicArrayList = getCICs();
        for (CIC cic : cicArrayList) {
            cic.setCICsVersion(0);
            cic.setCategoriesVersion(0);
            cic.setContactsVersion(0);
            cic.setSchedulesVersion(0);
            cic.setStopsVersion(0);
        }
        saveCICs(cicArrayList);

        // Looked up from the file that was just rewritten. saveCurrentCIC stores only its id
        // again.
        CIC currentCIC = SPManager.getCurrentCIC();
        if (currentCIC != null) {
            currentCIC.setCICsVersion(0);
            currentCIC.setCategoriesVersion(0);
            currentCIC.setContactsVersion(0);
            currentCIC.setSchedulesVersion(0);
            currentCIC.setStopsVersion(0);
            SPManager.saveCurrentCIC(currentCIC);
        }
    }
}
