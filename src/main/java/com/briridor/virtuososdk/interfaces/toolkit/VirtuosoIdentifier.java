/*
 * Holds an asset identifier made of a type, a subtype, a random upper-case UUID string and an
 * assigned sequence id, which starts at -1 until setSequence is called. writeToParcel writes type,
 * subtype, uuid and assignedId, and readFromParcel reads them back in that same order.
 * clientPackage is never parcelled and is looked up from the app context in every constructor
 * instead. Unparcelling goes through IdentifierFactory.CREATOR.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.UUID;

import download.service.AssetIdentifier;

public class VirtuosoIdentifier implements AssetIdentifier{

    public static final Parcelable.Creator<IIdentifier> CREATOR = IdentifierFactory.CREATOR;
	public int type;
    public int subtype;
    /**
     * Randomly generated UUID.
     */
    public String uuid;
    
    /**
     * Assigned sequence id
     */
    public int assignedId = -1;
    
    /**
     * Client package name
     */
    public final String clientPackage;
   
    
    public VirtuosoIdentifier() {
        this(0, 0);
    }

    public VirtuosoIdentifier(int type, int subtype){
        uuid = UUID.randomUUID().toString().toUpperCase();
        this.type = type;
        this.subtype = subtype;
        clientPackage = CommonUtil.getClientPackage(CommonUtil.getAppContext());
    }

    /**
     * clientPackage is final and absent from the parcel, so it is taken from the receiving
     * process's context before the parcelled fields are read.
     */
    public VirtuosoIdentifier(Parcel in){
        clientPackage = CommonUtil.getClientPackage(CommonUtil.getAppContext());
        readFromParcel(in);
    }
    
    
    @Override
	public int describeContents() {
		return 0;
	}
    
    
    @Override
    public String getIdentifierString(){
    	return uuid;    	
    }
    
	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int getId() {
		return assignedId;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setSequence(int newId) {
		assignedId = newId;
	}

	/**
	 * The field order here must match readFromParcel exactly, since a Parcel is read back
	 * sequentially.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(type);
		 dest.writeInt(subtype);
		 writeNullableString(dest,uuid);
		 dest.writeInt(assignedId);		
	}

	public void readFromParcel(Parcel dest){
		 type = dest.readInt();
		 subtype = dest.readInt();
		 uuid = readNullableString(dest);
		 assignedId = dest.readInt();  
	}
	
	
	public void writeNullableString(Parcel dest, String str) 
	{
		// A null uuid is written as the marker text "null" and not as a null string.
		if(str == null)
		{
			dest.writeString("null");
		}else
		{
			dest.writeString(str);	
		}
		
	}
	
	public String readNullableString(Parcel dest) 
	{
		String s = dest.readString();
		// Any string equal to "null", ignoring case, reads back as null, so a uuid of "NULL" also
		// comes back null.
		if(s != null && "null".equalsIgnoreCase(s))
		{
			s = null;
		}
		
		return s;
		
	}
	 
}
