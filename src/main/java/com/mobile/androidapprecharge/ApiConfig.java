package com.mobile.androidapprecharge;

public class ApiConfig {
    // Base address of the server, a setting: the system property api.baseUrl, else the server on this machine
    public static String baseUrl = System.getProperty("api.baseUrl", "http://127.0.0.1:8080/");
}
