package app.offline

import android.app.Application
import android.os.Build
import android.os.Looper
import android.os.Process
import java.io.File

/**
 * Short description of where the offline code is running (process, pid, thread), appended to the
 * offline feature's diagnostic messages. The download engine runs parts of its work in a separate
 * process, so the process matters when reading them.
 */
object DebugInfo {

    @JvmStatic
    fun processName(): String {
        if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()?.let { return it }
        }
        return runCatching {
            File("/proc/self/cmdline").readText().trimEnd('\u0000', ' ', '\n')
        }.getOrDefault("")
    }

    /** The main process is the one whose name carries no ":suffix". */
    @JvmStatic
    fun isMainProcess(): Boolean = !processName().contains(':')

    @JvmStatic
    fun describe(): String {
        val thread = Thread.currentThread()
        val main = Looper.myLooper() == Looper.getMainLooper()
        return "process: ${processName()} pid: ${Process.myPid()} thread: ${thread.name}${if (main) " (main)" else ""}"
    }

    @JvmStatic
    fun getInfo(): String = describe()

    @JvmStatic
    fun info(): String = describe()

    @JvmStatic
    fun current(): String = describe()

    @JvmStatic
    fun snapshot(): String = describe()
}

/** Top-level form of DebugInfo.describe(). */
fun debugInfo(): String = DebugInfo.describe()
