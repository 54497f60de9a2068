/*
 * Keeps the user's favorite routes as a list stored through SPManager, not in the database, and
 * uses Data.getInstance only to fill in names and to check that saved favorites still point at
 * existing lines, zones and stops. Adding and deleting read the whole list through
 * getAllFavorites, which sorts it by order, then edit a copy and write the full list back. Two
 * favorites count as the same when origin and destination zone ids, origin and destination stop
 * ids, line code and CIC id all match; the numeric id plays no part. Bulk save and delete rewrite
 * orders to 0..n-1.
 */
package pt.beware.buscore.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class FavoritesManager
{
    private static final String TAG = "FavoritesManager";

    //ADD A FAVORITE
    static void createFavorite(int originId, int destinationId, int originStopId, int destinationStopId, String idCompanyLine)
    {
        //get the correct ID
        int id = getLastFavoriteId() + 1;

        // Stays null when the profile has no CICs or no current CIC is set; the favorite is then
        // saved without a CIC id or name.
        CIC c = null;
        if (Config.getProfile().hasCICs())
        {
            //check if the cic is a network cic
            if(SPManager.getCurrentCIC() != null)
            {
                c = SPManager.getCurrentCIC();
            }
        }

        // The id is one more than the highest stored id, so with stored ids 2, 5 and 9 the new
        // favorite gets id 10; with no favorites it gets 1.
        createFavorite(id, originId, destinationId, originStopId, destinationStopId, idCompanyLine, c);
    }

        //create and save a favorite
        static void createFavorite(int id, int originId, int destinationId, int originStopId, int destinationStopId, String idCompanyLine, CIC c)
        {
            //create the object
            Favorite newFav = new Favorite();
            // Order is set to the id; when stored ids are distinct and positive the highest is at
            // least the favorite count, so this order exceeds every re-indexed order 0..n-1 and
            // the favorite sorts last.
            newFav.setId(id);

            //correctly place the new favorite at the end of the current list
            newFav.setOrder(id);

            //companyLine for bus lines
            newFav.setIdCompanyLine(idCompanyLine);

            //origin location
            newFav.setIdOrig(originId);

            //destination location
            newFav.setIdDest(destinationId);

            newFav.setStopOrigId(originStopId);

            newFav.setStopDestId(destinationStopId);

            //CIC
            //check if we actually have cics
            if (Config.getProfile().hasCICs())
            {
                // Without a CIC the favorite keeps the CIC id Favorite starts with, and later
                // duplicate and delete matching compare against that value.
                if (c != null)
                {
                    newFav.setCicID(c.getId());
                    newFav.setCicDescr(c.getName());
                }
            }

            //get Stop names
            if (newFav.getStopOrigId() > 0) {
                // Names are looked up only for ids above 0; a stop's display name wins, and the
                // zone name is used below only when no stop name was set.
                Stop putativeOriginStop = Data.getInstance().getStop(newFav.getStopOrigId());
                if (putativeOriginStop != null) {
                    newFav.setOriginDescr(putativeOriginStop.getDisplayName());
                }
            }
            // For example, stop id 0 with zone id 12 skips the stop lookup and takes zone 12's
            // name; a stop id whose stop is not found also falls through to the zone.
            if (newFav.getIdOrig() > 0 && Utils.stringIsNullOrEmpty(newFav.getOriginDescr())) {
                OperatorZone putativeOriginZone = Data.getInstance().getOperatorZoneByID(newFav.getIdOrig());
                if (putativeOriginZone != null) {
                    newFav.setOriginDescr(putativeOriginZone.getName());
                }
            }
            if (newFav.getStopDestId() > 0) {
                Stop putativeDestinationStop = Data.getInstance().getStop(newFav.getStopDestId());
                if (putativeDestinationStop != null) {
                    newFav.setDestinationDescr(putativeDestinationStop.getDisplayName());
                }
            }
            // Same fallback for the destination; if neither lookup finds anything, the description
            // is left as it was.
            if (newFav.getIdDest() > 0 && Utils.stringIsNullOrEmpty(newFav.getDestinationDescr())) {
                OperatorZone putativeDestinationZone = Data.getInstance().getOperatorZoneByID(newFav.getIdDest());
                if (putativeDestinationZone != null) {
                    newFav.setDestinationDescr(putativeDestinationZone.getName());
                }
            }
            //save the favorite in shared preferences
            addFavoriteToSharedPreferences(newFav);
        }

    //DELETE A FAVORITE
    static void deleteFavorite(Favorite favorite)
    {
        // Matching ignores the favorite's id, so the stored entry with the same six route values
        // is removed.
        deleteFavoriteFromSharedPreferences(favorite);
    }

    /**
     * Builds a probe favorite only to match stored ones, so only the six compared fields are set.
     */
    static void deleteFavorite(int idOrig, int idDest, int stopOrigId, int stopDestId, String idCompanyLine)
    {
        //create the object
        Favorite newFav = new Favorite();

        //CIC
        //check if the cic is a network cic
        if (Config.getProfile().hasCICs() && SPManager.getCurrentCIC() != null)
        {
            newFav.setCicID(SPManager.getCurrentCIC().getId());
        }
        else
        {
            // -1 stands for no CIC here, so this only finds stored favorites whose CIC id is also
            // -1.
            newFav.setCicID(-1);
        }

        //companyLine for bus lines
        newFav.setIdCompanyLine(idCompanyLine);

        //origin location
        newFav.setIdOrig(idOrig);

        //destination location
        newFav.setIdDest(idDest);

        newFav.setStopOrigId(stopOrigId);

        newFav.setStopDestId(stopDestId);

        //remove the favorite from shared preferences
        deleteFavoriteFromSharedPreferences(newFav);
    }

    //GET ALL FAVORITES
    static List<Favorite> getAllFavorites()
    {
        // A null or empty store both give a fresh empty list, so callers never receive null.
        if (SPManager.getFavoritesData() != null && SPManager.getFavoritesData().size() > 0)
        {
            //get the favorites data
            List<Favorite> favData = SPManager.getFavoritesData();

            //sort by the order value
            Collections.sort(favData, new Comparator<Favorite>() {
                @Override
                public int compare(Favorite f1, Favorite f2)
                {
                    // Sorts the list SPManager returned in place, ascending by order;
                    // Collections.sort is stable, so equal orders keep their relative position.
                    return f1.getOrder() - f2.getOrder();
                }
            });
            return favData;
        }
        else
        {
            return new ArrayList<>();
        }
    }

    //CHECK IF A FAVORITE EXISTS AND RETURN BOOLEAN
    static boolean isFavorite(int idOrig, int idDest, int stopOrigId, int stopDestId, String idCompanyLine, int cic_id){
        // Linear scan over all favorites; Objects.equals lets a null line code match only another
        // null line code.
        List<Favorite> allFavs = getAllFavorites();

        for (Favorite favorite: allFavs){
            if (favorite.getIdOrig() == idOrig && favorite.getIdDest() == idDest && favorite.getStopOrigId() == stopOrigId && favorite.getStopDestId() == stopDestId &&
                    Objects.equals(favorite.getIdCompanyLine(), idCompanyLine) && favorite.getCicID() == cic_id) return true;
        }

        return false;
    }

    //CHECK IF FAVORITES EXIST AND RETURN DELETED
    static List<Favorite> checkAndDeleteFavorites(int cic_ID){
        List<Favorite> removedFavs = new ArrayList<>();
        List<Favorite> favorites = getAllFavorites();
        Line tempLine;
        String idCompanyLine;

        for (Iterator<Favorite> iter= favorites.iterator(); iter.hasNext();) {
            Favorite tempfav = iter.next();
            Log.d(TAG, "Checking favorite : " + tempfav.toString());

            // Favorites of other CICs are neither checked nor removed.
            if (tempfav.getCicID() == cic_ID) {
                //are the line, all points and stops there?
                idCompanyLine = tempfav.getIdCompanyLine();
                // A non-empty line code whose line is gone removes the favorite at once; continue
                // skips the later checks, which could call iter.remove again on the same element
                // and throw IllegalStateException.
                if (!Utils.stringIsNullOrEmpty(idCompanyLine)){
                    tempLine = Data.getInstance().getLineByCode(idCompanyLine);
                    if(tempLine == null){
                        removedFavs.add(tempfav);
                        iter.remove();
                        continue;
                    }
                }
                // Ids of 0 or more are looked up here, so only -1 and below mean unset, unlike
                // createFavorite, which looks up names only for ids above 0.
                if((tempfav.getIdOrig() > -1 && Data.getInstance().getOperatorZoneByID(tempfav.getIdOrig()) == null) ||
                        (tempfav.getIdDest() > -1 && Data.getInstance().getOperatorZoneByID(tempfav.getIdDest()) == null)){
                    removedFavs.add(tempfav);
                    iter.remove();
                    continue;
                }
                // && binds tighter than ||, so this reads as origin stop set and missing, or
                // destination stop set and missing.
                if ((tempfav.getStopOrigId() > -1 && Data.getInstance().getStop(tempfav.getStopOrigId()) == null || (tempfav.getStopDestId() > -1 && Data.getInstance().getStop(tempfav.getStopDestId()) == null))){
                        removedFavs.add(tempfav);
                        iter.remove();
                }
            }
        }
        //remove the same ones from shared preferences
        for (Favorite tempfav : removedFavs)
        {
            // iter.remove only changed the in-memory list, so each removed favorite is also
            // deleted from the store, which re-reads and re-saves the whole list each time.
            deleteFavoriteFromSharedPreferences(tempfav);
        }

        return removedFavs;
    }

    /**
     * Each favorite's order becomes its index in the given list, so the caller's order becomes the
     * stored order; the passed objects themselves are changed.
     */
    public static void saveFavoritesToSharedPreferences(List<Favorite> favorites)
    {
        //add the order values
        for (int i = 0; i < favorites.size(); i++)
        {
            Favorite f = favorites.get(i);
            f.setOrder(i);
        }
        //save all
        SPManager.setFavoritesData(favorites);
    }

    //SHARED PREFERENCES APPROACH
    private static void addFavoriteToSharedPreferences(Favorite f)
    {
        // Works on a copy, so the list getAllFavorites returned is not changed by the add.
        List<Favorite> favs = getAllFavorites();
        List<Favorite> clonedFavs = new ArrayList<>(favs);
        if (clonedFavs.size() > 0)
        {
            boolean add = true;

            // Rejects a duplicate by the six route values: a new id on the same route is logged
            // and not added, yet the unchanged list is still written back.
            for(Favorite cloned : clonedFavs){
                if(cloned.getStopOrigId() == f.getStopOrigId() && cloned.getStopDestId() == f.getStopDestId()
                        && cloned.getIdOrig() == f.getIdOrig() && cloned.getIdDest() == f.getIdDest()
                        && Objects.equals(cloned.getIdCompanyLine(), f.getIdCompanyLine()) && cloned.getCicID() == f.getCicID()){
                    add = false;
                    break;
                }
            }

            if (add) {
                Log.d(TAG, "Added a favorite to Shared Preferences!! Favorite: " + f.toString());

                clonedFavs.add(f);
            }
            else{
                Log.d(TAG, "Cannot save favorite to Shared Preferences because it already exists!! Favorite : " + f.toString());
            }

        }
        //just add it
        else
        {
            Log.d(TAG, "Added a favorite to Shared Preferences!! Favorite: " + f.toString());

            clonedFavs.add(f);
        }

        //save the new list
        SPManager.setFavoritesData(clonedFavs);
    }

    private static void deleteFavoriteFromSharedPreferences(Favorite f)
    {
        List<Favorite> favs = getAllFavorites();
        List<Favorite> clonedFavs = new ArrayList<>(favs);
        int count = 0;
        for (Favorite fTested : getAllFavorites())
        {
            if(fTested.getStopOrigId() == f.getStopOrigId() && fTested.getStopDestId() == f.getStopDestId()
                    && fTested.getIdOrig() == f.getIdOrig() && fTested.getIdDest() == f.getIdDest()
                    && Objects.equals(fTested.getIdCompanyLine(), f.getIdCompanyLine()) && fTested.getCicID() == f.getCicID())
            {
                Log.d(TAG, "Removing a favorite from Shared Preferences!! Favorite: " + fTested.toString());

                // Removes by position in the copy; count is the index in a second read of the
                // list, which is sorted the same way as the copy.
                clonedFavs.remove(count);
            }
            count++;
        }
        //re-order
        for (int i = 0; i < clonedFavs.size(); i++)
        {
            // Re-indexes orders so they stay contiguous: removing the middle of orders 0, 1, 2
            // leaves 0, 1 instead of a gap.
            Favorite cf = clonedFavs.get(i);
            cf.setOrder(i);
            clonedFavs.set(i, cf);
        }

        //save the new list
        SPManager.setFavoritesData(clonedFavs);
    }

    //GET THE LAST ID
    private static int getLastFavoriteId()
    {
        // Starting at 0 means an empty list, or ids all 0 or below, give 0, and the next favorite
        // gets id 1.
        int id = 0;

        List<Favorite> favs = getAllFavorites();
        for (Favorite f : favs)
        {
            if (f.getId() > id)
            {
                id = f.getId();
            }
        }

        return id;
    }
}
