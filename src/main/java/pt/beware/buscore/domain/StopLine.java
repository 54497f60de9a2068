/*
 * Maps the ORMLite join table linking a Stop to a Line, with a return flag and an ordering value
 * for each row. Both foreign fields have auto refresh turned off, so a StopLine loaded from the
 * database holds stop and line objects with only their ids set until they are refreshed through a
 * DAO. The update and delete methods pass the row to the Data singleton.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.utils.Utils;

@DatabaseTable(tableName = "StopLine")
public class StopLine {

    public static final String TABLE_NAME = "StopLine";

    public static final String ID = "id";
    public static final String STOP = "stop";
    public static final String LINE = "line";
    public static final String IS_RETURN = "isReturn";
    public static final String ORDER_PATH = "orderPath";

    @DatabaseField(columnName = ID, id = true)
    private int id;
    /**
     * With auto refresh off, only the id of the referenced stop is stored and loaded here; the
     * Stop side reaches these rows through its lazy foreign collection.
     */
    @DatabaseField(columnName = STOP, foreign = true, foreignAutoRefresh = false, maxForeignAutoRefreshLevel = 1)
    private Stop stop;
    @DatabaseField(columnName = LINE, foreign = true, foreignAutoRefresh = false, maxForeignAutoRefreshLevel = 1)
    private Line line;
    @DatabaseField(columnName = IS_RETURN)
    private boolean isReturn;
    @DatabaseField(columnName = ORDER_PATH)
    private int orderPath;

    public StopLine() {
    }

    /**
     * Copies only id, return flag and order value, so stop and line stay null on the copy; it
     * first logs the source through toString.
     */
    public StopLine(StopLine stopLine) {
        Utils.print(stopLine.toString());
        this.id = stopLine.getId();
        this.isReturn = stopLine.isReturn();
        this.orderPath = stopLine.getOrderPath();
    }

    /**
     * Sets every field, including both foreign references, so a row built here can be written with
     * stop and line set.
     */
    public StopLine(int id, Stop stop, Line line, boolean isReturn, int orderPath) {
        this.id = id;
        this.stop = stop;
        this.line = line;
        this.isReturn = isReturn;
        this.orderPath = orderPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    public int getOrderPath() {
        return orderPath;
    }

    public void setOrderPath(int orderPath) {
        this.orderPath = orderPath;
    }

    /**
     * Writes the current field values through the Data singleton; the row's id selects the record.
     */
    public void update() {
        Data.getInstance().updateStopLine(this);
    }

    public void delete() {
        Data.getInstance().deleteStopLine(this);
    }

    /**
     * Includes only the id, which is all the copy constructor's log line shows.
     */
    @Override
    public String toString() {
        return "StopLine: " + getId();
    }
}
