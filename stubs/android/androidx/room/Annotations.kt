// Stand-in for androidx.room:room-common annotations and OnConflictStrategy. They only mark the
// schema for Room's code generator; nothing reads them at run time. No @Target, so they fit on
// classes, functions, properties, fields and parameters alike.
package androidx.room

import kotlin.reflect.KClass

@Retention(AnnotationRetention.BINARY)
annotation class Database(val entities: Array<KClass<*>> = [], val version: Int, val exportSchema: Boolean = true)

@Retention(AnnotationRetention.BINARY)
annotation class TypeConverters(vararg val value: KClass<*>)

@Retention(AnnotationRetention.BINARY)
annotation class TypeConverter

@Retention(AnnotationRetention.BINARY)
annotation class Entity(val tableName: String = "", val indices: Array<Index> = [])

@Retention(AnnotationRetention.BINARY)
annotation class Index(vararg val value: String, val name: String = "", val unique: Boolean = false)

@Retention(AnnotationRetention.BINARY)
annotation class PrimaryKey(val autoGenerate: Boolean = false)

@Retention(AnnotationRetention.BINARY)
annotation class Ignore

@Retention(AnnotationRetention.BINARY)
annotation class Dao

@Retention(AnnotationRetention.BINARY)
annotation class Insert(val onConflict: Int = OnConflictStrategy.ABORT)

@Retention(AnnotationRetention.BINARY)
annotation class Update(val onConflict: Int = OnConflictStrategy.ABORT)

@Retention(AnnotationRetention.BINARY)
annotation class Delete

@Retention(AnnotationRetention.BINARY)
annotation class Query(val value: String)

@Retention(AnnotationRetention.BINARY)
annotation class Transaction

/** What an insert or update does when it hits a constraint conflict (SQLite's OR clause). */
object OnConflictStrategy {
    /**
     * Only REPLACE and ABORT are defined here, while Room's class also has NONE, IGNORE and
     * others.
     */
    const val REPLACE = 1
    const val ABORT = 3
}
