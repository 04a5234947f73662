/*
 * Holds three strings, key, key2 and m_values, with an empty constructor and one that sets all
 * three; KEY_VALUEDao stores key as the primary key and each field in a TEXT column.
 */
package com.renvozo.meipaimv.bean;

public class KEY_VALUE extends BaseBean{

    private String key;
    private String key2;
    private String m_values;


    public KEY_VALUE(){
        super();
    }


    public KEY_VALUE(String key,String key2,String m_values){
        this.key = key;
        this.key2 = key2;
        this.m_values = m_values;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getM_values() {
        return m_values;
    }

    public void setM_values(String m_values) {
        this.m_values = m_values;
    }


}
