// Stand-in for net.minecraftforge.fml.util.ObfuscationReflectionHelper: only the members this mod calls.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    /** Reads a field by its SRG name (the stand-ins carry SRG names, so no remapping is needed). */
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static class UnableToAccessFieldException extends RuntimeException {
        private UnableToAccessFieldException(Exception e) {
            super(e);
        }
    }
}
