// Stand-in for Minecraft's GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    /** getAsBoolean with a fallback for a missing key. */
    public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) return fallback;
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
        }
        return e.getAsBoolean();
    }

    /** getAsDouble with a fallback for a missing key. */
    public static double m_144742_(JsonObject json, String key, double fallback) {
        return json.has(key) ? m_144784_(json, key) : fallback;
    }

    /** getAsDouble: the key must be there and hold a number. */
    public static double m_144784_(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a Double");
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Double, was " + e);
        }
        return e.getAsDouble();
    }
}
