/*
 * Persisted, parcelable link between a user, a finger and a relay, stored as an ORMLite table and
 * turned into JSON through the inherited getJsonString. In JSON the finger is written as its enum
 * ordinal and the user and relay as plain ids, because the object getters are ignored. userId and
 * relayId start at -1 and are filled lazily from the linked objects, or set directly when only ids
 * are known.
 */
package at.calnoren.ekey.data;

import android.os.Parcel;
import android.os.Parcelable;

import at.calnoren.ekey.data.enums.FingerEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Access extends EkeyBtEntity implements Parcelable {

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User user;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Relay relay;

    @DatabaseField
    private FingerEnum fingerId;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Not database columns, so after a load from the database they stay -1 until the getters below
     * derive them from user and relay.
     */
    private int userId = -1;
    private int relayId = -1;

    public Access() {
    }

    public Access(Parcel source) {
        readFromParcel(source);
    }

    public Access(User user, FingerEnum fingerId, Relay assignedRelay) {
        super();
        this.user = user;
        this.fingerId = fingerId;
        relay = assignedRelay;
    }

    @JsonIgnore
    public FingerEnum getFingerId() {
        return fingerId;
    }

    public void setFingerId(FingerEnum fingerId) {
        this.fingerId = fingerId;
    }

    @JsonProperty("fingerId")
    public int getFingerIdInt() {
        // Throws NullPointerException while no finger is set.
        return this.fingerId.ordinal();
    }

    public void setFingerIdInt(int fingerId) {
        // The int must be a valid ordinal: 0 maps to the first FingerEnum constant, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        this.fingerId = FingerEnum.values()[fingerId];
    }

    @JsonIgnore
    public String getFingername() {
        return fingerId.toString();
    }

    @JsonIgnore
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // Refreshes the cached id, so getUserId follows the new user; a null user throws here.
        this.userId = user.getId();
    }

    @JsonIgnore
    public Relay getRelay() {
        return relay;
    }

    public void setRelay(Relay relay) {
        this.relay = relay;
        this.relayId = relay.getId();
    }

    public int getUserId() {
        // Falls back to the linked user only while the id is still -1, then keeps that value even
        // if the user changes without setUser.
        if (userId == -1 && user != null) {
            userId = user.getId();
        }
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRelayId() {
        if (relayId == -1 && relay != null) {
            relayId = relay.getId();
        }
        return relayId;
    }

    public void setRelayId(int relayId) {
        this.relayId = relayId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order user, relay, finger ordinal, id must match readFromParcel; userId and
        // relayId are not parcelled and are derived again from the objects.
        dest.writeParcelable(user, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(relay, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(fingerId.ordinal());
        dest.writeInt(id);
    }

    private void readFromParcel(Parcel source) {
        user = source.readParcelable(User.class.getClassLoader());
        relay = source.readParcelable(Relay.class.getClassLoader());
        fingerId = FingerEnum.values()[source.readInt()];
        id = source.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        public Access createFromParcel(Parcel source) {
            return new Access(source);
        }

        public Access[] newArray(int size) {
            return new Access[size];
        }
    };

    @Override
    public String toString() {
        return "Access [userid=" + getUserId() + ", fingerId=" + getFingerId() + ", relayid=" + getRelayId() + "]";
    }

}
