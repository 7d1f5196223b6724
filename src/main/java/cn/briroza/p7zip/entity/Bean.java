/*
 * Holds one value of any type, fixed by the constructor and read back through getT.
 */
package cn.briroza.p7zip.entity;

/**
 * 通用数据包装，事件回调时携带一个对象
 */
public class Bean<T> {

    private final T t;

    public Bean(T t) {
        this.t = t;
    }

    public T getT() {
        return t;
    }
}
