/*
 * Checks that ProxyHandler forwards a call made through an interface from another class loader.
 * OwnLoader defines Echo and Note again from the parent's class bytes, so these are distinct
 * classes from the test's own. Target, ProxyTarget and ProxyHandler still come from the parent. A
 * proxy for the other Echo is built around a Target and called by reflection, and the result shows
 * that Target.echo ran.
 */
package proxy;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class ProxyHandlerTest {
    public interface Echo {
        String echo(Note note);
    }

    public static class Note {
    }

    public static class Target extends delegate.ProxyTarget implements Echo {
        @Override
        public String echo(Note note) {
            return "echo " + note;
        }
    }

    /** Defines Echo and Note itself, as another loader would; the rest comes from its parent. */
    static class OwnLoader extends ClassLoader {
        OwnLoader() {
            super(ProxyHandlerTest.class.getClassLoader());
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only Echo and Note are defined here; every other class, Target included, comes from
            // the parent as usual.
            if (!name.equals(Echo.class.getName()) && !name.equals(Note.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // findLoadedClass returns the class already defined, since defining the same name
            // twice in one loader throws.
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] b = in.readAllBytes();
                    c = defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }
    }

    @Test
    public void forwardsACallThroughAnInterfaceOfAnotherLoader() throws Exception {
        ClassLoader own = new OwnLoader();
        Class<?> echo = own.loadClass(Echo.class.getName());
        // The proxy implements the other loader's Echo, not the one Target implements, so the
        // handler has to match the method across loaders.
        Object proxy = Proxy.newProxyInstance(own, new Class<?>[]{echo}, new ProxyHandler(new Target()));
        Method m = echo.getMethod("echo", own.loadClass(Note.class.getName()));
        // Null is passed because no Note of the other loader exists; "echo " + null gives "echo
        // null".
        assertEquals("echo null", m.invoke(proxy, (Object) null));
    }
}
