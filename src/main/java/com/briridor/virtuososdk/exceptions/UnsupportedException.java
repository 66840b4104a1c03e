package com.briridor.virtuososdk.exceptions;

import android.annotation.SuppressLint;
import android.os.RemoteException;

/**
 * This is the exception raised for a call to a class method that is not supported by this build of the
 * Virtuoso SDK.
 */
public class UnsupportedException extends RemoteException
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class changes between
     * builds.
     */
    private static final long serialVersionUID = 4243703336977104237L;
    
    @SuppressLint("NewApi")
	public UnsupportedException()
    {
    	super("Functionality not supported in this build.");
    }
}
