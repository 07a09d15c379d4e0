package com.google.firebase.d;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserAgentTest {

    private static String userAgent(e_2... libraries) {
        List<Component<?>> components = new ArrayList<>();
        components.add(b_2.b());
        for (e_2 library : libraries) {
            components.add(Component.intoSet(library, e_2.class));
        }
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(), components.toArray(new Component<?>[0]));
        return runtime.get(g.class).a();
    }

    @After
    public void clearRegistrar() {
        d_2.b().a().clear();
    }

    @Test
    public void joinsEveryRegisteredLibraryAsNameSlashVersion() {
        assertEquals("", userAgent());
        assertEquals("fire-core/19.3.0", userAgent(new e_2("fire-core", "19.3.0")));
        String two = userAgent(new e_2("fire-core", "19.3.0"), new e_2("kotlin", "1.3"));
        assertTrue(two, two.equals("fire-core/19.3.0 kotlin/1.3") || two.equals("kotlin/1.3 fire-core/19.3.0"));
    }

    @Test
    public void appendsTheRegistrarsSetAfterOneSpace() {
        d_2.b().a().add(new e_2("global", "2"));
        assertEquals("fire-core/19.3.0 global/2", userAgent(new e_2("fire-core", "19.3.0")));
        assertEquals(" global/2", userAgent());
    }
}
