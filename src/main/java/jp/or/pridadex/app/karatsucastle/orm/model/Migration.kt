/*
 * Builds the shared Realm configuration at schema version 2 together with the migration that
 * upgrades older stores. Each version block increments oldVersion, so a version-0 store runs both
 * steps in order. The first step adds title_en to ArSpot, Movie and Exhibit, and the second makes
 * id the primary key of Movie and Exhibit.
 */
package jp.or.pridadex.app.karatsucastle.orm.model

import io.realm.DynamicRealm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

class Migration : RealmMigration {
    companion object {
        val config: RealmConfiguration
        init {
            config = RealmConfiguration.Builder()
                    .migration(Migration())
                    .schemaVersion(2)
                    .build()
        }
    }
    override fun migrate(realm: DynamicRealm, OldVersion: Long, NewVersion: Long) {
        var oldVersion = OldVersion
        val schema = realm.schema
        if (oldVersion == 0L) {
            schema.get("ArSpot")
                    .addField("title_en", String::class.java)
            schema.get("Movie")
                    .addField("title_en", String::class.java)
            schema.get("Exhibit")
                    .addField("title_en", String::class.java)
            ++oldVersion
        }
        if (oldVersion == 1L) {
            schema.get("Movie")
                    .addPrimaryKey("id")
            schema.get("Exhibit")
                    .addPrimaryKey("id")
            ++oldVersion
        }
    }
}
