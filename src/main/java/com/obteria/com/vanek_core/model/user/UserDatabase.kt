/*
 * Room database at schema version 1 over the User table, reached through userDao.
 */
package com.obteria.com.vanek_core.model.user

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
