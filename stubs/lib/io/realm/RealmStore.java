// Part of the Realm stand-in (Realm's native library and bytecode enhancer run only on devices):
// the store behind every Realm instance of one file. Objects are kept by class as rows of JSON, the
// schema as field lists with their primary key, and the whole is written to the file on each commit.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    /** Runs asynchronous transactions one after another, off the caller's thread. */
    static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-writer");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) out.nullValue(); else out.value(value.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            }).create();

    final ReentrantLock writeLock = new ReentrantLock();
    private final File file;
    long version;
    private long nextRow;
    final Map<String, RealmObjectSchema> schema = new LinkedHashMap<>();
    final Map<String, LinkedHashMap<Long, JsonObject>> tables = new LinkedHashMap<>();

    private RealmStore(File file) {
        this.file = file;
    }

    static RealmStore open(File file, RealmConfiguration config) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(file.getAbsolutePath());
            if (store == null) {
                store = new RealmStore(file);
                if (file.exists()) {
                    store.load();
                } else {
                    store.version = config.schemaVersion;
                }
                OPEN.put(file.getAbsolutePath(), store);
            }
            // Only version numbers are compared, whereas Realm also checks the stored schema
            // against the model classes and demands a migration on any difference.
            if (store.version > config.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + store.version);
            }
            if (store.version < config.schemaVersion) {
                // Realm throws RealmMigrationNeededException here instead.
                if (config.migration == null) {
                    throw new IllegalStateException("Migration is required from version "
                            + store.version + " to " + config.schemaVersion);
                }
                store.writeLock.lock();
                try {
                    config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
                    store.version = config.schemaVersion;
                    store.save();
                } finally {
                    store.writeLock.unlock();
                }
            }
            return store;
        }
    }

    private synchronized void load() {
        try {
            JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            version = root.get("version").getAsLong();
            nextRow = root.has("nextRow") ? root.get("nextRow").getAsLong() : 0;
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("schema").entrySet()) {
                JsonObject classSchema = entry.getValue().getAsJsonObject();
                RealmObjectSchema objectSchema = new RealmObjectSchema(this, entry.getKey());
                for (JsonElement field : classSchema.getAsJsonArray("fields")) {
                    objectSchema.fields.add(field.getAsString());
                }
                JsonElement primaryKey = classSchema.get("primaryKey");
                objectSchema.primaryKey = primaryKey == null || primaryKey.isJsonNull() ? null : primaryKey.getAsString();
                schema.put(entry.getKey(), objectSchema);
            }
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("tables").entrySet()) {
                LinkedHashMap<Long, JsonObject> rows = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> row : entry.getValue().getAsJsonObject().entrySet()) {
                    long id = Long.parseLong(row.getKey());
                    rows.put(id, row.getValue().getAsJsonObject());
                    nextRow = Math.max(nextRow, id + 1);
                }
                tables.put(entry.getKey(), rows);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    synchronized void save() {
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.addProperty("nextRow", nextRow);
        JsonObject schemaJson = new JsonObject();
        for (RealmObjectSchema objectSchema : schema.values()) {
            JsonObject classSchema = new JsonObject();
            classSchema.add("fields", GSON.toJsonTree(objectSchema.fields));
            classSchema.addProperty("primaryKey", objectSchema.primaryKey);
            schemaJson.add(objectSchema.className, classSchema);
        }
        root.add("schema", schemaJson);
        JsonObject tablesJson = new JsonObject();
        for (Map.Entry<String, LinkedHashMap<Long, JsonObject>> table : tables.entrySet()) {
            JsonObject rows = new JsonObject();
            for (Map.Entry<Long, JsonObject> row : table.getValue().entrySet()) {
                rows.add(String.valueOf(row.getKey()), row.getValue());
            }
            tablesJson.add(table.getKey(), rows);
        }
        root.add("tables", tablesJson);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            File temp = new File(parent, file.getName() + ".tmp");
            Files.write(temp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Field> storedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object read(Object object, String fieldName) {
        for (Field field : storedFields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in "
                + object.getClass().getSimpleName());
    }

    private RealmObjectSchema schemaOf(Class<?> type) {
        RealmObjectSchema objectSchema = schema.get(type.getSimpleName());
        if (objectSchema == null) {
            objectSchema = new RealmObjectSchema(this, type.getSimpleName());
            for (Field field : storedFields(type)) {
                objectSchema.fields.add(field.getName());
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    objectSchema.primaryKey = field.getName();
                }
            }
            schema.put(type.getSimpleName(), objectSchema);
        }
        return objectSchema;
    }

    private static JsonObject toJson(RealmObject object) {
        JsonObject json = new JsonObject();
        for (Field field : storedFields(object.getClass())) {
            try {
                json.add(field.getName(), GSON.toJsonTree(field.get(object), field.getGenericType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    private static <E extends RealmObject> E fromJson(Class<E> type, JsonObject json, long row) {
        try {
            E object = type.getDeclaredConstructor().newInstance();
            for (Field field : storedFields(type)) {
                if (json.has(field.getName())) {
                    field.set(object, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                }
            }
            object.realmRow = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a copy of the object: by primary key when the schema has one, else in its own row. */
    synchronized void put(RealmObject object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmObjectSchema objectSchema = schemaOf(object.getClass());
        LinkedHashMap<Long, JsonObject> rows = tables.computeIfAbsent(objectSchema.className, k -> new LinkedHashMap<>());
        JsonObject json = toJson(object);
        Long row = null;
        if (objectSchema.primaryKey != null) {
            JsonElement key = json.get(objectSchema.primaryKey);
            for (Map.Entry<Long, JsonObject> entry : rows.entrySet()) {
                if (key != null && key.equals(entry.getValue().get(objectSchema.primaryKey))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    row = entry.getKey();
                }
            }
        } else if (update && object.isManaged() && rows.containsKey(object.realmRow)) {
            row = object.realmRow;
        }
        if (row == null) {
            row = nextRow++;
        }
        rows.put(row, json);
    }

    synchronized <E extends RealmObject> List<E> all(Class<E> type) {
        List<E> objects = new ArrayList<>();
        LinkedHashMap<Long, JsonObject> rows = tables.get(type.getSimpleName());
        if (rows != null) {
            for (Map.Entry<Long, JsonObject> entry : rows.entrySet()) {
                // Each call builds fresh objects, and setting a field on one changes only that
                // object and never throws, whereas Realm's managed objects write through and throw
                // outside a transaction.
                objects.add(fromJson(type, entry.getValue(), entry.getKey()));
            }
        }
        return objects;
    }

    synchronized void delete(Class<?> type, List<? extends RealmObject> objects) {
        LinkedHashMap<Long, JsonObject> rows = tables.get(type.getSimpleName());
        if (rows != null) {
            for (RealmObject object : objects) {
                // The deleted objects keep their field values and stay readable, whereas Realm
                // makes them invalid and throws on access.
                rows.remove(object.realmRow);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copy(E object) {
        E copy = fromJson((Class<E>) object.getClass(), toJson(object), -1);
        return copy;
    }
}
