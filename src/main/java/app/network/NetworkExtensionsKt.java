/*
 * Context helpers that fetch the connectivity and telephony system services, returning null
 * instead of failing when a service is missing or of another type, plus a country-code lookup
 * built on the telephony helper.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import kotlin.jvm.internal.Intrinsics;
public final class NetworkExtensionsKt
{
	public static final ConnectivityManager getConnectivityManager(Context $this$connectivityManager)
	{
		Intrinsics.checkNotNullParameter($this$connectivityManager, "<this>");
		Object systemService = $this$connectivityManager.getSystemService("connectivity");
		return systemService instanceof ConnectivityManager ? (ConnectivityManager)systemService
			   : null;
	}

	public static final String getNetworkCountryIsoOrEmpty(Context $this$networkCountryIso)
	{
		TelephonyManager tm;
		String result;
		// Unlike the other helpers, this one accepts a null context; a null context, a missing
		// TelephonyManager or a null country code all give an empty string.
		if ($this$networkCountryIso != null)
		{
			tm = getTelephonyManager($this$networkCountryIso);
		}
		else
		{
			tm = null;
		}
		if (tm != null)
		{
			result = tm.getNetworkCountryIso();
		}
		else
		{
			result = null;
		}
		if (result == null)
		{
			return "";
		}
		return result;
	}

	public static final TelephonyManager getTelephonyManager(Context $this$telephonyManager)
	{
		Intrinsics.checkNotNullParameter($this$telephonyManager, "<this>");
		Object systemService = $this$telephonyManager.getSystemService("phone");
		return systemService instanceof TelephonyManager ? (TelephonyManager)systemService : null;
	}
}
