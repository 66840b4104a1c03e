/*
 * Room database for the SDK's common data, stored in the file examplesdk_common_db and exposing
 * three DAOs. Its companion is a SingletonHolder given the builder lambda, which uses the
 * application context and applies the 1→2 and 2→3 migrations.
 */
package com.briridor.common.database.impl

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.briridor.common.utility.SingletonHolder
import app.database.AppMigrations
import app.database.EventDao
import app.database.RegistryDao
import app.database.ServerSettingsDao

internal abstract class CommonDatabase : RoomDatabase() {
    abstract fun getTaskDao(): EventDao
    abstract fun getEventDao(): RegistryDao
    abstract fun getCacheDao(): ServerSettingsDao

    /**
     * Multi-instance invalidation lets Room instances in other processes of the app see table
     * changes made through this one.
     */
    companion object : SingletonHolder<CommonDatabase, Context>({
        Room.databaseBuilder(
                it.applicationContext,
                CommonDatabase::class.java, "examplesdk_common_db")
                .enableMultiInstanceInvalidation()
                .addMigrations(AppMigrations.getMigration1to2())
                .addMigrations(AppMigrations.getMigration2to3())
                .build()
    })
}
