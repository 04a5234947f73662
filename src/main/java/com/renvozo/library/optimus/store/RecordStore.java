/*
 * Declares a store keyed by file path, with a numeric code and operations to store, delete, update
 * and replace a string value.
 */
package com.renvozo.library.optimus.store;

public interface RecordStore {

    int getCode();

    void setCode(int code);

    void storeValue(String value, String filePath);

    void deleteValue(String value, String filePath);

    void updateValue(String value, String filePath);

    void replaceValue(String value, String filePath);
}
