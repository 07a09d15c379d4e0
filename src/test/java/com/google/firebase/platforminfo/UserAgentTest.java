/*
 * Checks the user-agent string in two ways. One goes through a component runtime, which gives
 * DefaultUserAgentPublisher the registered LibraryVersion set and the shared registrar. The other
 * builds the publisher directly with a private registrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserAgentTest {

    private static String userAgent(LibraryVersion... libraries) {
        List<Component<?>> components = new ArrayList<>();
        components.add(DefaultUserAgentPublisher.component());
        for (LibraryVersion library : libraries) {
            components.add(Component.intoSet(library, LibraryVersion.class));
        }
        // Runnable::run as the executor runs any submitted task on the calling thread.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(), components.toArray(new Component<?>[0]));
        return runtime.get(UserAgentPublisher.class).getUserAgent();
    }

    @Test
    public void joinsEveryRegisteredLibraryAsNameSlashVersion() {
        // Expecting "" relies on the shared registrar instance having nothing registered in this
        // run.
        assertEquals("", userAgent());
        assertEquals("fire-core/19.3.0", userAgent(LibraryVersion.create("fire-core", "19.3.0")));
        String two = userAgent(LibraryVersion.create("fire-core", "19.3.0"), LibraryVersion.create("kotlin", "1.3"));
        // The libraries come as a set with no fixed order, so either order passes.
        assertTrue(two, two.equals("fire-core/19.3.0 kotlin/1.3") || two.equals("kotlin/1.3 fire-core/19.3.0"));
    }

    @Test
    public void appendsTheRegistrarsSetAfterOneSpace() {
        GlobalLibraryVersionRegistrar registrar = new GlobalLibraryVersionRegistrar();
        registrar.registerVersion("global", "2");
        assertEquals("fire-core/19.3.0 global/2", new DefaultUserAgentPublisher(
                new HashSet<>(Arrays.asList(LibraryVersion.create("fire-core", "19.3.0"))), registrar).getUserAgent());
        // An empty library set still gets the separating space, so the result starts with " ".
        assertEquals(" global/2", new DefaultUserAgentPublisher(Collections.emptySet(), registrar).getUserAgent());
    }
}
