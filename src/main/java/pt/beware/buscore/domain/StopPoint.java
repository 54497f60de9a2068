/*
 * Plain in-memory holder for one stop on a line's timetable or live view: the stop, a direction
 * flag, hour strings and optional vehicle details. It has no persistence and no parceling. The
 * six-argument constructor fills the schedule fields, while timeID, the ETA and highlight flags
 * and all vehicle fields are set afterwards through setters and otherwise stay 0, false or null.
 */
package pt.beware.buscore.domain;

public class StopPoint {

    private int lineID;
    private int timeID;
    private boolean isGoing;
    private int positionHour;
    /**
     * Kept apart from plannedHour below; the constructor takes both strings and stores them
     * unchanged.
     */
    private String hour;
    private String plannedHour;
    private Stop stop;
    private boolean isETA;
    private boolean isHighlighted;

    private String busID;
    /**
     * Boxed Double, so an unset vehicle coordinate is null rather than 0.0, which would be a real
     * position; callers must check for null before unboxing.
     */
    private Double vehicleLatitude;
    private Double vehicleLongitude;
    private String vehicleCode;
    private String vehicleName;

    /**
     * Leaves timeID, both flags and every vehicle field at their defaults.
     */
    public StopPoint(int lineID, boolean isGoing, int positionHour, String hour, String plannedHour, Stop stop) {
        this.lineID = lineID;
        this.isGoing = isGoing;
        this.positionHour = positionHour;
        this.hour = hour;
        this.plannedHour = plannedHour;
        this.stop = stop;
    }

    /**
     * Builds an empty point whose fields are all filled later through setters.
     */
    public StopPoint() {

    }

    public int getTimeId() {
        return this.timeID;
    }

    public void setTimeID(int timeID) {
        this.timeID = timeID;
    }

    public int getLineID() {
        return this.lineID;
    }

    public void setLineID(int lineID) {
        this.lineID = lineID;
    }

    public boolean isGoing() {
        return this.isGoing;
    }

    public void setGoing(boolean isGoing) {
        this.isGoing = isGoing;
    }

    public int getPositionHour() {
        return this.positionHour;
    }

    public void setPositionHour(int positionHour) {
        this.positionHour = positionHour;
    }

    public String getHour() {
        return this.hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getPlannedHour() {
        return plannedHour;
    }

    public void setPlannedHour(String plannedHour) {
        this.plannedHour = plannedHour;
    }

    public Stop getStop() {
        return this.stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public boolean isETA() {
        return isETA;
    }

    /**
     * Sets the flag that isETA returns.
     */
    public void setIsETA(boolean ETA) {
        isETA = ETA;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    /**
     * Sets the flag that isHighlighted returns.
     */
    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public String getBusID() {
        return busID;
    }

    public void setBusID(String busID) {
        this.busID = busID;
    }

    public Double getVehicleLatitude() {
        return vehicleLatitude;
    }

    public void setVehicleLatitude(Double vehicleLatitude) {
        this.vehicleLatitude = vehicleLatitude;
    }

    public Double getVehicleLongitude() {
        return vehicleLongitude;
    }

    public void setVehicleLongitude(Double vehicleLongitude) {
        this.vehicleLongitude = vehicleLongitude;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
}
