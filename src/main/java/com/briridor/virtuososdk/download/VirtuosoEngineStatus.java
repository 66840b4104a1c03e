/*
 * Parcelable holder for an int status, 1 by default, and a Bundle of extras. writeToParcel writes
 * the status and then the bundle, and readFromParcel reads them back in that same order, so the
 * two methods must change together.
 */
package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VirtuosoEngineStatus implements Parcelable
{
	public int status = 1;
	public static final Parcelable.Creator<VirtuosoEngineStatus> CREATOR = new Parcelable.Creator<VirtuosoEngineStatus>()
	{
        @Override
        public VirtuosoEngineStatus createFromParcel(Parcel source)
        {
            return new VirtuosoEngineStatus(source);
        }

        @Override
        public VirtuosoEngineStatus[] newArray(int size)
        {
            return new VirtuosoEngineStatus[size];
        }
	};

	public Bundle extras;
	public VirtuosoEngineStatus()
	{
		extras = new Bundle();
	}
	
	public VirtuosoEngineStatus(Parcel in)
	{
		this.readFromParcel(in);
	}

	public Bundle getExtras()
	{
		return extras;
	}
	
	/**
	 * Returns the "failure_reason" int from extras, or -1 when extras is null or lacks that key.
	 */
	public int getFailureReason() {
		if(extras != null)
			return extras.getInt("failure_reason", -1);
		return -1;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void readFromParcel(Parcel in)
	{
		status = in.readInt();
		// Extras can end up null here if a null bundle was written, which getFailureReason
		// tolerates.
		extras = in.readBundle(this.getClass().getClassLoader());
	}

	public void setExtras(Bundle value)
	{
		extras = value;
	}

	public void setStatus(int value)
	{
		status = value;
	}

	public int getStatus()
	{
		return status;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(status);
		dest.writeBundle(extras);
	}
}
