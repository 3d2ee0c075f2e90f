/*
 * Immutable pair of a file name and its bytes; the array is stored and returned as given, without
 * copying.
 */
package com.garralin.base.dto;

/**
 * 临时保存的文件
 */
public class TempData {

    private final String name;

    private final byte[] data;

    public TempData(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
