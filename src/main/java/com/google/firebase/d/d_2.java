package com.google.firebase.d;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The process-wide registrar of library versions: b() is the one instance, a() its set, which
 * b_2 appends to the user agent.
 */
public class d_2 {

    private static final d_2 a = new d_2();

    private final Set<e_2> versions = Collections.synchronizedSet(new LinkedHashSet<>());

    public static d_2 b() {
        return a;
    }

    public Set<e_2> a() {
        return versions;
    }
}
