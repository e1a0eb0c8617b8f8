/*
 * Stand-in for Fetch's Func (com.tonyodev.fetch2:fetch2), which no registry here serves.
 */
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}
