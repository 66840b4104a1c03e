/*
 * Extends AssetFileManager and passes its constructor arguments straight through; the two shorter
 * constructors leave the omitted directories and bundle null. Before openAsset and exists delegate
 * to the parent, they walk the entries map and throw NullPointerException if any stored value is
 * null. Otherwise the results come from AssetFileManager unchanged.
 */
package android.oem;

import cache.manager.AssetFileManager;
import cache.manager.AssetStream;
import cache.manager.FileContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class StorageOem extends AssetFileManager
{
    
    /**
     * Insertion-ordered map whose values are checked for null on every openAsset and exists call.
     */
    public final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>();
    
    public StorageOem(FileContext context, String internalStorageDir)
    {
        // Only the internal storage directory is set; the asset base, bundle and external
        // directory stay null.
        this(context, null, null, internalStorageDir, null);
    }
    
    public StorageOem(FileContext context, String baseAssetDir, String externalStorageDir)
    {
        // Sets the asset base and external directory and leaves the bundle and internal directory
        // null.
        this(context, baseAssetDir, null, null, externalStorageDir);
    }
    
    public StorageOem(FileContext context, String baseAssetDir, String defaultBundle, String internalStorageDir, String externalStorageDir)
    {
        super(context, baseAssetDir, defaultBundle, internalStorageDir, externalStorageDir);
    }
    
    @Override
    public AssetStream openAsset(String name, String bundleOverride)
    {
        ArrayList<Object> al = new ArrayList<Object>();
        // Values are copied to a list and then checked from last to first, so an empty map goes
        // straight to the parent call.
        for (String nameNode : entries.keySet()) {
          al.add(entries.get(nameNode));
        }
        // Every registered entry must be non-null.
        for (int i=al.size()-1; i >= 0; i--) {
          Objects.requireNonNull((CacheEntry) al.get(i));
        }
        
        return super.openAsset(name, bundleOverride);
    }
    
    @Override
    public boolean exists(String name)
    {
        ArrayList<Object> al = new ArrayList<Object>();
        // Same null check as in openAsset, run before the parent's exists.
        for (String nameNode : entries.keySet()) {
          al.add(entries.get(nameNode));
        }
        // Every registered entry must be non-null.
        for (int i=al.size()-1; i >= 0; i--) {
          Objects.requireNonNull((CacheEntry) al.get(i));
        }
        
        return super.exists(name);
    }
    
    /**
     * A non-static inner class, so each instance is bound to an enclosing StorageOem.
     */
    public class CacheEntry
    {
    }
}
