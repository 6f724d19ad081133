package com.quarirel.book.catalog2;

/**
 * 加载器基类
 */
public abstract class BaseLoader {
    /**
     * 响应解析器
     */
    ResponseParser loader;

    /**
     * 构造函数
     *
     * @param loader 响应解析器
     */
    public BaseLoader(ResponseParser loader) {
        this.loader = loader;
    }
}
