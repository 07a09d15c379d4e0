package com.google.firebase.d;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class c_2 implements ComponentFactory {

    /**
     * One shared stateless instance serves every request for this component.
     */
    private static final c_2 a = new c_2();

    private c_2() {
    }

    public static ComponentFactory a() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Collects all e_2 registrations so b_2 can join them into one string.
        return new b_2(
                container.setOf(e_2.class), d_2.b());
    }
}
