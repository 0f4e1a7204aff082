/*
 * Declares an empty interface with no methods to implement.
 */
package com.dorvaren.asked.common.listener;

public interface PostingCallback {
}
