/*
 * Keeps one user of the device in three forms: a row of the local database, an object read from
 * JSON, and a Parcelable passed between screens. The parcel form is id, name and state ordinal, in
 * that order, and readFromParcel must read them back in the same order.
 */
package at.calnoren.ekey.data;

import android.os.Parcel;
import android.os.Parcelable;

import at.calnoren.ekey.data.enums.UserStateEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This is a simple Bean Class for a user
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends EkeyBtEntity implements Parcelable {

    /**
     * The user number on the device doubles as the primary key.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name = "";

    /**
     * Stored by its name; added in database version 2.
     */
    @DatabaseField
    private UserStateEnum state = UserStateEnum.ACTIVE;

    /**
     * The database and JSON libraries create the object through this empty constructor and then
     * fill its fields, so name starts empty and state starts ACTIVE.
     */
    public User() {
    }

    /**
     * The state is not passed here and stays ACTIVE.
     */
    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public User(Parcel p) {
        readFromParcel(p);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserStateEnum getState() {
        return state;
    }

    public void setState(UserStateEnum state) {
        this.state = state;
    }

    /**
     * The state goes out as its ordinal, -1 for none (rows from before version 2).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(state == null ? -1 : state.ordinal());
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // A negative ordinal becomes null again, so a missing state survives the round trip; for
        // example, 0 gives UserStateEnum.values()[0], and an ordinal at or above the number of
        // constants throws ArrayIndexOutOfBoundsException.
        int stateOrdinal = in.readInt();
        state = stateOrdinal < 0 ? null : UserStateEnum.values()[stateOrdinal];
    }

    /**
     * Android looks up this field by name to rebuild a User from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", name=" + name + ", state=" + state + "]";
    }
}
