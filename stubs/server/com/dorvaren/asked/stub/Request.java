package com.dorvaren.asked.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One call to the stand-in server: its form fields and query parameters, its uploaded parts, its
 * headers and the member that its AK_CT_ID / AK_CT_PW headers name.
 */
public final class Request {

    /** An uploaded multipart file. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    JsonObject caller;

    Request(String path) {
        this.path = path;
    }

    void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<>();
            params.put(name, values);
        }
        values.add(value);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public boolean has(String name) {
        String value = str(name);
        return value != null && !value.isEmpty();
    }

    public String str(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** All values of a repeated field; one value holding a comma-separated list is split. */
    public List<String> strs(String name) {
        List<String> values = params.get(name);
        if (values == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String value : values) {
            for (String item : value.replace("[", "").replace("]", "").split(",")) {
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }

    public List<Long> lngs(String name) {
        List<Long> result = new ArrayList<>();
        for (String value : strs(name)) {
            result.add(Long.valueOf(value));
        }
        return result;
    }

    public Long lng(String name) {
        return has(name) ? Long.valueOf(str(name).trim()) : null;
    }

    public long lng(String name, long fallback) {
        Long value = lng(name);
        return value == null ? fallback : value;
    }

    public Integer integer(String name) {
        return has(name) ? Integer.valueOf(str(name).trim()) : null;
    }

    public boolean bool(String name) {
        return "true".equalsIgnoreCase(str(name)) || "1".equals(str(name));
    }

    /** A field the call can't do without; its absence is a refusal. */
    public String need(String name) {
        if (!has(name)) {
            throw new ApiException(name + " is required", 400);
        }
        return str(name);
    }

    public List<Part> parts() {
        return parts;
    }

    /** The member that the certification headers name; calls that need one are refused without. */
    public JsonObject me() {
        if (caller == null) {
            throw ApiException.accessDenied();
        }
        return caller;
    }

    public Long myId() {
        return Store.lng(me(), "id");
    }

    /** The member whose certification headers came with the call, or null. */
    public JsonObject caller() {
        return caller;
    }

    /**
     * One page of rows in display order. The app names the last row it holds with a base field
     * (baseId, baseDate, basePoint...) and direction=100; the page starts after that row. Rows
     * are taken up to pageSize (20 when absent).
     */
    public List<JsonObject> page(List<JsonObject> ordered, String baseParam, String rowField) {
        int size = (int) lng("pageSize", 20);
        int start = 0;
        Long base = lng(baseParam);
        if (base != null) {
            start = -1;
            for (int i = 0; i < ordered.size(); i++) {
                if (base.equals(Store.lng(ordered.get(i), rowField))) {
                    start = i + 1;
                }
            }
            if (start < 0) {
                start = ordered.size();
                for (int i = 0; i < ordered.size(); i++) {
                    Long value = Store.lng(ordered.get(i), rowField);
                    if (value != null && value < base) {
                        start = i;
                        break;
                    }
                }
            }
        }
        return new ArrayList<>(ordered.subList(start, Math.min(ordered.size(), start + size)));
    }

    /**
     * One page of the rows newest first (the reverse of the order they were stored in), paged by
     * the last id the app holds (baseId), each as the view shows it.
     */
    public List<JsonObject> newestPage(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        List<JsonObject> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject row : page(newest, "baseId", "id")) {
            views.add(view.apply(row));
        }
        return views;
    }
}
