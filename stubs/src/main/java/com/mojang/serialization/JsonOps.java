// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds Gson elements and copies a Gson tree into another form.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> o.add(k.getAsString(), v));
        return o;
    }

    /** Rebuilds a JSON value in another ops' form. */
    public <U> U convertTo(DynamicOps<U> out, JsonElement in) {
        // A missing or JSON null value becomes the string "null" here, whereas DataFixerUpper's
        // JsonOps gives the target's empty value.
        if (in == null || in instanceof JsonNull) return out.createString("null");
        if (in.isJsonArray()) {
            return out.createList(in.getAsJsonArray().asList().stream().map(e -> convertTo(out, e)));
        }
        if (in.isJsonObject()) {
            Map<U, U> map = new LinkedHashMap<>();
            in.getAsJsonObject().entrySet().forEach(e -> map.put(out.createString(e.getKey()), convertTo(out, e.getValue())));
            return out.createMap(map);
        }
        JsonPrimitive p = in.getAsJsonPrimitive();
        if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
        return p.isNumber() ? out.createNumeric(p.getAsNumber()) : out.createString(p.getAsString());
    }
}
