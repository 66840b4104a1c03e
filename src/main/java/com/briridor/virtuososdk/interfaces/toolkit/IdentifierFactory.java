package com.briridor.virtuososdk.interfaces.toolkit;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * Creator class for flattening and inflating IIdentifiers across IPC 
 *
 */
public class IdentifierFactory{
	
	  /**
	   * Chooses the concrete identifier class from the leading int in the parcel.
	   */
	  public static final Parcelable.Creator<IIdentifier> CREATOR = new Parcelable.Creator<IIdentifier>()
	    {

	        /* (non-Javadoc)
	         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	         */
	        @Override
	        public IIdentifier createFromParcel(Parcel parcel)
	        {
	            // peek at the type, then rewind so the chosen constructor reads it again
	            int position = parcel.dataPosition();
	            int type = parcel.readInt();
	            parcel.setDataPosition(position);
	         // Type 1 maps to VirtuosoFile and 4 to VirtuosoSegmentedFile. Any other value falls
	         // back to VirtuosoIdentifier.
	         switch (type) {
	         	case 1:
	         		return new VirtuosoFile(parcel);
	         	case 4:
	         		return new VirtuosoSegmentedFile(parcel);
	         	default:
	         		return new VirtuosoIdentifier(parcel);
	         	}
	        }

	        /* (non-Javadoc)
	         * @see android.os.Parcelable.Creator#newArray(int)
	         */
	        @Override
	        public IIdentifier[] newArray(int size)
	        {
	            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
	            return new IIdentifier[size];
	        }
	    };
	
  
	/**
	 * Construct an identifier from the current cursor position in the database.
	 * @param cursor The cursor currently referencing an asset with the database.
	 * @return An IIdentifier implementation describing the asset.
	 */
	public static IIdentifier fromCursor(Cursor cursor){
	    // Always builds a plain VirtuosoFile. Segmented rows must go through segmentedFromCursor.
	    return new VirtuosoFile(cursor);
	}
	
	/**
	 * Construct an identifier for a segmented file from the current cursor position in the database.
	 * @param cursor The cursor currently referencing an asset with the database.
	 * @return An IIdentifier implementation describing the asset.
	 */
	public static IIdentifier segmentedFromCursor(Cursor cursor){
	    return new VirtuosoSegmentedFile(cursor);
	}
	
}
