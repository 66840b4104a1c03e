package com.briridor.virtuososdk.backplane;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IBackplaneDevice;

import org.json.JSONObject;

/**
 * Fields are public and set directly by the JSON and parcel paths. registered is never read from
 * JSON and only becomes true through setRegistered or a parcel.
 */
public class Device implements IBackplaneDevice
{

    public String deviceId = null;
    public String externalDeviceId = null;
    public String nickName = null;
    public String deviceModel = null;
    public String protocolVersion = null;
    public String clientVersion = null;
    public String deviceVersion = null;
    public boolean downloadEnabled = false;
    public boolean registered = false;
    public long lastSyncDate = 0;
    public long lastModified = 0;

    /**
     * Construct a device object
     * @param json a object containing json data for this device
     */
    public Device(JSONObject json) {
        // With null JSON every field keeps its default: null strings, false flags and zero times.
        if(json == null)
            return;

        // optString yields an empty string, not null, for a missing key, so devices built from
        // JSON have non-null strings.
        this.deviceId = optNonNullString(json, "device_id");
        this.externalDeviceId = optNonNullString(json, "external_device_id");
        this.nickName = optNonNullString(json, "nick_name");
        this.downloadEnabled = json.optBoolean("download_enabled", false);
        this.deviceModel = optNonNullString(json, "device_model");
        this.protocolVersion = optNonNullString(json, "protocol_version");
        this.clientVersion = optNonNullString(json, "client_version");
        this.deviceVersion = optNonNullString(json, "device_version");
        // Missing times read as 0.
        this.lastSyncDate = json.optLong("last_sync_date");
        this.lastModified = json.optLong("last_modified");
    }

    private static String optNonNullString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getExternalDeviceId() {
        return this.externalDeviceId;
    }

    @Override
    public String getDeviceModel() {
        return this.deviceModel;
    }

    @Override
    public String getClientVersion() {
        return this.clientVersion;
    }

    @Override
    public String getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public String getDeviceVersion() {
        return this.deviceVersion;
    }

    @Override
    public boolean isRegistered() {
        return this.registered;
    }


    /**
     * Create device object from parcel.
     * @param parcel device parcel
     */
    public Device(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Set the registration status for this device to true
     */
    public void setRegistered() {
        this.registered = true;
    }


    /**
     * Read order must match writeToParcel field for field; reordering either side shifts every
     * later value.
     */
    public void readFromParcel(Parcel parcel)
    {
        this.deviceId = readNullableString(parcel);
        this.nickName = readNullableString(parcel);
        this.downloadEnabled = parcel.readInt() != 0;
        this.externalDeviceId = readNullableString(parcel);
        // Both flags are written as 0 or 1, so != 0 and == 1 read the same.
        this.registered = (parcel.readInt() == 1);
        this.deviceModel = readNullableString(parcel);
        this.protocolVersion = readNullableString(parcel);
        this.clientVersion = readNullableString(parcel);
        this.deviceVersion = readNullableString(parcel);
        this.lastSyncDate = parcel.readLong();
        this.lastModified = parcel.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Any string equal to "null", ignoring case, reads back as null, pairing with
     * writeNullableString.
     */
    public String readNullableString(Parcel parcel) {
        String str = parcel.readString();
        if("null".equalsIgnoreCase(str))
            return null;
        else
            return str;
    }


    /**
     * null is written as the text "null" so the reader can restore it.
     */
    public void writeNullableString(Parcel parcel, String str) {
        if(str == null)
            parcel.writeString("null");
        else
            parcel.writeString(str);
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableString(dest, deviceId);
        
        writeNullableString(dest, nickName);        
        int downloadEnabledInt = downloadEnabled ? 1 : 0;
        dest.writeInt(downloadEnabledInt);
        writeNullableString(dest, externalDeviceId);
        int registeredInt = (registered ? 1 : 0);
        dest.writeInt(registeredInt);
        writeNullableString(dest, deviceModel);
        writeNullableString(dest, protocolVersion);
        writeNullableString(dest, clientVersion);
        writeNullableString(dest, deviceVersion);
        dest.writeLong(lastSyncDate);
        dest.writeLong(lastModified);
    }

    public static final Parcelable.Creator<IBackplaneDevice> CREATOR = new Parcelable.Creator<IBackplaneDevice>()
    {
        public IBackplaneDevice createFromParcel(Parcel in)
        {
            return new Device(in);
        }
        public IBackplaneDevice[] newArray(int size)
        {
            return new Device[size];
        }
    };

}
