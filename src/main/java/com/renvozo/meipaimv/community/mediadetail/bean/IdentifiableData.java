package com.renvozo.meipaimv.community.mediadetail.bean;

/**
 * 带有数据 id 的数据
 */
public interface IdentifiableData {

    /**
     * 获取数据 id
     *
     * @return 数据 id
     */
    long getDataId();
}
