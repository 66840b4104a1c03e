/*
 * Static setter the component uses to write DatabaseHolder's Monitor field directly.
 */
package app.injection;

import download.service.Monitor;

public final class DatabaseHolderSetters {
  public static void setDatabase(DatabaseHolder instance, Monitor database) {
    instance.database = database;
  }
}
