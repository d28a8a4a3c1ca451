/*
 * A relay record that ORMLite stores as a table row, Jackson reads from and writes to JSON, and
 * Android passes between components as a Parcel. The switch time is kept as a double, but JSON
 * carries it as an integer through the Inc accessors, which treat 0.5 as a special case. The relay
 * type picks a drawable for display and travels in parcels as its ordinal.
 */
package at.calnoren.ekey.data;

import android.os.Parcel;
import android.os.Parcelable;

import at.calnoren.ekey.R;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This is a simple Bean Class for a relay
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Relay extends EkeyBtEntity implements Parcelable {

    /**
     * Primary key supplied by the caller, not generated, so two relays created with the same id
     * collide on insert.
     */
    @DatabaseField(id = true)
    private int id;
    
    @DatabaseField
    private String name = "";

    @DatabaseField
    private boolean switchedOffAfterBoot = false;

    /** indicates if this relay is used */
    @DatabaseField
    private boolean used = false;


    @DatabaseField
    private double switchTime = 0.0;


    @DatabaseField
    @JsonIgnore
    private RelayType relayType = RelayType.Door;


    /**
     * Each constant's id equals its ordinal (Door 0 up to Adminberechtigung 4), so the ordinal
     * written to parcels and getRelayTypeId give the same number.
     */
    public enum RelayType {
        Door (0),
        Garage(1),
        Alarm(2),
        Undefined(3),
        Adminberechtigung(4);


        int id;

        RelayType(int id) {
            this.id = id;
        }

        public int getRelayTypeId () {
            return id;
        }


    }

    /**
     * No-argument constructor that ORMLite and Jackson use to build an instance before filling its
     * fields.
     */
    public Relay() {

    }

    public Relay(int id,String name, boolean switchedOffAfterBoot,
                 boolean used, double switchTime, RelayType relayType) {
        super();

        this.id = id;
        this.switchedOffAfterBoot = switchedOffAfterBoot;
        this.used = used;
        this.switchTime = switchTime;
        this.name = name;
        this.relayType = relayType;

    }

    /**
     * Used by CREATOR to rebuild a relay from a parcel written by writeToParcel.
     */
    public Relay(Parcel p) {
        readFromParcel(p);
    }




    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
    @JsonIgnore
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    
    public boolean isSwitchedOffAfterBoot() {
        return switchedOffAfterBoot;
    }
    public void setSwitchedOffAfterBoot(boolean switchedOffAfterBoot) {
        this.switchedOffAfterBoot = switchedOffAfterBoot;
    }
    @JsonIgnore
    public boolean isUsed() {
        return used;
    }

    @JsonProperty
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * JSON switchTime is twice the stored value, rounded: 2.0 gives 4, and 0.4 gives 0.8, which
     * rounds to 1.
     */
    @JsonProperty ("switchTime")
    public int getSwitchTimeInc() {
        return (int)Math.round(getSwitchTime() * 2);
    }

    @JsonProperty ("switchTime")
    public void setSwitchTimeInc(int value) {
        // Value 1 halves to 0.5, which is stored as 0.4. Value 3 halves to 1.5 and is kept.
        // Reading 0.4 back gives 1 again, so the JSON integer survives a round trip.
        double switchTime = value / (double)2;
        if (switchTime == 0.5) {
            switchTime = 0.4;
        }
        setSwitchTime(switchTime);
    }

    @JsonIgnore
    public double getSwitchTime() {
        return switchTime;
    }
    @JsonIgnore
    public void setSwitchTime(double switchTime) {
        this.switchTime = switchTime;
    }

    public RelayType getRelayType() {
        return relayType;
    }

    /**
     * Maps 0 to 3 onto their constants; any other id, including 4, leaves relayType as it was.
     */
    public void setRelayTypeById(int typeId) {
        switch (typeId) {
            case 0 : setRelayType(RelayType.Door); break;
            case 1 : setRelayType(RelayType.Garage); break;
            case 2 : setRelayType(RelayType.Alarm); break;
            case 3 : setRelayType(RelayType.Undefined); break;

        }
    }

    public void setRelayType(RelayType relayType) {
        this.relayType = relayType;
    }

    @JsonIgnore
    public int getImgResId() {
        int imgId = R.drawable.img_door;

        // Adminberechtigung and Door share the door image, and Undefined gets the unused image.
        switch (relayType) {
            case Adminberechtigung:
            case Door :
                imgId = R.drawable.img_door;
                break;
            case Alarm:
                imgId = R.drawable.img_alarm;
                break;
            case Garage :
                imgId = R.drawable.img_gate;
                break;
            case Undefined :
                imgId = R.drawable.img_unused;
                break;
            default:
                imgId = 0; break;
        }

        return imgId;
    }

    /**
     * Fields are written in exactly the order readFromParcel reads them. Each boolean takes one
     * byte, and the type is written as its ordinal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte)(switchedOffAfterBoot ? 1 : 0));
        dest.writeByte((byte)(used ? 1 : 0));
        dest.writeDouble(switchTime);
        dest.writeInt(relayType.ordinal());
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        switchedOffAfterBoot = (in.readByte() == 1);
        used = (in.readByte() == 1);
        switchTime = in.readDouble();
        // The int indexes values(), so adding or reordering RelayType constants changes which type
        // a given number means.
        relayType = RelayType.values()[in.readInt()];
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
 
        public Relay createFromParcel(Parcel in) {
            return new Relay(in);
        }
 
        public Relay[] newArray(int size) {
            return new Relay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "Relay [id=" + id + ", name=" + name
                + ", switchedOffAfterBoot=" + switchedOffAfterBoot
                + ", used=" + used + ", switchTime=" + switchTime
                + ", relayType=" + relayType + "]";
    }
}
