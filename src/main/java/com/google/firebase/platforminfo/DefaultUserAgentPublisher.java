package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {

    private final String libraryUserAgent;

    private final GlobalLibraryVersionRegistrar registrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> libs, GlobalLibraryVersionRegistrar registrar) {
        this.libraryUserAgent = toUserAgent(libs);
        this.registrar = registrar;
    }

    @Override
    public String getUserAgent() {
        if (registrar.getRegisteredVersions().isEmpty()) {
            return libraryUserAgent;
        }
        // The registrar's part is appended after one space, so callers get the library list alone or
        // "list registered", never a trailing space.
        return libraryUserAgent + ' ' + toUserAgent(registrar.getRegisteredVersions());
    }

    private static String toUserAgent(Set<LibraryVersion> libs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Iterator<LibraryVersion> iterator = libs.iterator(); iterator.hasNext(); ) {
            LibraryVersion lib = iterator.next();
            // Each entry is written as "name/version"; a space goes between entries only, so an
            // empty set yields an empty string.
            stringBuilder.append(lib.getLibraryName()).append('/').append(lib.getVersion());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Needs every registered LibraryVersion as a set; DefaultUserAgentPublisherFactory supplies the
     * instance.
     */
    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(DefaultUserAgentPublisherFactory.getInstance())
                .build();
    }
}
