/*
 * Reports the device's total memory from ActivityManager, converted from bytes to whole mebibytes
 * by integer division.
 */
package app.memory

import android.app.ActivityManager
import android.content.Context

class DeviceMemory(val context: Context) {
    fun totalMemoryMb(): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val outInfo = ActivityManager.MemoryInfo().apply {
            am.getMemoryInfo(this)
        }
        return outInfo.totalMem / 1048576
    }
}
