/*
 * Carries one stop's time taken from a trips response and moves between Android components as a
 * Parcelable. Only hour and stopName are written to and read from the Parcel, in that order, so
 * stopId comes back as 0 after a round trip.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import pt.beware.buscore.services.serverresponse.TripsResponse;

public class StopHour implements Parcelable {

    private int stopId;
    private String stopName;
    private String hour;

    public StopHour() {

    }

    public StopHour(TripsResponse.StopHour stopHour) {
        this.stopId = stopHour.getStopId();
        this.stopName = stopHour.getStopName();
        this.hour = stopHour.getHour();
    }

    /**
     * Reads hour first, then stopName, mirroring writeToParcel; both sides must change together.
     */
    public StopHour(Parcel in) {
        hour = in.readString();
        stopName = in.readString();
    }

    public static final Creator<StopHour> CREATOR = new Creator<StopHour>() {
        public StopHour createFromParcel(Parcel in) {
            return new StopHour(in);
        }

        public StopHour[] newArray(int size) {
            return new StopHour[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(hour);
        out.writeString(stopName);
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }
}
