package com.obteria.com.vanek_core.model.user

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

/**
 * Saved logins. getAll emits again after every change of the table made through this DAO (Room's
 * own Flowable support, room-rxjava2, is not served).
 */
@Dao
abstract class UserDao {

    private val changes = BehaviorProcessor.createDefault(Unit)

    @Query("SELECT * FROM User")
    protected abstract fun loadAll(): List<User>

    /**
     * Queries off the main thread, as Room's own Flowables do.
     */
    fun getAll(): Flowable<List<User>> = changes.observeOn(Schedulers.io()).map { loadAll() }

    /**
     * A login with the same name is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertUser(user: User)

    @Delete
    protected abstract fun delete(user: User)

    @Query("DELETE FROM User")
    protected abstract fun deleteAll()

    fun insert(user: User) = insertUser(user).also { changes.onNext(Unit) }

    fun deleteUser(user: User) = delete(user).also { changes.onNext(Unit) }

    fun clearAllUsers() = deleteAll().also { changes.onNext(Unit) }
}
