/*
 * The constructor asks the global DI component to fill the Monitor field that getDatabase returns.
 */
package app.injection;

import com.briridor.virtuososdk.utility.CommonUtil;

import download.service.Monitor;

public class DatabaseHolder
{
    public Monitor database;


    public DatabaseHolder()
    {
        CommonUtil.getDiComponent().injectDatabaseHolder(this);
    }

    public Monitor getDatabase()
    {
        return database;
    }
}
