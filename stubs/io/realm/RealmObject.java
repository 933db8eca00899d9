// Stand-in for Realm's base class of stored models (see Realm.java). Fields are read by name.
package io.realm;

import java.lang.reflect.Field;

import io.realm.annotations.PrimaryKey;

/**
 * Reads fields by reflection rather than through Realm's generated proxies, and primaryKey scans
 * only the concrete class's declared fields.
 */
public abstract class RealmObject {
    transient Realm realm;

    Object fieldValue(String name) {
        for (Class<?> c = getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(this);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + getClass().getSimpleName());
    }

    Object primaryKey() {
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class))
                return fieldValue(field.getName());
        }
        return null;
    }
}
