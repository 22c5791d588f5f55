package com.dratazo.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: subclass it anonymously, as in new TypeHolder&lt;List&lt;X&gt;&gt;(){}.
 */
public class TypeHolder<T> {
    private final Type type;

    protected TypeHolder() {
        // Needs a direct subclass with a type argument. A raw new TypeHolder(){} makes this cast
        // throw ClassCastException.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
