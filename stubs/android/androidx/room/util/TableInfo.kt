// Stand-in for androidx.room:room-runtime TableInfo: a table's shape, as declared by the entity or
// as read from the database, compared when the schema is validated.
package androidx.room.util

import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.Locale

class TableInfo(
    @JvmField val name: String,
    @JvmField val columns: Map<String, Column>,
    @JvmField val foreignKeys: Set<ForeignKey>,
    @JvmField val indices: Set<Index>? = null,
) {
    /** Columns are compared as maps, so their order in the table does not matter. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableInfo) return false
        if (name != other.name || columns != other.columns || foreignKeys != other.foreignKeys) return false
        return indices == null || other.indices == null || indices == other.indices
    }

    override fun hashCode(): Int = (name.hashCode() * 31 + columns.hashCode()) * 31 + foreignKeys.hashCode()

    override fun toString(): String = "TableInfo{name='$name', columns=$columns, foreignKeys=$foreignKeys, indices=$indices}"

    /** [primaryKeyPosition] is 0 outside the primary key, else the 1-based position in it. */
    class Column(
        @JvmField val name: String,
        @JvmField val type: String,
        @JvmField val notNull: Boolean,
        @JvmField val primaryKeyPosition: Int,
        @JvmField val defaultValue: String?,
        @JvmField val createdFrom: Int,
    ) {
        /** SQLite type affinity of the declared type; types are compared by it. */
        @JvmField val affinity: String = findAffinity(type)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Column) return false
            if (name != other.name || notNull != other.notNull || primaryKeyPosition != other.primaryKeyPosition) return false
            // A default counts only when the entity declares one; defaults found only in the database
            // (e.g. added by ALTER TABLE in a migration) are ignored.
            if (createdFrom == CREATED_FROM_ENTITY && other.createdFrom == CREATED_FROM_DATABASE &&
                defaultValue != null && !defaultValueEquals(defaultValue, other.defaultValue)
            ) return false
            if (createdFrom == CREATED_FROM_DATABASE && other.createdFrom == CREATED_FROM_ENTITY &&
                other.defaultValue != null && !defaultValueEquals(other.defaultValue, defaultValue)
            ) return false
            if (createdFrom != CREATED_FROM_UNKNOWN && createdFrom == other.createdFrom &&
                (if (defaultValue != null) !defaultValueEquals(defaultValue, other.defaultValue) else other.defaultValue != null)
            ) return false
            return affinity == other.affinity
        }

        override fun hashCode(): Int =
            ((name.hashCode() * 31 + affinity.hashCode()) * 31 + notNull.hashCode()) * 31 + primaryKeyPosition

        override fun toString(): String =
            "Column{name='$name', type='$type', affinity='$affinity', notNull=$notNull, " +
                "primaryKeyPosition=$primaryKeyPosition, defaultValue='${defaultValue ?: "undefined"}'}"

        private companion object {
            // SQLite's rules for the affinity of a declared column type.
            fun findAffinity(type: String): String {
                val t = type.uppercase(Locale.US)
                return when {
                    "INT" in t -> "INTEGER"
                    "CHAR" in t || "CLOB" in t || "TEXT" in t -> "TEXT"
                    "BLOB" in t || t.isEmpty() -> "BLOB"
                    "REAL" in t || "FLOA" in t || "DOUB" in t -> "REAL"
                    else -> "NUMERIC"
                }
            }

            /**
             * Unlike Room, the parentheses are not checked to pair, so "(1)+(2)" is stripped to
             * "1)+(2".
             */
            fun defaultValueEquals(current: String, other: String?): Boolean =
                current == other || (current.length >= 2 && current.startsWith("(") && current.endsWith(")") &&
                    current.substring(1, current.length - 1).trim() == other)
        }
    }

    data class ForeignKey(
        @JvmField val referenceTable: String,
        @JvmField val onDelete: String,
        @JvmField val onUpdate: String,
        @JvmField val columnNames: List<String>,
        @JvmField val referenceColumnNames: List<String>,
    )

    /** Names Room generated (index_…) match any other generated name. */
    class Index(
        @JvmField val name: String,
        @JvmField val unique: Boolean,
        @JvmField val columns: List<String>,
        @JvmField val orders: List<String>,
    ) {
        private val nameKey get() = if (name.startsWith(DEFAULT_PREFIX)) DEFAULT_PREFIX else name

        override fun equals(other: Any?): Boolean =
            other is Index && unique == other.unique && columns == other.columns && orders == other.orders &&
                nameKey == other.nameKey

        override fun hashCode(): Int = ((nameKey.hashCode() * 31 + unique.hashCode()) * 31 + columns.hashCode()) * 31 + orders.hashCode()

        override fun toString(): String = "Index{name='$name', unique=$unique, columns=$columns, orders=$orders}"

        private companion object {
            const val DEFAULT_PREFIX = "index_"
        }
    }

    companion object {
        const val CREATED_FROM_UNKNOWN = 0
        const val CREATED_FROM_ENTITY = 1
        const val CREATED_FROM_DATABASE = 2

        /** Reads the table's shape; a missing table gives no columns. Only explicitly created indices count. */
        @JvmStatic
        fun read(database: SupportSQLiteDatabase, tableName: String): TableInfo {
            val columns = database.pragma("PRAGMA table_info(`$tableName`)").associate { r ->
                r.getValue("name")!! to Column(
                    r.getValue("name")!!, r["type"].orEmpty(), r["notnull"] != "0", r.getValue("pk")!!.toInt(),
                    r["dflt_value"], CREATED_FROM_DATABASE,
                )
            }
            val foreignKeys = database.pragma("PRAGMA foreign_key_list(`$tableName`)").groupBy { it["id"] }.values
                .map { rows ->
                    val sorted = rows.sortedBy { it.getValue("seq")!!.toInt() }
                    val first = sorted.first()
                    ForeignKey(
                        first["table"].orEmpty(), first["on_delete"].orEmpty(), first["on_update"].orEmpty(),
                        sorted.map { it["from"].orEmpty() }, sorted.map { it["to"].orEmpty() },
                    )
                }.toSet()
            val indices = database.pragma("PRAGMA index_list(`$tableName`)").filter { it["origin"] == "c" }
                .map { readIndex(database, it.getValue("name")!!, it["unique"] == "1") }.toSet()
            return TableInfo(tableName, columns, foreignKeys, indices)
        }

        private fun readIndex(database: SupportSQLiteDatabase, name: String, unique: Boolean): Index {
            // cid < 0 are the rowid and expressions, not key columns.
            val keys = database.pragma("PRAGMA index_xinfo(`$name`)")
                .filter { it.getValue("cid")!!.toInt() >= 0 }
                .sortedBy { it.getValue("seqno")!!.toInt() }
            return Index(name, unique, keys.map { it["name"].orEmpty() }, keys.map { if (it["desc"] == "1") "DESC" else "ASC" })
        }

        // Every row of a PRAGMA result as column name -> text value.
        private fun SupportSQLiteDatabase.pragma(sql: String): List<Map<String, String?>> = query(sql).use { c ->
            buildList { while (c.moveToNext()) add(c.columnNames.indices.associate { c.columnNames[it] to c.getString(it) }) }
        }
    }
}
