package devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.virtuososdk.client.IDownloadDevice;

/**
 * A device registered to the user's account, as the backplane reported it. It is active when it is
 * this device (its id equals the id stored for this device). It travels as a Parcelable in the
 * deregister-device request, where its name is the id that the backplane deregisters.
 */
public final class DownloadDeviceImpl implements IDownloadDevice {

    private final String deviceId;
    private final String nickName;
    private final boolean active;

    public DownloadDeviceImpl(ResponseDeviceInfo info, String currentDeviceId) {
        this(info.getDeviceId(), info.getNickName(),
                info.getDeviceId() != null && info.getDeviceId().equals(currentDeviceId));
    }

    private DownloadDeviceImpl(String deviceId, String nickName, boolean active) {
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.active = active;
    }

    /** The backplane's id of the device, which the deregister request sends as device_id. */
    @Override
    public String getDeviceName() {
        return deviceId;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(nickName);
        dest.writeInt(active ? 1 : 0);
    }

    public static final Parcelable.Creator<DownloadDeviceImpl> CREATOR = new Parcelable.Creator<DownloadDeviceImpl>() {
        @Override
        public DownloadDeviceImpl createFromParcel(Parcel in) {
            return new DownloadDeviceImpl(in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public DownloadDeviceImpl[] newArray(int size) {
            return new DownloadDeviceImpl[size];
        }
    };

    @Override
    public String toString() {
        return "DownloadDevice(" + deviceId + ", " + nickName + (active ? ", active" : "") + ")";
    }
}
