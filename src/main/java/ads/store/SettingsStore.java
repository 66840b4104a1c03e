/*
 * Abstract base for one settings row held by a content provider: subclasses supply the URI,
 * projection, defaults and load step, while this class reads the row into values and writes
 * changes staged in pendingValues. loadSettings queries the row or, when none exists, creates and
 * inserts defaults, then registers a SettingsObserver whose change callback schedules another
 * loadSettings. persistValues inserts when no _ID is known and updates by id otherwise. isLoaded,
 * loadSettings and persistValues are synchronized on the instance.
 */
package ads.store;

import android.util.Log;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import java.lang.ref.WeakReference;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

public abstract class SettingsStore {

  public ContentValues values = new ContentValues();
  /**
   * Staged changes; persistValues merges them into values before writing and clears them only when
   * the write succeeds, so failed changes stay for a retry.
   */
  public ContentValues pendingValues = new ContentValues();

  public static class SettingsObserver extends ContentObserver {
    public Context context;
    /**
     * Held weakly so the registration does not keep the store reachable; once the store is
     * collected, notifications are ignored.
     */
    private final WeakReference<SettingsStore> ownerRef;

    public SettingsObserver(Context ctx, SettingsStore parent, ContentResolver resolver, Uri uri) {
      super(null);
      context = ctx;
      ownerRef = new WeakReference<SettingsStore>(parent);
      // notifyForDescendants is true, so changes to URIs below the settings URI also trigger a
      // reload.
      resolver.registerContentObserver(uri, true, this);
    }

    public void unregister() {
      try {
        context.getContentResolver().unregisterContentObserver(this);
      }
      catch (Exception e) {
        // no big deal
      }
    }

    @Override
    public void onChange(boolean selfChange) {
      final SettingsStore store = ownerRef.get();
      if (store == null) {
        return;
      }
      // The reload is handed to CommonUtil.postOnHandler rather than run in the callback.
      CommonUtil.postOnHandler(new Runnable() {
        @Override
        public void run() {
          store.loadSettings();
        }
      });
    }
  }



  public SettingsObserver observer = null;
  public final String name;
  public final Context context;
  public boolean loaded = false;
  /**
   * Set when persistValues fails; this class sets it but never clears it.
   */
  public boolean dirty = false;


  /**
   * Constructor
   * @param ctx
   * The context
   * @param name
   * Name used to build the content URI of the settings set
   */
  public SettingsStore(Context ctx, String name) {
    this.name = name;
    this.context = (ctx == null ? CommonUtil.getAppContext() : ctx);
  }

  /**
   * Is this instance loaded
   */
  public synchronized boolean isLoaded() {
    // The first call triggers the subclass load(); an exception from it is logged and leaves the
    // store unloaded.
    if (!loaded) {
      try {
        load();
      }
      catch (Exception e) {
        Logger.warn(SettingsStore.class.getName(), "isLoaded: Error loading content");
      }
    }
    // Returns true only if loading succeeded and at least one column is present.
    return (loaded && values != null && values.size() > 0);
  }

  /**
   * Load settings from the content provider
   */
  public synchronized void loadSettings() {
    ContentResolver resolver = context.getContentResolver();
    Uri uri = buildUri(name);
    ContentProviderClient client = null;
    Cursor c = null;
    try {
      client = resolver.acquireContentProviderClient(uri);
      if (client != null) {
        // Only the first row of the cursor is copied into values.
        c = client.query(uri, getProjection(), null, null, null);
        if (c != null && c.getCount() > 0) {
          c.moveToFirst();
          values.clear();
          DatabaseUtils.cursorRowToContentValues(c, values);
        }
        else {
          // The result of persistValues is not checked here, so loaded still becomes true if
          // storing the defaults fails.
          createDefaults();
          persistValues(context);
        }
        // The new observer is registered before the old one is removed, so no change goes
        // unobserved in between.
        SettingsObserver temp = new SettingsObserver(context, this, resolver, uri);
        if (this.observer != null) {
          this.observer.unregister();
          this.observer = null;
        }
        this.observer = temp;
        loaded = true;
      }
    }
    catch (Exception e) {
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug(ContentSettings.class.getName(), "load exception: ", e);
      }
    }
    finally {
      if (c != null) {
        c.close();
      }
      if (client != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          client.close();
        } else {
          client.release();
        }
      }
    }
  }

  /**
   * Persist the current set of values
   * @param ctx
   * Context whose content resolver is used
   * @return
   * true if nothing was pending or the values were stored
   */
  public synchronized boolean persistValues(Context ctx) {
    if (pendingValues.size() > 0) {
      ContentResolver resolver = ctx.getContentResolver();
      ContentProviderClient client = null;
      Uri uri = buildUri(name);
      boolean result = false;
      // Merged first, so values holds the intended state even if the write then fails.
      values.putAll(pendingValues);
      try {
        client = resolver.acquireContentProviderClient(uri);
        if (client != null) {
          // No _ID means the row was never stored, so the full set is inserted; otherwise only the
          // changed columns are updated by id.
          if (!values.containsKey(BaseColumns._ID)) {
            Uri id = client.insert(uri, values);
            if (id == null) {
              Logger.warn(ContentSettings.class.getName(), "Failed to insert settings, null id");
            }
            else {
              String idLast = id.getLastPathSegment();
              values.put(BaseColumns._ID, Integer.parseInt(idLast));
              result = true;
            }
          }
          else {
            String where = BaseColumns._ID + "=" + values.getAsInteger(BaseColumns._ID);
            int count = client.update(uri, pendingValues, where, null);
            // Zero matching rows counts as failure.
            result = (count > 0);
          }
        }

        if (result) {
          pendingValues.clear();
        }
      }
      catch (Exception e) {
        Logger.warn(SettingsStore.class.getSimpleName(), "Failed to persist values: ", e);
      }
      finally {
        if (client != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client.close();
          } else {
            client.release();
          }
        }
      }
      if (!result) {
        dirty = true;
      }
      return result;
    }
    return true;
  }

  @Override
  public void finalize() throws Throwable {
    if (observer != null) {
      observer.unregister();
      observer = null;
    }
    super.finalize();
  }
  /**
   * Load settings
   */
  public abstract void load();

  public abstract Uri buildUri(String name);

  public abstract String[] getProjection();

  /**
   * Only entries placed in pendingValues reach the provider, since persistValues writes nothing
   * when that set is empty.
   */
  public abstract void createDefaults();

}
