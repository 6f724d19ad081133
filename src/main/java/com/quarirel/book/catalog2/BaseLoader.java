package com.quarirel.book.catalog2;

/**
 * 加载器基类
 */
public abstract class BaseLoader {
    /**
     * 响应解析器
     */
    ResponseParser parser;

    /**
     * 构造函数
     *
     * @param parser 响应解析器
     */
    public BaseLoader(ResponseParser parser) {
        this.parser = parser;
    }
}
