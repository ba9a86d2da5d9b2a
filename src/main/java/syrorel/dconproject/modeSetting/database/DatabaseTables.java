/*
 * Defines the name and columns of the SQLite timer table and the statement that creates it, and
 * also serves as a plain holder for one row read back by TimerDatabase.getAllTimer. The four data
 * columns are declared without a type, so SQLite gives them no type affinity and keeps each value
 * as it was stored.
 */
package syrorel.dconproject.modeSetting.database;

public class DatabaseTables {

    static final String TABLE_NAME = "timers";
    static final String COLUMN_ID = "id";
    static final String SERIAL_NUMBER ="serialnumber";
    static final String MODE_TYPE = "modetype";
    static final String TIMER_NUM = "timernum";
    static final String GROUP_CMD = "groupcmd";

    /**
     * Only the id column is typed; it is the autoincrementing primary key that getAllTimer sorts
     * by.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE "+ TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SERIAL_NUMBER + "," + MODE_TYPE +"," + TIMER_NUM + "," + GROUP_CMD + ")";

    private int id;
    private String serialnumber;
    private String modetype;
    private String groupcmd;


    public int getIdDB() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getModetypeDB() {
        return modetype;
    }

    public void setModetype(String modetype) {
        this.modetype = modetype;
    }

    public String getGroupcmd() {
        return groupcmd;
    }

    public void setGroupcmd(String groupcmd) {
        this.groupcmd = groupcmd;
    }
}
