package com.dorvaren.asked.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The stand-in server's in-memory data: named tables of JSON rows whose field names are those of
 * the app's DTOs. Every area of the server shares its tables by name.
 */
public final class Store {

    private final Map<String, Table> tables = new LinkedHashMap<>();

    public synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table();
            tables.put(name, table);
        }
        return table;
    }

    /** One table: rows by id, ids given in insertion order from 1. */
    public static final class Table {

        private final Map<Long, JsonObject> rows = new LinkedHashMap<>();
        private final AtomicLong sequence = new AtomicLong();

        /** Stores the row under a new id, sets its "id" field and returns it. */
        public synchronized JsonObject insert(JsonObject row) {
            long id = sequence.incrementAndGet();
            row.addProperty("id", id);
            rows.put(id, row);
            return row;
        }

        public synchronized JsonObject get(Long id) {
            return id == null ? null : rows.get(id);
        }

        /** The row, or an ApiException that the app reads as a refusal. */
        public synchronized JsonObject require(Long id, String what) {
            JsonObject row = get(id);
            if (row == null) {
                throw ApiException.notFound(what);
            }
            return row;
        }

        public synchronized JsonObject remove(Long id) {
            return rows.remove(id);
        }

        /** Rows matching the filter, oldest first. */
        public synchronized List<JsonObject> where(Predicate<JsonObject> filter) {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject row : rows.values()) {
                if (filter.test(row)) {
                    result.add(row);
                }
            }
            return result;
        }

        public synchronized JsonObject first(Predicate<JsonObject> filter) {
            for (JsonObject row : rows.values()) {
                if (filter.test(row)) {
                    return row;
                }
            }
            return null;
        }

        public synchronized int count(Predicate<JsonObject> filter) {
            return where(filter).size();
        }

        public synchronized int removeWhere(Predicate<JsonObject> filter) {
            List<JsonObject> gone = where(filter);
            for (JsonObject row : gone) {
                rows.remove(row.get("id").getAsLong());
            }
            return gone.size();
        }
    }

    /** A row's field as a Long, null when absent or JSON null. */
    public static Long lng(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsLong();
    }

    public static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static boolean bool(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    public static boolean is(JsonObject row, String field, Long value) {
        Long own = lng(row, field);
        return own != null && own.equals(value);
    }
}
