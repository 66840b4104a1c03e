/*
 * Injection contract the component implements, with one method per target type that fills the
 * target's fields from the component's providers. SdkSettings and DatabaseHolder call theirs on
 * the global component from their constructors.
 */
package app.injection;

import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoService;

public interface VirtuosoInjector
{
    void injectSettings(SdkSettings sdkSettings);
    void injectContentBox(VirtuosoContentBox inject);
    void injectWorker(VirtuosoBaseWorker inject);
    void injectService(VirtuosoService inject);
    void injectHttpService(VirtuosoClientHTTPService inject);
    void injectDatabaseHolder(DatabaseHolder databaseHolder);
}
