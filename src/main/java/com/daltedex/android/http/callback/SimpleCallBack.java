package com.daltedex.android.http.callback;

import com.daltedex.android.http.exception.CooHttpException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the JSON body into T with Gson. T is read from the subclass's generic superclass, as in
 * {@code new SimpleCallBack<PrizeInfo>() { ... }}; a String T gets the raw body.
 */
public abstract class SimpleCallBack<T> extends BaseCallBack<T> {
    private static final Gson GSON = new Gson();

    @Override
    @SuppressWarnings("unchecked")
    public T parseResponse(String body) throws CooHttpException {
        Type type = resolveType();
        if (type == String.class) {
            if (body == null) {
                throw new CooHttpException(CooHttpException.CODE_BAD_BODY, "empty body");
            }
            return (T) body;
        }
        T data;
        try {
            data = GSON.fromJson(body, type);
        } catch (JsonParseException e) {
            throw new CooHttpException(CooHttpException.CODE_BAD_BODY, "bad body: " + e.getMessage(), e);
        }
        if (data == null) {
            throw new CooHttpException(CooHttpException.CODE_BAD_BODY, "empty body");
        }
        return data;
    }

    private Type resolveType() {
        Class<?> cls = getClass();
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == SimpleCallBack.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
                break;
            }
            cls = cls.getSuperclass();
        }
        // T is not known (raw or still a type variable): plain JSON objects.
        return Object.class;
    }
}
