package com.google.firebase.d;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class b_2 implements g {

    private final String a;

    private final d_2 b;

    b_2(Set<e_2> libs, d_2 heartBeatInfo) {
        this.a = a(libs);
        this.b = heartBeatInfo;
    }

    @Override
    public String a() {
        if (b.a().isEmpty()) {
            return a;
        }
        // The heartbeat part is appended after one space, so callers get the library list alone or
        // "list heartbeat", never a trailing space.
        return a + ' ' + a(b.a());
    }

    private static String a(Set<e_2> libs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Iterator<e_2> iterator = libs.iterator(); iterator.hasNext(); ) {
            e_2 lib = iterator.next();
            // Each entry is written as "a/b"; a space goes between entries only, so an empty set
            // yields an empty string.
            stringBuilder.append(lib.a()).append('/').append(lib.b());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Needs every registered e_2 as a set; c_2 supplies the instance.
     */
    public static Component<g> b() {
        return Component.builder(g.class)
                .add(Dependency.setOf(e_2.class))
                .factory(c_2.a())
                .build();
    }
}
