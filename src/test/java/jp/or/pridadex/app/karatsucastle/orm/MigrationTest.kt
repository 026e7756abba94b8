/*
 * Writes an old store as JSON to the file Realm opens, opens it with Migration.config, then parses
 * the file again to check its version, field lists and primary keys. oldStore must run before
 * Realm.getInstance, and stored() only after it. If Movie ids repeat, opening must throw and leave
 * the version as written.
 */
package jp.or.pridadex.app.karatsucastle.orm

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import jp.or.pridadex.app.karatsucastle.orm.model.Migration
import jp.or.pridadex.app.karatsucastle.orm.model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    /**
     * This is a getter, so each use rebuilds the path. raisedToTwo only passes if Migration.config
     * opens this same file.
     */
    private val file get() = File(RuntimeEnvironment.getApplication().filesDir, "default.realm")

    /** Writes a store as an older app version left it: schema [version], no title_en before 1, no keys. */
    private fun oldStore(version: Int, movieIds: List<String>) {
        // Version 0 lacks title_en and any other version has it. For example, oldStore(1, ...)
        // lists id, title, title_en and image for all three models.
        val fields = if (version == 0) "\"id\",\"title\",\"image\"" else "\"id\",\"title\",\"title_en\",\"image\""
        val schema = listOf("ArSpot", "Movie", "Exhibit").joinToString(",") { "\"$it\":{\"fields\":[$fields],\"primaryKey\":null}" }
        // Rows are keyed by list index: listOf("1", "2") gives row "0" with id 1 and title 動画1,
        // and row "1" with id 2 and title 動画2.
        val movies = movieIds.withIndex().joinToString(",") { "\"${it.index}\":{\"id\":\"${it.value}\",\"title\":\"動画${it.value}\"}" }
        file.parentFile!!.mkdirs()
        file.writeText("{\"version\":$version,\"schema\":{$schema},\"tables\":{\"Movie\":{$movies}}}")
    }

    private fun stored(): JsonObject = JsonParser().parse(file.readText()).asJsonObject

    @Test
    fun storeAtSchemaZeroIsRaisedToTwo() = raisedToTwo(0)

    @Test
    fun storeAtSchemaOneIsRaisedToTwo() = raisedToTwo(1)

    private fun raisedToTwo(version: Int) {
        oldStore(version, listOf("1", "2"))
        val realm = Realm.getInstance(Migration.config)
        val store = stored()
        assertEquals(2, store["version"].asInt)
        for (model in listOf("ArSpot", "Movie", "Exhibit")) {
            assertTrue(store["schema"].asJsonObject[model].asJsonObject["fields"].asJsonArray.map { it.asString }.contains("title_en"))
        }
        // ArSpot's key is not checked; only Movie and Exhibit must end up keyed on id.
        assertEquals("id", store["schema"].asJsonObject["Movie"].asJsonObject["primaryKey"].asString)
        assertEquals("id", store["schema"].asJsonObject["Exhibit"].asJsonObject["primaryKey"].asString)

        // With the key in place, a fetched movie replaces its stored row.
        realm.beginTransaction()
        realm.insertOrUpdate(Movie().apply { id = "2"; title = "新しい動画" })
        realm.commitTransaction()
        // Row 2's title 動画2 is overwritten in place, so two rows remain, in their old order.
        assertEquals(listOf("動画1", "新しい動画"), realm.where(Movie::class.java).findAll().map { it.title })
    }

    @Test
    fun duplicateIdsStopTheMigration() {
        oldStore(1, listOf("1", "1"))
        try {
            Realm.getInstance(Migration.config)
            // An AssertionError is not caught below, so the test fails if opening succeeds.
            throw AssertionError("duplicate ids cannot become a primary key")
        } catch (e: IllegalArgumentException) {
            assertEquals(1, stored()["version"].asInt)
        }
    }
}
