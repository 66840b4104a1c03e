package com.briridor.common.utility

import android.content.Context
import android.text.TextUtils
import java.io.File

/**
 * The SDK's standard storage paths: the common root, the keystore directory, and the media and
 * ad media directories under a download destination. Paths are known once their directory
 * exists; a getter gives "" (or null for the root) while it does not.
 *
 * Layout under a base directory (the given destination when it is absolute, else the app's
 * external files directory): `virtuoso/` (root), `virtuoso/ks` (keystore), `virtuoso/media`
 * (media) and `virtuoso/media/admedia` (ad media).
 */
class StoragePaths private constructor() {

    /** Outcome of preparing the common directories (see DirectoryInitializer). */
    enum class StorageInitResult {
        SUCCESS,
        FILE_SYSTEM_UNAVAILABLE,
        ROOT_DIRECTORY_UNAVAILABLE,
        ROOT_CREATION_FAILED
    }

    fun setRootPath(path: String?) { root = path }
    fun setKeystorePath(path: String?) { keystore = path }
    fun getKeystorePath(): String? = keystore

    companion object {
        @JvmField val instance = StoragePaths()

        @Volatile private var root: String? = null
        @Volatile private var keystore: String? = null
        @Volatile private var media: String? = null
        @Volatile private var adMedia: String? = null

        private const val ROOT_DIR = "virtuoso"
        private const val KEYSTORE_DIR = "virtuoso/ks"
        private const val MEDIA_DIR = "virtuoso/media"
        private const val AD_MEDIA_DIR = "virtuoso/media/admedia"

        /** Makes the directory and its parents; true when it exists afterwards. */
        @JvmStatic
        fun createDirectory(dir: File): Boolean = dir.mkdirs() || dir.isDirectory

        /** The common root directory, or null while none has been prepared. */
        fun getRootPath(): String? = root

        /** The media directory under the destination, or "" while it does not exist. */
        fun getMediaPath(context: Context?, destinationPath: String?, isExternal: Boolean): String {
            val path = existing(context, destinationPath, isExternal, MEDIA_DIR)
            media = path
            return path ?: ""
        }

        /** The ad media directory under the destination, or "" while it does not exist. */
        fun getAdMediaPath(context: Context?, destinationPath: String?, isExternal: Boolean): String {
            val path = existing(context, destinationPath, isExternal, AD_MEDIA_DIR)
            adMedia = path
            return path ?: ""
        }

        /** Reads all paths again for the destination (after it changed or was created). */
        fun refreshPaths(context: Context?, destinationPath: String?, isExternal: Boolean) {
            existing(context, destinationPath, isExternal, ROOT_DIR)?.let { root = it }
            existing(context, destinationPath, isExternal, KEYSTORE_DIR)?.let { keystore = it }
            media = existing(context, destinationPath, isExternal, MEDIA_DIR)
            adMedia = existing(context, destinationPath, isExternal, AD_MEDIA_DIR)
        }

        private fun base(context: Context?, destinationPath: String?, isExternal: Boolean): File? {
            if (isExternal) {
                return if (TextUtils.isEmpty(destinationPath)) null else File(destinationPath!!)
            }
            return try {
                context?.getExternalFilesDir(null)
            } catch (t: Throwable) {
                Logger.error("Storage root unavailable: " + t.message)
                null
            }
        }

        private fun existing(context: Context?, destinationPath: String?, isExternal: Boolean, sub: String): String? {
            val base = base(context, destinationPath, isExternal) ?: return null
            val dir = File(base, sub)
            return if (dir.isDirectory) dir.absolutePath else null
        }
    }
}
