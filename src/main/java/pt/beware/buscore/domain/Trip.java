/*
 * Holds one journey between a start place and an end place using a first line and a second line,
 * built from a JSON trip response or rebuilt from an Android Parcel. The JSON constructor converts
 * some input: operator and line ids of 0 become -1, and a null or empty second line name becomes
 * an empty string. Every constructor starts the stop time and stop hour lists empty. They grow
 * through addStopTime and addStopHour, or the setters replace them. writeToParcel and the Parcel
 * constructor share one field order, and the line ids and company ids are left out of the parcel,
 * so a rebuilt Trip has them at 0 and null.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.misc.Duration;
import pt.beware.buscore.services.serverresponse.TripsResponse;

public class Trip implements Parcelable {

    /**
     * Android calls this to rebuild Trip objects. It hands off to the Parcel constructor, and
     * newArray returns an array of nulls.
     */
    public final static Creator<Trip> CREATOR = new Creator<Trip>() {

        @Override
        public Trip createFromParcel(final Parcel parcel) {
            return new Trip(parcel);
        }

        @Override
        public Trip[] newArray(final int size) {
            return new Trip[size];
        }

    };
    private String name = null;
    /**
     * Copied from the response together with hasOverflow, and both are carried through the Parcel.
     */
    private int overflowPosition;
    private String endTime;
    private String startPlace;
    private String startTime;
    private Duration duration;
    private boolean hasOverflow;
    private String endPlace;
    private int firstLineID;
    private int secondLineID;
    private int firstOperatorID;
    private int secondOperatorID;
    private String firstLineName;
    private String firstCompanyID;
    private String secondCompanyID;
    private String secondLineName;
    /**
     * The JSON constructor never sets this. It comes only from setSingleLine or a Parcel, and
     * writeParcelable and readParcelable both handle null.
     */
    private SingleLine singleLine;
    private List<StopTime> stopTimes;
    private List<StopHour> stopHours;
    private String notes;

    /**
     * Creates the two lists so addStopTime and addStopHour can append right away. Everything else
     * keeps its default.
     */
    public Trip() {
        stopTimes = new ArrayList<StopTime>();
        stopHours = new ArrayList<StopHour>();
    }

    /**
     * Each read here matches one write in writeToParcel, in the same position. Adding a field
     * means adding it at the same place in both methods.
     */
    public Trip(final Parcel parcel) {
        stopTimes = new ArrayList<StopTime>();
        stopHours = new ArrayList<StopHour>();
        // Each element comes back through StopTime.CREATOR, so inside the list only the fields
        // StopTime itself parcels survive.
        parcel.readTypedList(this.stopTimes, StopTime.CREATOR);
        parcel.readTypedList(this.stopHours, StopHour.CREATOR);
        // The class loader lets the Parcel find the concrete Parcelable class. Without it,
        // unmarshalling can fail with a ClassNotFoundException.
        this.duration = parcel.readParcelable(Duration.class.getClassLoader());
        this.singleLine = parcel.readParcelable(SingleLine.class.getClassLoader());

        int hasOverflowInt = parcel.readInt();

        // Only 1 reads as true; 0 or any other int reads as false.
        this.hasOverflow = (hasOverflowInt == 1 ? true : false);

        this.firstOperatorID = parcel.readInt();
        this.secondOperatorID = parcel.readInt();

        this.name = parcel.readString();
        this.overflowPosition = parcel.readInt();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.endPlace = parcel.readString();
        this.firstLineName = parcel.readString();
        this.secondLineName = parcel.readString();
        this.startPlace = parcel.readString();
        this.notes = parcel.readString();
    }

    public Trip(TripsResponse.Trip jsonTrip) {
        stopTimes = new ArrayList<StopTime>();
        stopHours = new ArrayList<StopHour>();

        this.name = jsonTrip.getName();
        this.overflowPosition = jsonTrip.getOverflowPosition();
        this.endTime = jsonTrip.getDestinationTime();
        this.startPlace= jsonTrip.getOriginStopName();
        this.startTime = jsonTrip.getOriginTime();
        // Passes the response's duration value to Duration together with the pattern "HH:mm".
        this.duration = new Duration(jsonTrip.getDuration(), "HH:mm");
        this.hasOverflow = jsonTrip.hasOverflow();
        this.endPlace = jsonTrip.getDestinationStopName();


        int firstLineOperatorId = jsonTrip.getFirstLineOperatorId();
        int secondLineOperatorId = jsonTrip.getSecondLineOperatorId();

        // A value of 0 is replaced by -1 and any other value is kept, so an operator id of 0 gives
        // -1 and 4 gives 4. The line ids below follow the same rule.
        if(firstLineOperatorId == 0)
            firstLineOperatorId = -1;

        if(secondLineOperatorId == 0)
            secondLineOperatorId = -1;

        this.firstOperatorID = firstLineOperatorId;
        this.secondOperatorID = secondLineOperatorId;

        this.firstLineName = jsonTrip.getFirstLineName();
        // These are assigned directly rather than through setFirstCompanyID and
        // setSecondCompanyID. As a result, a null stays null and a trailing space is kept here.
        this.firstCompanyID =  jsonTrip.getFirstLineCompanyId();
        this.secondCompanyID = jsonTrip.getSecondLineCompanyId();

        int firstId = jsonTrip.getFirstLineId();
        int secondId = jsonTrip.getSecondLineId();

        if(firstId == 0)
            firstId = -1;

        if(secondId == 0)
            secondId = -1;

        this.firstLineID = firstId;
        this.secondLineID = secondId;

        String secondLineName = jsonTrip.getSecondLineName();

        // null and "" both give ""; any other value, such as "5A", is stored unchanged.
        // firstLineName gets no such treatment and may stay null.
        if(secondLineName == null || secondLineName.equals(""))
            this.secondLineName = "";
        else
            this.secondLineName = secondLineName;
    }

    public int getSecondLineID() {
        return secondLineID;
    }

    public void setSecondLineID(int secondLineID) {
        this.secondLineID = secondLineID;
    }

    public int getFirstLineID() {
        return firstLineID;
    }

    public void setFirstLineID(int firstLineID) {
        this.firstLineID = firstLineID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The list writes come first and the fields follow in the same order the Parcel
        // constructor reads them.
        parcel.writeTypedList(this.stopTimes);
        parcel.writeTypedList(this.stopHours);
        parcel.writeParcelable(this.duration, flags);
        parcel.writeParcelable(this.singleLine, flags);
        parcel.writeInt(this.hasOverflow ? 1 : 0); // 1 = true, 0 = false
        parcel.writeInt(this.firstOperatorID);
        parcel.writeInt(this.secondOperatorID);

        parcel.writeString(this.name);
        parcel.writeInt(this.overflowPosition);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.endPlace);
        parcel.writeString(this.firstLineName);
        parcel.writeString(this.secondLineName);
        parcel.writeString(this.startPlace);
        parcel.writeString(this.notes);
    }

    /**
     * Appends to whichever list the Trip currently holds. After setStopTimes, that is the caller's
     * own list, so the caller sees the addition too.
     */
    public void addStopTime(StopTime stopTime) {
        this.stopTimes.add(stopTime);
    }

    public void addStopHour(StopHour stopHour) {
        this.stopHours.add(stopHour);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOverflowPosition() {
        return overflowPosition;
    }

    public void setOverflowPosition(int overflowPosition) {
        this.overflowPosition = overflowPosition;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public boolean hasOverflow() {
        return hasOverflow;
    }

    public void setHasOverflow(boolean hasOverflow) {
        this.hasOverflow = hasOverflow;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public SingleLine getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(SingleLine singleLine) {
        this.singleLine = singleLine;
    }

    public String getSecondLineName() {
        return secondLineName;
    }

    public void setSecondLineName(String secondLineName) {
        this.secondLineName = secondLineName;
    }

    /**
     * Returns the live list, so changes made through it change this Trip.
     */
    public List<StopTime> getStopTimes() {
        return stopTimes;
    }

    /**
     * Takes an ArrayList even though the getter returns a List. The reference is stored as given,
     * not copied.
     */
    public void setStopTimes(ArrayList<StopTime> stopTimes) {
        this.stopTimes = stopTimes;
    }

    public void setStopHours(ArrayList<StopHour> stopHours) {
        this.stopHours = stopHours;
    }

    public List<StopHour> getStopHours() {
        return stopHours;
    }

    public void setFirstLineName(String firstLineName) {
        this.firstLineName = firstLineName;
    }

    public String getFirstLineName() {
        return firstLineName;
    }

    /**
     * null gives "". A non-empty value loses one trailing space, so "AB " gives "AB" and "AB  "
     * gives "AB ". An empty string is stored as "".
     */
    public void setFirstCompanyID(String firstCompanyID) {
        if(firstCompanyID == null)
            this.firstCompanyID = "";
        else if(firstCompanyID.length() > 0) {
            if(firstCompanyID.endsWith(" ")) {
                this.firstCompanyID = firstCompanyID.subSequence(0, (firstCompanyID.length() - 1)).toString();
            }
            else
                this.firstCompanyID = firstCompanyID;
        } else {
            this.firstCompanyID = firstCompanyID;
        }
    }

    public String getFirstCompanyID() {
        return firstCompanyID;
    }

    /**
     * Same rules as setFirstCompanyID: null gives "", and exactly one trailing space is dropped
     * when present.
     */
    public void setSecondCompanyID(String secondCompanyID) {
        if(secondCompanyID == null)
            this.secondCompanyID = "";
        else if(secondCompanyID.length() > 0) {
            if(secondCompanyID.endsWith(" ")) {
                this.secondCompanyID = secondCompanyID.subSequence(0, (secondCompanyID.length() - 1)).toString();
            }
            else
                this.secondCompanyID = secondCompanyID;
        } else {
            this.secondCompanyID = secondCompanyID;
        }
    }

    public String getSecondCompanyID() {
        return secondCompanyID;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public int getFirstOperatorID() {
        return firstOperatorID;
    }

    public void setFirstOperatorID(int firstOperatorID) {
        this.firstOperatorID = firstOperatorID;
    }

    public int getSecondOperatorID() {
        return secondOperatorID;
    }

    public void setSecondOperatorID(int secondOperatorID) {
        this.secondOperatorID = secondOperatorID;
    }

}
