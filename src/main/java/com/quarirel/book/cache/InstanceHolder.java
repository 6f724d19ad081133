/*
 * Holds the one shared CompositeImageCache, built when this class initializes.
 */
package com.quarirel.book.cache;

final class InstanceHolder {
    static CompositeImageCache instance;

    static {
        instance = new CompositeImageCache();
    }
}
