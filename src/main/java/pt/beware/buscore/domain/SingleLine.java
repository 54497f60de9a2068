/*
 * Holds one transit line entry copied from a server trips response and passes it between Android
 * components as a Parcelable. The response constructor copies each field, writeToParcel writes the
 * eight fields in a fixed order, and the Parcel constructor reads them back in that same order, so
 * those two methods must always change together.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import pt.beware.buscore.services.serverresponse.TripsResponse;

public class SingleLine implements Parcelable {

    private boolean isCircular;
    private String arrival;
    private String departure;
    private String lineName;
    private int idOperator;
    private int id;
    private String companyId;
    private String version;

    public SingleLine() {

    }

    /**
     * Copies the server object field by field; arrival is taken from the destination stop name,
     * and id, operator id, company id and version pass through unchanged.
     */
    public SingleLine(TripsResponse.SingleLine line) {
        this.arrival = line.getDestinationStopName();
        this.departure = line.getDeparture();
        this.lineName = line.getLineName();
        this.isCircular = line.isCircular();
        this.idOperator = line.getOperatorId();
        this.id = line.getId();
        this.companyId = line.getCompanyId();
        this.version = line.getVersion();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering, adding or removing
     * a field on only one side shifts every later read. The boolean was stored as an int, so 1
     * maps back to true and any other value to false.
     */
    public SingleLine(Parcel in) {
        this.isCircular = in.readInt() == 1;
        this.arrival = in.readString();
        this.departure = in.readString();
        this.lineName = in.readString();
        this.idOperator = in.readInt();
        this.id = in.readInt();
        this.companyId = in.readString();
        this.version = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<SingleLine> CREATOR = new Parcelable.Creator<SingleLine>() {
        public SingleLine createFromParcel(Parcel in) {
            return new SingleLine(in);
        }

        public SingleLine[] newArray(int size) {
            return new SingleLine[size];
        }
    };

    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The flag goes out as 1 or 0 through writeInt, matching the readInt comparison in the
        // Parcel constructor.
        out.writeInt(this.isCircular ? 1 : 0);
        out.writeString(this.arrival);
        out.writeString(this.departure);
        out.writeString(this.lineName);
        out.writeInt(this.idOperator);
        out.writeInt(this.id);
        out.writeString(this.companyId);
        out.writeString(this.version);
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public boolean isCircular() {
        return isCircular;
    }

    public void setCircular(boolean circular) {
        isCircular = circular;
    }

    public int getIdOperator() {
        return idOperator;
    }

    public void setIdOperator(int idOperator) {
        this.idOperator = idOperator;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
