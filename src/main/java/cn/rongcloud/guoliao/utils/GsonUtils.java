package cn.rongcloud.guoliao.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to objects with Gson, for the cached lists and beans kept as JSON strings.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    /** The object of the JSON, or null when it is empty or not valid. */
    public static <T> T getObjFromJSON(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The list of the JSON array, or null when it is empty; throws when it is not valid. */
    public static <T> List<T> getListFromJSON(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
