/*
 * Offers a static init hook whose body is empty.
 */
package com.quarirel.book.util;

public final class Placeholder {
    public static void init() {
    }
}
