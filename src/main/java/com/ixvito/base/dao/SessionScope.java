/*
 * Holds one BaseDAOFactory per class for a single scope, and tells each registered listener when
 * the garbage collector finalizes the scope.
 */
package com.ixvito.base.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionScope {

    /**
     * Not synchronized itself; BaseDAOHelper locks the scope object around get and add.
     */
    private Map<Class,BaseDAOFactory> factoryInstances = new HashMap<Class,BaseDAOFactory>();

    private final List<SessionScope.Listener> listeners =
            new ArrayList<SessionScope.Listener>();

    public BaseDAOFactory getDAOF(Class clazz) {
        return factoryInstances.get(clazz);
    }

    public void addDAOF(Class clazz, BaseDAOFactory daof) {
        factoryInstances.put(clazz, daof);
    }

    public void addListener(SessionScope.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void finalize() {
        for (SessionScope.Listener listener : listeners) {
            listener.onFinalize(this);
        }
    }

    public static interface Listener {

        public void onFinalize(SessionScope sessionScope);

    }
}
