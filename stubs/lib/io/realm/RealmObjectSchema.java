// Part of the Realm stand-in (Realm runs only on Android devices): the fields of one stored class
// and its primary key, changed by migrations.
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RealmObjectSchema {
    private final RealmStore store;
    final String className;
    final Set<String> fields = new LinkedHashSet<>();
    String primaryKey;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // fieldType is ignored and stored rows get no value for the new field, whereas Realm
        // checks the type and fills existing rows with a default.
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        if (!fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + className);
        }
        Set<JsonElement> seen = new HashSet<>();
        List<JsonObject> rows = store.tables.containsKey(className)
                ? new ArrayList<>(store.tables.get(className).values()) : new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            if (!seen.add(row.get(fieldName))) {
                throw new IllegalArgumentException("Field '" + fieldName + "' contains duplicate values: " + row.get(fieldName));
            }
        }
        primaryKey = fieldName;
        return this;
    }
}
