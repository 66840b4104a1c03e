package cache.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.TreeSet;

import util.ArgChecker;

/**
 * An abstract AssetFileManager class. It encapsulates the lookup of files inside an
 * internal folder, an external folder and a flat asset folder.
 * <p> File lookup for a file name does the following in order:</p>
 * <ol>
 * <li>If an external file path is given, looks for the file in this path</li>
 * <li>If an internal file path is given, looks for the file in this path</li>
 * <li>If an asset path is given, looks into the flat asset folder for an asset named
 * {@code [file name][asset extension]}</li>
 * </ol>
 */
public abstract class AssetFileManager {
    public final FileContext context;
    public final String assetExt;
    public final String assetPath;
    public final String internalFilePath;
    public final String externalFilePath;
    /**
     * Asset names under assetPath that end with assetExt. Filled once in the constructor; later
     * lookups never list the folder again.
     */
    public final TreeSet<String> assetFiles;

    public AssetFileManager(FileContext context, String assetExt, String assetPath, String internalFilePath, String externalFilePath) {
        ArgChecker.checkNotNull("context", context);
        ArgChecker.checkAllNotNull("assetExt, assetPath, internalFilePath and externalFilePath", assetExt, assetPath, 
                internalFilePath, externalFilePath);
        // All paths below are resolved from the application context, not from the context passed
        // in.
        this.context = context.getApplicationContext();
        this.assetExt = assetExt == null ? "" : assetExt;
        this.assetPath = assetPath;

        assetFiles = new TreeSet<>();
        if (internalFilePath == null) {
            this.internalFilePath = null;
        } else {
            // An empty name means the files directory itself. A non-empty name is a subfolder of
            // it, e.g. "cache" gives [filesDir]/cache.
            if (internalFilePath.length() == 0) {
                /* We use the default path */
                this.internalFilePath = this.context.getFilesDir().toString();
            } else {
                /* We use the provided path */
                this.internalFilePath = this.context.getFilesDir() + File.separator + internalFilePath;
            }
        }

        if (externalFilePath == null) {
            this.externalFilePath = null;
        } else {
            // Unlike the internal path, a non-empty external name is used as given and is not
            // appended to the external files directory.
            if (externalFilePath.length() == 0) {
                this.externalFilePath = this.context.getExternalFilesDir().toString();
            } else {
                this.externalFilePath = externalFilePath;
            }
        }
        if (assetPath != null) {
            /* Look in the asset folder */
            String[] fileList = this.context.listAssets(assetPath);
            for (String name : fileList) {
                // Names are stored whole, extension included, so lookups must append assetExt.
                // With an empty assetExt every listed name matches.
                if (name.endsWith(this.assetExt)) {
                    assetFiles.add(name);
                }
            }
        }
    }

    /**
     * Opens and returns an output stream for the named file in the internal directory.
     *
     * @param name Name of the file
     * @return A FileOutputStream object or {@code null} if the file cannot be opened
     */
    public FileOutputStream openOutputStream(String name) {
        // Writes go only to the internal folder; without one the state check fails before any file
        // is touched.
        ArgChecker.checkState(this, internalFilePath != null, "File manager isn't configured with an internal file path");
        ArgChecker.checkNotNull("fileName", name);
        File internalFile = new File(internalFilePath, name);
        FileOutputStream fos = null;
        // Parents are created first so names with subfolders, e.g. "a/b.bin", can be written. If
        // creation fails, null is returned without a log entry.
        if (ensureDirectory(internalFile.getParentFile())) {
            try {
                fos = new FileOutputStream(internalFile);
            } catch (Exception e) {
                // Open failures are logged and reported as null, not thrown.
                Logger.logError(this, "Unable to open output stream for file " + name);
            }
        }
        return fos;
    }

    /**
     * Opens and returns an input stream for the named file by searching for first preference
     * within the external file folder, internal file folder and finally in the flat asset
     * folder.
     * Method returns {@code null} if no such file exists.
     *
     * @param name Name of the file
     * @return A FileInputStream object or {@code null} is the named file cannot be found
     * within the internal directory, external directory or asset directory
     */
    public FileInputStream openInputStream(String name) {
        ArgChecker.checkNotNull("fileName", name);
        File result = null;
        AssetStream asset = null;
        // Lookup order is external, then internal, then assets. The first existing file wins, so
        // an external copy hides the internal file and the asset.
        if (externalFilePath != null) {
            File externalFile = new File(externalFilePath, name);
            if (!externalFile.exists()) {
                externalFile = null;
            }
            result = externalFile;
        }

        if (internalFilePath != null && result == null) {
            File internalFile = new File(internalFilePath, name);
            if (!internalFile.exists()) {
                internalFile = null;
            }
            result = internalFile;
        }

        if (result == null) {
            asset = openAsset(name, assetExt);
        }

        FileInputStream fis = null;
        if (result != null || asset != null) {
            try {
                if (result != null) {
                    fis = new FileInputStream(result);
                } else {
                    // Returns null when no location has the name, or when opening the file or
                    // asset fails.
                    fis = asset.openStream();
                }
            } catch (Exception e) {
                Logger.logError(this, "Unable to open input stream for file " + name);
            }
        }
        return fis;
    }

    /**
     * Checks whether the named file exists in the asset folder, the internal file folder
     * or the external file folder.
     *
     * @param fileName Name of the file
     * @return {@code true} if the file exists in one of these locations
     */
    public boolean exists(String fileName) {
        if (assetPath != null && assetFiles.contains(fileName + assetExt)) {
            return true;
        }
        if (internalFilePath != null && new File(internalFilePath, fileName).exists()) {
            return true;
        }
        return externalFilePath != null && new File(externalFilePath, fileName).exists();

    }

    /**
     * Deletes only from the internal folder. An external file or asset with the same name stays,
     * so exists may still return true afterwards.
     */
    public boolean delete(String fileName) {
        if (internalFilePath != null) {
            return new File(internalFilePath, fileName).delete();
        }
        Logger.logWarning(this, "Unable to delete file " + fileName);
        return false;
    }

    /**
     * Reads the size from the same location openInputStream would use. Returns -1 when the name is
     * in none of them or the asset cannot be opened.
     */
    public int getSize(String fileName) {
        File result = null;
        AssetStream asset = null;
        long size = -1;
        if (externalFilePath != null) {
            File external = new File(externalFilePath, fileName);
            if (external.exists()) {
                result = external;
            }
        }

        if (internalFilePath != null && result == null) {
            File internal = new File(internalFilePath, fileName);
            if (internal.exists()) {
                result = internal;
            }
        }

        if (result == null) {
            asset = openAsset(fileName, assetExt);
        }

        if (result != null) {
            size = result.length();
        } else if (asset != null) {
            size = asset.getLength();
        }
        return (int) size;
    }

    /**
     * Creates the directory together with any missing parent directories.
     */
    public boolean ensureDirectory(File dir) {
        // Recurses up to the first existing ancestor, then creates each level on the way back. A
        // null path, or one with no existing ancestor, returns false.
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            return true;
        }
        boolean result = false;
        File parent = dir.getParentFile();
        // If dir exists as a regular file, isDirectory and mkdir both fail, so false is returned.
        if (parent != null && (parent.isDirectory() || ensureDirectory(parent))) {
            result = dir.mkdir();
        }
        return result;
    }

    /**
     * Only names listed at construction can be opened; an asset added later is reported as not
     * found.
     */
    public AssetStream openAsset(String fileName, String assetExt) {
        if (assetPath != null) {
            String assetName = fileName + assetExt;
            if (assetFiles.contains(assetName)) {
                /* Construct the path to the asset file */
                String path = assetPath.length() == 0 ? assetName : assetPath + File.separator + assetName;
                AssetStream asset = this.context.openAssetByName(path);
                if (asset != null) {
                    Logger.logInfo(this, "Found asset file " + assetName);
                } else {
                    Logger.logError(this, "Unexpected error opening asset file " + assetName);
                }
                return asset;
            } else {
                Logger.logInfo(this, "Asset file " + fileName + " not found");
            }
        }
        return null;
    }

    /**
     * context is left out of both hashCode and equals, so managers with the same paths and asset
     * list compare equal across contexts.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((assetExt == null) ? 0 : assetExt.hashCode());
        result = prime * result + ((assetPath == null) ? 0 : assetPath.hashCode());
        result = prime * result + ((assetFiles == null) ? 0 : assetFiles.hashCode());
        result = prime * result + ((externalFilePath == null) ? 0 : externalFilePath.hashCode());
        result = prime * result + ((internalFilePath == null) ? 0 : internalFilePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so different subclasses never compare equal, even with
        // identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AssetFileManager other = (AssetFileManager) obj;
        if (assetExt == null) {
            if (other.assetExt != null) {
                return false;
            }
        } else if (!assetExt.equals(other.assetExt)) {
            return false;
        }
        if (assetPath == null) {
            if (other.assetPath != null) {
                return false;
            }
        } else if (!assetPath.equals(other.assetPath)) {
            return false;
        }
        if (assetFiles == null) {
            if (other.assetFiles != null) {
                return false;
            }
        } else if (!assetFiles.equals(other.assetFiles)) {
            return false;
        }
        if (externalFilePath == null) {
            if (other.externalFilePath != null) {
                return false;
            }
        } else if (!externalFilePath.equals(other.externalFilePath)) {
            return false;
        }
        if (internalFilePath == null) {
            if (other.internalFilePath != null) {
                return false;
            }
        } else if (!internalFilePath.equals(other.internalFilePath)) {
            return false;
        }
        return true;
    }
}
