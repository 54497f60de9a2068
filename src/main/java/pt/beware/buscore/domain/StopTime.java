/*
 * Holds one departure time of a line at a stop, built either from a server response object or
 * rebuilt from an Android Parcel. The response constructor copies every field except
 * isHighlighted, and it stores a line id of 0 as -1. A Parcel carries a smaller set: the hour
 * string and eight ints. writeToParcel writes them and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order. equals and hashCode use only the id, so collections
 * treat two entries with the same id as one.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import pt.beware.buscore.services.serverresponse.ResponseObjects;

public class StopTime implements Parcelable {

    /**
     * Android calls this to rebuild StopTime objects. createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<StopTime> CREATOR = new Creator<StopTime>() {
        @Override
        public StopTime createFromParcel(final Parcel parcel) {
            return new StopTime(parcel);
        }

        @Override
        public StopTime[] newArray(final int size) {
            return new StopTime[size];
        }
    };
    private String hour;                // hora prevista da partida
    private int idStopLine;           // id do modelo da paragem
    private int idSeason;             // id da época
    private int idLine;               // id da linha
    private int idDayType;            // id do tipo de dia
    private int idStop;               // id da paragem
    private int id;                   // id da hora
    private int positionHour;         // posição da hora
    private int day;                  // dia da semana associado
    /**
     * Neither constructor sets this and it is not parcelled, so it starts false and a copy rebuilt
     * from a Parcel is always false; only setHighlighted changes it.
     */
    private boolean isHighlighted;
    private int stopDestinationId;
    private boolean isGoing;
    private boolean isETA;
    /**
     * Copied from the response next to hour but not parcelled, so it is null on a rebuilt copy.
     */
    private String plannedHour;
    private String vehicleCode;
    private String vehicleStopCode;
    private String vehicleName;
    private boolean isReturning;
    /**
     * These stay 0.0 when built with the no-arg constructor or from a Parcel, because only the
     * response constructor sets them.
     */
    private double vehicleLatitude;
    private double vehicleLongitude;

    /**
     * Leaves every int at 0, every String null and every boolean false. Unlike the response
     * constructor, it can therefore hold a line id of 0.
     */
    public StopTime() {

    }

    /**
     * Copies the response field by field through the setters. The only value it transforms is the
     * line id.
     */
    public StopTime(ResponseObjects.StopTime stopTime) {
        this.setId(stopTime.getId()); // id da hora
        this.setIdStopLine(stopTime.getStopLineId()); // id do modelo da paragem
        this.setIdSeason(stopTime.getSeasonId());
        this.setIdDayType(stopTime.getDaytypeId());
        this.setPlannedHour(stopTime.getPlannedHour());
        this.setHour(stopTime.getHour()); // hora prevista da partida
        this.setPositionHour(stopTime.getHourPosition()); // posição da hora
        this.setDay(stopTime.getDay()); // dia da semana associado

        // A line id of 0 is stored as -1 and any other value is kept. For example, 0 gives -1, 12
        // gives 12, and a negative value stays as it is.
        int lineId = stopTime.getLineId();
        if(lineId == 0)
            lineId = -1;

        this.setIdLine(lineId); // id da linha

        this.setIdStop(stopTime.getStopId()); // id da paragem


        this.setGoing(stopTime.isGoing());
        this.setReturning(stopTime.isReturning());
        this.setStopDestinationId(stopTime.getStopDestination());
        this.setETA(stopTime.isETA());
        this.setVehicleCode(stopTime.getVehicleCode());
        this.setVehicleLatitude(stopTime.getVehicleLatitude());
        this.setVehicleLongitude(stopTime.getVehicleLongitude());
        this.setVehicleStopCode(stopTime.getVehicleStopCode());
        this.setVehicleName(stopTime.getVehicleName());
    }

    /**
     * Reads must run in exactly the order writeToParcel writes: one String, then eight ints.
     * Fields that are not read keep their defaults (null, false, 0, 0.0).
     */
    public StopTime(final Parcel parcel) {
        this.setHour(parcel.readString());
        this.setId(parcel.readInt());
        this.setIdStopLine(parcel.readInt());
        this.setIdSeason(parcel.readInt());
        this.setIdDayType(parcel.readInt());
        this.setPositionHour(parcel.readInt());
        this.setDay(parcel.readInt());
        this.setIdLine(parcel.readInt());
        this.setIdStop(parcel.readInt());
    }

    /**
     * 0 means the parcelled content holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The Parcel stores values by position, not by name. Swapping two writeInt lines here
        // without swapping their reads silently swaps the values on the other side.
        parcel.writeString(this.getHour());
        parcel.writeInt(this.getId());
        parcel.writeInt(this.getIdStopLine());
        parcel.writeInt(this.getIdSeason());
        parcel.writeInt(this.getIdDayType());
        parcel.writeInt(this.getHourPosition());
        parcel.writeInt(this.getDay());
        // Writes the already converted id, so a -1 from the response constructor survives the
        // round trip.
        parcel.writeInt(this.getLineId());
        parcel.writeInt(this.getStopId());
    }

    public int getId() {
        return this.id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public int getIdStopLine() {
        return this.idStopLine;
    }

    public void setIdStopLine(final int idStopLine) {
        this.idStopLine = idStopLine;
    }

    public int getIdSeason() {
        return this.idSeason;
    }

    public void setIdSeason(final int idSeason) {
        this.idSeason = idSeason;
    }

    public int getIdDayType() {
        return this.idDayType;
    }

    public void setIdDayType(final int idDayType) {
        this.idDayType = idDayType;
    }

    public String getHour() {
        return this.hour;
    }

    public void setHour(final String hour) {
        this.hour = hour;
    }

    /**
     * Reads the same field that setPositionHour writes, even though the names differ.
     */
    public int getHourPosition() {
        return this.positionHour;
    }

    public void setPositionHour(final int positionHour) {
        this.positionHour = positionHour;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(final int day) {
        this.day = day;
    }

    public int getLineId() {
        return this.idLine;
    }

    public void setIdLine(final int idLine) {
        this.idLine = idLine;
    }

    public int getStopId() {
        return this.idStop;
    }

    public void setIdStop(final int idStop) {
        this.idStop = idStop;
    }

    public String getPlannedHour() {
        return this.plannedHour;
    }

    /**
     * @param plannedHour planned hour
     */
    public void setPlannedHour(String plannedHour) {
        this.plannedHour = plannedHour;
    }

    public boolean isGoing() {
        return this.isGoing;
    }

    /**
     * @param going isGoing
     */
    public void setGoing(boolean going) {
        this.isGoing = going;
    }

    public boolean isReturning() { return this.isReturning; }

    public void setReturning(boolean returning) { this.isReturning = returning; }

    public int getStopDestinationId() {
        return this.stopDestinationId;
    }

    /**
     * @param stopDestinationId stop Destination id
     */
    public void setStopDestinationId(int stopDestinationId) {
        this.stopDestinationId = stopDestinationId;
    }

    public boolean isETA() {
        return isETA;
    }

    public void setETA(boolean ETA) {
        isETA = ETA;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public double getVehicleLatitude() {
        return vehicleLatitude;
    }

    public void setVehicleLatitude(double vehicleLatitude) {
        this.vehicleLatitude = vehicleLatitude;
    }

    public double getVehicleLongitude() {
        return vehicleLongitude;
    }

    public void setVehicleLongitude(double vehicleLongitude) {
        this.vehicleLongitude = vehicleLongitude;
    }

    public String getVehicleStopCode() {
        return vehicleStopCode;
    }

    public void setVehicleStopCode(String vehicleStopCode) {
        this.vehicleStopCode = vehicleStopCode;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    /**
     * Two StopTime objects are equal when their ids match, whatever their other fields; hashCode
     * is the id to match.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof StopTime) {
            StopTime other = (StopTime) o;
            return other.getId() == this.getId();
        } else {
            // Any argument that is not a StopTime, including null, falls back to Object identity,
            // which returns false.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return this.getId();
    }

    @Override
    public String toString() {
        // Shows only five fields. A null hour or a null other string prints as "null".
        return "Hour: " + this.getHour() + ", Line: " + this.getLineId() + ", StopLine: " + this.getIdStopLine() + ", isHighlighted: " + this.isHighlighted() + ", Destination: " + this.getStopDestinationId();
    }
}
