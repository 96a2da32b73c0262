package com.bratedex.app.thaiphrases.Utils;

/**
 * Stand-in for the app's native decoder library, which is not in this project. It loads
 * nothing and hands the bytes on as they are, so the shipped database holds its transcripts and
 * audio unencoded.
 */
public class MyJNIService {

    public static void load() {
    }

    public static void getInstance() {
        load();
    }

    public static byte[] PlayBuffer(byte[] data) {
        return data;
    }
}
