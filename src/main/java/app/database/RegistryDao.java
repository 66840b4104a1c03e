/*
 * Contract for registry key/value entries: bulk insert and update, a full listing, a
 * change-observing flow, and lookup by key.
 */
package app.database;

import java.util.List;

import settings.RegistryEntry;

public interface RegistryDao {
   void insert(RegistryEntry... entries);

   void update(RegistryEntry... entries);

   List<RegistryEntry> getAll();

   kotlinx.coroutines.flow.Flow<List<RegistryEntry>> observeAll();

   RegistryEntry findByKey(String key);
}
