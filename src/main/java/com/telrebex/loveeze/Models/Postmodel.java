package com.telrebex.loveeze.Models;

/**
 * One video on the device: data is its file path and size its byte count, both read from
 * MediaStore as Strings.
 */
public class Postmodel {
    String data;
    String size;

    public Postmodel(String data, String size) {
        this.data = data;
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
