package com.renvozo.mtplayer;

public interface LibraryLoader {

    /**
     * 加载库
     *
     * @param name 库名
     */
    void loadLibrary(String name) throws UnsatisfiedLinkError, SecurityException;
}
