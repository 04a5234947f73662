/*
 * Something whose total byte length can be queried, or fails with ProxyCacheException.
 */
package com.danikula.videocache;

public interface Source {

    int getLength() throws ProxyCacheException;
}
