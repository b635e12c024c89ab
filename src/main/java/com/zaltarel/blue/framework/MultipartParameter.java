package com.zaltarel.blue.framework;

/**
 * One part of a multipart/form-data body: a text field, or a file's bytes with its name.
 */
public class MultipartParameter {
    final String name;
    final Object value;
    final byte[] data;
    final String contentType;
    final String fileName;

    /** A text part; value is sent as its toString (a JSONObject as its JSON text). */
    public MultipartParameter(String name, Object value) {
        this(name, value, null, null, null);
    }

    /** A file part; contentType null means it is guessed from the file name. */
    public MultipartParameter(String name, byte[] data, String contentType, String fileName) {
        this(name, null, data, contentType, fileName);
    }

    private MultipartParameter(String name, Object value, byte[] data, String contentType, String fileName) {
        this.name = name;
        this.value = value;
        this.data = data;
        this.contentType = contentType;
        this.fileName = fileName;
    }
}
