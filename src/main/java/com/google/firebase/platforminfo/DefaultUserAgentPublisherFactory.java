/*
 * Builds the user-agent publisher for the component container: one shared factory is handed out,
 * and each create call pairs the container's LibraryVersion set with the global registrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class DefaultUserAgentPublisherFactory implements ComponentFactory {

    private static final DefaultUserAgentPublisherFactory INSTANCE = new DefaultUserAgentPublisherFactory();

    /**
     * Private, so INSTANCE is the only factory and callers reach it through getInstance.
     */
    private DefaultUserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Collects all LibraryVersion registrations so DefaultUserAgentPublisher can join them into
        // one string.
        return new DefaultUserAgentPublisher(
                container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
