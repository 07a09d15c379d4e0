package com.google.firebase.d;

/**
 * A library's name (a) and version (b), as one entry of the user agent.
 */
public class e_2 {

    private final String name;

    private final String version;

    public e_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String a() {
        return name;
    }

    public String b() {
        return version;
    }
}
