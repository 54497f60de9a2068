/*
 * Creates, stores and loads a random UUID as JSON in a file named by the active Config profile,
 * inside the app's private "utils" directory. getUniqueID is the entry point. It reads the file
 * and parses it with Gson, and when no usable id comes back it generates a new UUID and saves it
 * through save. getIDFile creates the file if it is absent. Gson writes only the instance field
 * id, because it skips static fields such as ID_FILE_NAME.
 */
package pt.beware.buscore.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.UUID;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.profiles.Config;

/*
    Assigns a unique ID to users, persisted as JSON in the app's "utils" directory
 */
public class UniqueID {

    /**
     * Read once, when the class loads. Changing the profile afterwards does not change the file
     * name.
     */
    private static String ID_FILE_NAME = Config.getProfile().getIDFilename();


    private String id = null;
    public UniqueID() {
    }

    /**
     * true fills id with a new UUID at once. false behaves like the no-arg constructor and leaves
     * id null.
     */
    public UniqueID(boolean generate) {
        if (generate) {
            generateID();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private void generateID() {
        String uuid = UUID.randomUUID().toString();
        this.setId(uuid);
    }

    public void save() {
        saveID(this);
    }

    private void saveID(UniqueID id) {

        try {
            File idFile = getIDFile();

            // The file is cleared by deleting and recreating it before writing. This leaves only
            // the new JSON text in it.
            idFile.delete();
            idFile.createNewFile();

            Gson gson = new Gson();
            String idString = gson.toJson(id);


            // FileWriter uses the platform default charset, which matches the
            // Charset.defaultCharset decoding in getUniqueID.
            FileWriter fileWriter = new FileWriter(idFile);
            fileWriter.write(idString);
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {

            // Failures are only printed. The caller gets no signal, and the in-memory id stays as
            // it was.
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored id. If the file is empty, unreadable, malformed or has no id, a new UUID is
     * made and saved, so the result is never null and never holds a null id.
     */
    public static UniqueID getUniqueID() {
        File idFile = getIDFile();

        UniqueID idMade = null;
        try (FileInputStream stream = new FileInputStream(idFile)) {
            Gson gson = new Gson();

            FileChannel fc = stream.getChannel();
            // Maps the whole file read-only. A zero-length file gives an empty buffer, which
            // decodes to an empty string.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String decoded = Charset.defaultCharset().decode(bb).toString();
            idMade =  gson.fromJson(decoded, UniqueID.class);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (idMade == null || idMade.getId() == null) {

            idMade = new UniqueID(true);
            idMade.save();
        }

        return idMade;
    }

    private static File getIDFile()
    {
        // When the file is absent, the else branch creates it empty. If creation throws
        // IOException, the method returns null.
        if(iDFileCreated()) {
            return new File(BusCore.getInstance().getDir("utils", Context.MODE_PRIVATE), ID_FILE_NAME);
        }
        else {
            File idFile = new File(BusCore.getInstance().getDir("utils", Context.MODE_PRIVATE), ID_FILE_NAME);
            try {
                idFile.createNewFile();
                return idFile;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public static boolean iDFileCreated() {
        File idFile = new File(BusCore.getInstance().getDir("utils", Context.MODE_PRIVATE), ID_FILE_NAME);
        return idFile.exists();
    }
}
