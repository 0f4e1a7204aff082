package com.dorvaren.asked.common.util;

import java.util.Collection;

/**
 * 컬렉션 null/빈 값 검사
 */
public class CollectionUtil {

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean notEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
