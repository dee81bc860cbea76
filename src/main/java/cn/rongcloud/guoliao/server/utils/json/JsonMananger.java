/*
 * Converts between JSON text and objects through one shared Gson instance. Parse failures are
 * rethrown as HttpException, so callers handle bad JSON the same way as other request errors.
 */
package cn.rongcloud.guoliao.server.utils.json;

import cn.rongcloud.guoliao.server.network.http.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to beans and back with Gson; bad JSON becomes an HttpException.
 */
public class JsonMananger {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) throws HttpException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new HttpException("bad JSON for " + clazz.getSimpleName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> jsonToList(String json, Class<T> clazz) throws HttpException {
        try {
            // getParameterized builds the runtime type List of clazz, so elements become clazz
            // objects instead of generic maps; the cast is unchecked because Type carries no
            // generic type.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            throw new HttpException("bad JSON list of " + clazz.getSimpleName(), e);
        }
    }

    public static String beanToJson(Object bean) throws HttpException {
        try {
            return GSON.toJson(bean);
        } catch (RuntimeException e) {
            throw new HttpException("cannot write JSON", e);
        }
    }
}
