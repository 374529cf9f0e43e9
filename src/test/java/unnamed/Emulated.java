package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test method against a freshly booted MainMidlet in MicroEmulator's headless mode.
 * MicroEmulator loads the MIDlet through its own instrumenting class loader, as it does for a
 * real MIDlet suite; the test class is loaded again through that loader, so the test reads and
 * drives the very objects the emulator runs. Each boot gets a new, empty record store in memory.
 */
public final class Emulated extends BlockJUnit4ClassRunner {

    public Emulated(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                System.setProperty("java.awt.headless", "true");
                Headless.main(new String[] {"--appclassloader", "delegating", "--rms", "memory",
                    "--propertiesjad", "src/main/jad/game.jad", "--resizableDevice", "240", "320", "com.draletix.j2me.midlet.MainMidlet"});
                ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
                URLClassLoader urls = (URLClassLoader) loader;
                urls.getClass().getMethod("addURL", java.net.URL.class).invoke(urls, new File("target/test-classes").toURI().toURL());
                try {
                    loader.loadClass(GameDriver.class.getName()).getMethod("attach").invoke(null);
                    Class<?> copy = loader.loadClass(method.getDeclaringClass().getName());
                    copy.getMethod(method.getName()).invoke(copy.getDeclaredConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
