/*
 * Contract for event rows: inserts, JSON updates by id, id-bounded and full deletes, counts, and
 * queries by type, asset and time, or paged by id.
 */
package app.database;

import java.util.List;

import events.EventRecord;

public interface EventDao {
   void deleteAll();

   void deleteById(int throughId);

   Integer count();

   Integer countByTypeAsset(int eventType, String assetUuid);

   void insert(EventRecord rec);

   void updateJsonData(String json, int id);

   List<EventRecord> queryAfterId(int limit, int afterId);

   List<EventRecord> queryByType(int eventType);

   List<EventRecord> queryByTypeAssetAfter(int eventType, String assetUuid, long ts);
}
