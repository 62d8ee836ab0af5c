/*
 * Forwards each call on a dynamic proxy to the target object. It looks up a method with the same
 * name and parameter types in the class loader that loaded ProxyTarget, and invokes that method on
 * the target with the original arguments.
 */
package proxy;

import delegate.ProxyTarget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyHandler implements InvocationHandler {

    public final ProxyTarget target;

    public ProxyHandler(ProxyTarget target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        try {

            ClassLoader loader = ProxyTarget.class.getClassLoader();

            // Passing true runs the class's static initializers if they have not run yet.
            Class<?> declaringClass =
                    Class.forName(
                            method.getDeclaringClass().getName(),
                            true,
                            loader
                    );

            // The parameter types are resolved in the same loader, so the lookup matches them.
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
                // Primitive types are skipped because Class.forName cannot load names such as
                // "int". The array from getParameterTypes is a copy, so overwriting its entries
                // leaves the Method untouched.
                if (!parameterTypes[i].isPrimitive()) {
                    parameterTypes[i] = Class.forName(parameterTypes[i].getName(), false, loader);
                }
            }

            // getDeclaredMethod finds only methods declared in that class itself, not inherited
            // ones.
            Method actualMethod =
                    declaringClass.getDeclaredMethod(
                            method.getName(),
                            parameterTypes
                    );

            return actualMethod.invoke(target, args);

        } catch (InvocationTargetException e) {

            // The exception the target threw is rethrown unwrapped, so callers see it as if they
            // had called the target directly.
            throw e.getTargetException();

        } catch (ReflectiveOperationException e) {

            // Other reflection failures, such as a class or method not found or access denied, are
            // wrapped with the method in the message.
            throw new RuntimeException(
                    "Reflection failed for method " + method,
                    e
            );
        }
    }
}
