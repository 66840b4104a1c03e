/*
 * Keeps chosen directories present on disk and recreates them when they are deleted. watchPath
 * checks that the main path is a directory and creates missing dependant directories under lock.
 * It then builds a PathObserver and stores it in observers under the main path. Each PathObserver
 * watches its own directory and owns one child observer per dependant. On a DELETE_SELF event an
 * observer re-verifies, recreating missing directories with children first, and restarts watching
 * under its monitorLock. Stopping an observer also stops its children.
 */
package connectivity;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.briridor.common.utility.FileUtils;
import com.briridor.common.utility.Logger;

import java.io.File;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class FileMonitor
{
  /**
   * Counts FileMonitor constructions; read only by the debug log in the constructor.
   */
  public static int instanceCount = 0;
  
  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
   * initialisation makes that creation happen once.
   */
  public static class InstanceHolder {
    public static final FileMonitor INSTANCE = new FileMonitor();
  }
  
  public static FileMonitor getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  /**
   * The constructor is public, so other instances can exist besides the shared one; each
   * construction bumps instanceCount.
   */
  public FileMonitor() {
    instanceCount++;
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.debug("Instantiated %s times", instanceCount);
    }
    observers = new ConcurrentHashMap<String, PathObserver>();
  }
  
  public class PathObserver extends FileObserver {
    
    /**
     * Child observer: its label becomes "0_" plus the index, for example "0_2" for the third
     * dependant. Unlike the root constructor it does not start watching; the parent's
     * startWatching starts it.
     */
    public PathObserver(int index, String directoryPath, String... dependants) {
      // Dependant observers only watch for the deletion of their own directory
      super(directoryPath, FileObserver.DELETE_SELF);
      path = directoryPath;
      label += "_" + index;
      for (int j = 0; j < dependants.length; j++) {
        children.put(dependants[j], new PathObserver(j, dependants[j]));
      }
    }

    /**
     * Root observer: besides DELETE_SELF it subscribes to DELETE, builds children for the
     * dependants, then verifies and starts watching at once.
     */
    public PathObserver(String directoryPath, String... dependants) {
      super(directoryPath, FileObserver.DELETE_SELF | FileObserver.DELETE );
      path = directoryPath;
      
      // observer each of the children
      for (int i = 0; i < dependants.length; i++) {
        children.put(dependants[i], new PathObserver(i, dependants[i]));
      }
      verifyAndWatch();
    }
    
    /**
     * Order matters: stopWatching also stops the children, verify recreates missing directories
     * with children first, and startWatching only proceeds when verify succeeded.
     */
    public void refresh() {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("+ %s with path: %s", label, path);
      }
      stopWatching();
      verify(label);
      startWatching();
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("- %s with path: %s", label, path);
      }
    }
    
    public ConcurrentHashMap<String, PathObserver> children = new ConcurrentHashMap<String, PathObserver>();
    public AtomicBoolean watching = new AtomicBoolean(false);
    public AtomicBoolean verified = new AtomicBoolean(false);
    public AtomicInteger eventCount = new AtomicInteger(0);
    public ReentrantLock monitorLock = new ReentrantLock();
    public String path;
    public String label = "0";
    
    /**
     * Recurses into every child before checking its own path. The result is false if any child
     * fails or its own missing directory cannot be created; an existing directory counts as
     * success. requester is used only in the debug log, where empty becomes "null".
     */
    public final boolean verify(String requester) {
      if (Logger.isLoggable(Log.DEBUG)) {
        if (TextUtils.isEmpty(requester)) {
          requester = "null";
        }
        Logger.debug("Verification request from %s for %s with path: %s", requester, label, path);
        Logger.debug("Verifying dependants for: %s", label);
      }
      boolean ok = true;
      Enumeration<PathObserver> paths = children.elements();
      while (paths.hasMoreElements()) {
        PathObserver p = paths.nextElement();
        boolean v = p.verify(label);
        if (!v) {
          Logger.warn("Verification of dependant %s with path:  %s  FAILED", p.label, p.path);
          ok = false;
        }
      }
      File file = new File(path);
      if (!file.exists()) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("path for %s does not exist creating", label);
        }
        // Only a false result from creation marks this path as failed.
        boolean filecreate = FileUtils.createDirectories(file);
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("main path creation returned: %s", filecreate);
        }
        if (!filecreate) {
          ok = false;
        }
      }
      // startWatching reads this flag to decide whether to watch.
      verified.set(ok);
      return ok;
    }
    
    public void verifyAndWatch() {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("+ %s with path: %s", label, path);
      }
      try {
        monitorLock.lock();
        // Repeats refresh while watching starts but the path is no longer verified, and stops
        // when verification fails. The lock serialises this with DELETE_SELF
        // events arriving on the observer thread.
        do {
          // Example: the directory exists, refresh verifies and watches, and startWatching finds
          // it still present, so verified stays true and the loop runs once.
          refresh();
        } while (watching.get() && !verified.get());
      } finally {
        monitorLock.unlock();
      }
    }

    /**
     * Runs on the FileObserver event thread. Only DELETE_SELF triggers recovery; any other event,
     * including the root's DELETE, only reaches the debug log.
     */
    @Override
    public void onEvent(int event, String path) {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("%s Received event %s for %s", label, event, path);
      }
      switch(event) {
      case FileObserver.DELETE_SELF:
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("%s Received a Self Deletion event for %s", label, path);
        }
        // Recreate the deleted directory and restore monitoring
        verifyAndWatch();
        break;
      }
    }
    
    /**
     * Does nothing when already watching or not verified. After starting, it starts every child
     * that is not watching or not verified, through that child's own locked verifyAndWatch. It
     * then re-checks that its path exists, so a deletion during startup leaves verified false and
     * makes verifyAndWatch repeat.
     */
    @Override
    public void startWatching() {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug(" %s with path: %s", label, path);
      }
      if (watching.get()) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("Already watching %s with path: %s will return NOOP.", label, path);
        }
        return;
      } else if (!verified.get()) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("Cannot watch - not verified %s with path: %s will return NOOP.", label, path);
        }
        return;
      }
      
      super.startWatching();
      watching.set(true);
      Enumeration<PathObserver> paths = children.elements();
      while (paths.hasMoreElements()) {
        PathObserver p = paths.nextElement();
        if (!p.watching.get() || !p.verified.get()) {
          p.verifyAndWatch();
        }
      }
      verified.set(new File(path).exists());
    }
    
    /**
     * Does nothing when not watching; otherwise it stops itself and then calls stopWatching on
     * every child, each of which returns early if already stopped.
     */
    @Override
    public void stopWatching() {
      if (!watching.get()) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("Already not watching %s with path: %s will return NOOP.", label, path);
        }
        return;
      }
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("stopwatching %s with path: %s", label, path);
      }
      super.stopWatching();
      watching.set(false);
      Enumeration<PathObserver> paths = children.elements();
      while (paths.hasMoreElements()) {
        PathObserver p = paths.nextElement();
        p.stopWatching();
      }
    }
  }
  
  /**
   * Root observers keyed by the exact main path string passed to watchPath.
   */
  public ConcurrentHashMap<String, PathObserver> observers;
  
  /**
   * Guards watchPath, stopAll and isMonitoring; being reentrant lets watchPath call isMonitoring
   * while holding it.
   */
  public ReentrantLock lock = new ReentrantLock();
  public ReentrantLock observerLock = new ReentrantLock();

  
  /**
   * Returns true if the directory exists or could be created. It also returns true when creation
   * reports false but the directory exists afterwards.
   */
  public final boolean ensureDirectory(File dir) {
    boolean exists = dir.exists();
    // sanity create so we always have a directory there
    if (!exists) {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("The path '%s' does not yet exist - creating", dir.getAbsolutePath());
      }
      boolean filecreate = FileUtils.createDirectories(dir);
      exists = filecreate || dir.exists();
      if (!exists) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("The path '%s' does not exist after creation - create failed", dir.getAbsolutePath());
        }
      }
    }
    return exists;
  }
  
  /**
   * Returns true at once if the path is already monitored, and the dependants given in that call
   * are then ignored. A main path that is missing or is a file returns false. A dependant that
   * cannot be created returns false, while dependants processed before it stay created. The main
   * path's ensureDirectory result is only logged and does not stop monitoring.
   */
  public boolean watchPath(String mainPath, String... dependantPaths) {
    try {
      lock.lock();
      if (isMonitoring(mainPath)) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("The path '%s' already monitored. return true", mainPath);
        }
        return true;
      }
      File mainFilePath = new File(mainPath);
      if (!mainFilePath.isDirectory()) {
        // not a directory, and we only support directories
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("The path '%s' is not for a directory. return false", mainPath);
        }
        return false;
      }
      if (!ensureDirectory(mainFilePath)) {
        if (Logger.isLoggable(Log.DEBUG)) {
          Logger.debug("Could not create main file path. return false");
        }
      }
      for (int i = 0; i < dependantPaths.length; i++) {
        File dependantDir = new File(dependantPaths[i]);
        boolean result = ensureDirectory(dependantDir);
        if (!result) {
          if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Could not create dependant path '%s'. returning false", dependantPaths[i]);
          }
          return false;
        }
      }
  
      startMonitoring(mainPath, dependantPaths);
      return true;
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Building the PathObserver verifies and starts watching immediately; put replaces any earlier
   * entry under the same path.
   */
  public final void startMonitoring(String path, String... dependants) {
    observers.put(path, new PathObserver(path, dependants));
  }
  
  /**
   * Precondition: path must be a key in observers, otherwise get returns null and this throws
   * NullPointerException.
   */
  public final void stopMonitoring(String path) {
    observers.get(path).stopWatching();
  }
  
  public void stopAll() {
    try {
      lock.lock();
      Set<String> keys = observers.keySet();
      // Iterates the live ConcurrentHashMap key view; the map is cleared only after every observer
      // has been stopped.
      for (String path: keys) {
        stopMonitoring(path);
      }
      observers.clear();
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Exact string match, so "/a" and "/a/" count as different paths.
   */
  public boolean isMonitoring(String path) {
    try {
      lock.lock();
      Set<String> keys = observers.keySet();
      return keys.contains(path);
    } finally {
      lock.unlock();
    }
  }
}
