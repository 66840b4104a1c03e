/*
 * Defines the Room schema upgrades from version 1 to 2 and from 2 to 3 as shared Migration
 * constants with getters. The first step recreates the events table empty. It also rebuilds the
 * server settings and registry tables by copying rows into a new table, dropping the old one and
 * renaming the copy. The second step only appends defaulted columns to the server settings table.
 * Statement order matters: each copy must finish before its source is dropped, and each rename
 * needs the old name already freed.
 */
package app.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AppMigrations {
   // Recreates the events table and rebuilds the settings tables, stamping existing server settings rows with the migration time.
   public static final Migration migration1to2 = new Migration(1, 2) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
         // Dropping first discards every stored event, so no event rows carry over into version 2.
         database.execSQL("DROP TABLE IF EXISTS common_events");
         database.execSQL("CREATE TABLE IF NOT EXISTS `common_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `asset_uuid` TEXT, `json_data` TEXT)");
         // Read once so that every copied settings row receives the same millisecond value.
         String now = String.valueOf(System.currentTimeMillis());
         database.execSQL("CREATE TABLE IF NOT EXISTS `common_server_settings_backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `maxDevicesAllowedForDownload` INTEGER NOT NULL, `maxOfflineTime` INTEGER NOT NULL, `expireAfterPlay` INTEGER NOT NULL, `expireAfterDownload` INTEGER NOT NULL, `usedDownloadQuota` INTEGER NOT NULL, `downloadEnabled` INTEGER NOT NULL, `deviceId` TEXT, `externalDeviceId` TEXT, `deviceUserId` TEXT, `deviceNickname` TEXT, `deviceNotificationToken` TEXT, `authenticationStatus` INTEGER NOT NULL, `lastAuthentication` INTEGER NOT NULL, `publicKey` TEXT, `privateKey` TEXT, `serverUrl` TEXT, `serverDisabled` INTEGER NOT NULL, `maxPermittedDownloads` INTEGER NOT NULL, `maxAccountDownload` INTEGER NOT NULL, `maxAssetDownloads` INTEGER NOT NULL, `startupTime` INTEGER NOT NULL, `requirePermissionOnQueued` INTEGER NOT NULL, `licenseKey` TEXT, `licenseSignature` TEXT, `maxAssetCopies` INTEGER NOT NULL, `appLaunchFrequencyDays` INTEGER NOT NULL, `appLaunchCount` INTEGER NOT NULL, `appLaunchLastTimestamp` INTEGER NOT NULL, `playbackMetricsCollectionOptOut` INTEGER NOT NULL, `ABPlaybackPercentage` REAL NOT NULL, `lookAheadMaxSegmentCount` INTEGER NOT NULL, `lookAheadBackupLevel` INTEGER NOT NULL, `playerBackupLevel` INTEGER NOT NULL, `playAssureProcessingMode` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL)");
         // The INSERT has no column list, so values land by position: 35 old columns plus the time
         // literal fill the 36 declared columns in order. Changing one list without the same
         // change at the same position in the other shifts data into the wrong columns.
         database.execSQL("INSERT INTO `common_server_settings_backup` SELECT `id`, `maxDevicesAllowedForDownload`, `maxOfflineTime`, `expireAfterPlay`, `expireAfterDownload`, `useDownloadQuota`, `downloadEnabled`, `deviceId`, `externalDeviceId`, `deviceUserId`, `deviceNickname`, `deviceNotificationToken`, `authenticationStatus`, `lastAuthentication`, `publicKey`, `privateKey`, `serverUrl`, `serverDisabled`, `maxPermittedDownloads`, `maxAccountDownload`, `maxAssetDownloads`, `startupTime`, `requirePermissionOnQueued`, `licenseKey`, `licenseSignature`, `maxAssetCopies`, `appLaunchFrequencyDays`, `appLaunchCount`, `appLaunchLastTimestamp`, `playbackMetricsCollectionOptOut`, `ABPlaybackPercentage`, `lookAheadMaxSegmentCount`, `lookAheadBackupLevel`, `playerBackupLevel`, `playAssureProcessingMode`, \""
               + now + "\" FROM `common_server_settings`");
         database.execSQL("DROP TABLE `common_server_settings`");
         // Possible only after the drop, which frees the name.
         database.execSQL("ALTER TABLE `common_server_settings_backup` RENAME TO `common_server_settings` ");
         // Same copy, drop and rename sequence, moving rows from the table named
         // common_regsitry_settings into common_registry_settings.
         database.execSQL("CREATE TABLE IF NOT EXISTS `common_registry_settings_backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `registry_key` TEXT NOT NULL, `registry_value` TEXT)");
         // Ids are copied unchanged. A source row with a NULL registry_key makes this INSERT fail,
         // because the new column is NOT NULL.
         database.execSQL("INSERT INTO `common_registry_settings_backup` (`id`, `registry_key`, `registry_value`) SELECT `id`, `registry_key`, `registry_value` FROM `common_regsitry_settings`");
         database.execSQL("DROP TABLE `common_regsitry_settings`");
         database.execSQL("ALTER TABLE `common_registry_settings_backup` RENAME TO `common_registry_settings` ");
      }
   };
   public static final Migration migration2to3 = new Migration(2, 3) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
         // SQLite accepts a NOT NULL added column only with a non-null default, and existing rows
         // then take it: eventMaxDefer gets 30, eventMaxBuffer 40, and the other three 0.
         database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `eventMaxDefer` INTEGER DEFAULT 30 NOT NULL");
         database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `eventMaxBuffer` INTEGER DEFAULT 40 NOT NULL");
         database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `lastevent_timestamp` INTEGER DEFAULT 0 NOT NULL");
         database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `deviceCreated` INTEGER DEFAULT 0 NOT NULL");
         database.execSQL("ALTER TABLE `common_server_settings` ADD COLUMN `userCreated` INTEGER DEFAULT 0 NOT NULL");
      }
   };

   /**
    * Room can chain these two steps to lift a version 1 database to version 3 when both are
    * registered.
    */
   public static final Migration getMigration1to2() {
      return migration1to2;
   }

   public static final Migration getMigration2to3() {
      return migration2to3;
   }
}
