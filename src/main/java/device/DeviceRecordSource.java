/*
 * Contract for reading, replacing, clearing and listing pending string records.
 */
package device;

import java.util.List;

public interface DeviceRecordSource {
    List<String> getItems();
    void setItems(List<String> items);
    void clear();
    List<String> getPendingItems();
}
