package com.privotec.ttplugins.ttpcore;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public class TTPServiceManager {
    public static class ServiceMap {
        private final Map<Class<?>, Object> services = new HashMap<>();

        public <T> void put(Class<T> type, T service) {
            services.put(type, service);
        }

        public <T> T getService(Class<T> type) {
            return type.cast(services.get(type));
        }
    }
}
