package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import com.talmezo.bubbles.BubblesCanvas;

/**
 * Runs BubblesMIDlet in MicroEmulator on a 360x640 touch screen, headless and in this JVM, and
 * plays it with the phone's keys and taps. RMS lives in memory for the whole JVM, so a second
 * start finds what the first one stored; the file system's roots lie in a temporary folder.
 */
final class Emu {
    static final MemoryRecordStoreManager RMS = new MemoryRecordStoreManager();
    static final File FILES;
    static volatile Throwable crash;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        try {
            FILES = Files.createTempDirectory("phone").toFile();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        new File(FILES, "c").mkdirs();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (crash == null) {
                crash = e;
            }
            e.printStackTrace();
        });
    }

    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private final Common common;
    private Object hidden;

    /** Starts the game and waits for its canvas; the splash is showing then. */
    Emu() {
        EmulatorContext context = new EmulatorContext() {
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        crash = null;
        // A phone starts each run in a fresh VM: the root logger forgets the last run's appenders.
        ((Vector<?>) get(NodeLocator.getRoot(), "appenders")).removeAllElements();
        common = new Common(context);
        common.setRecordStoreManager(RMS);
        common.registerImplementation("org.microemu.cldc.file.FileSystem",
                Collections.singletonMap("fsRoot", FILES.getAbsolutePath() + File.separator), true);
        common.initParams(new ArrayList<>(Arrays.asList("--quiet", "--appclassloader", "system",
                "--resizableDevice", "360", "640", "com.talmezo.bubbles.BubblesMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        try {
            common.initMIDlet(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        waitFor(() -> {
            // An image made by a repaint before the device had its size is dropped for a new one.
            if (display.getDisplayImage() != null && pixel(359, 639) == -1) {
                set(display, "displayImage", null);
            }
            return display.getDisplayImage() != null && screen() != null && pixel(359, 639) != -1;
        });
    }

    /** The game's current screen. */
    Widget screen() {
        return (Widget) get(BubblesCanvas.getInstance(), "currentScreen");
    }

    /** Waits for a screen of the given kind and returns it. */
    <T> T await(Class<T> kind) {
        waitFor(() -> kind.isInstance(screen()));
        return kind.cast(screen());
    }

    /** Presses a key and holds it for a few frames, as a thumb does. */
    void key(int keyCode) {
        J2SEButton button = null;
        for (Object each : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) each).getKeyCode() == keyCode) {
                button = (J2SEButton) each;
            }
        }
        input().buttonPressed(button, '\0');
        sleep(120);
        input().buttonReleased(button, '\0');
        sleep(150);
    }

    void tap(int x, int y) {
        drag(x, y, x, y);
    }

    /** Touches x0, y0, slides to x1, y1 and lets go there. */
    void drag(int x0, int y0, int x1, int y1) {
        input().pointerPressed(x0, y0);
        sleep(60);
        input().pointerDragged(x1, y1);
        sleep(120);
        input().pointerReleased(x1, y1);
        sleep(150);
    }

    /** Another screen takes the phone's display, as an incoming call does: hideNotify. */
    void hide() {
        hidden = access().getCurrent();
        access().setCurrent(new Form("Incoming call"));
    }

    /** The game's canvas comes back: showNotify. */
    void show() {
        access().setCurrent((javax.microedition.lcdui.Displayable) hidden);
    }

    /** The colour of a pixel of the phone's screen as last flushed, 0xRRGGBB. */
    int pixel(int x, int y) {
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        return x < image.getWidth() && y < image.getHeight() ? image.getRGB(x, y) & 0xFFFFFF : -1;
    }

    boolean running() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access != null && !(access.midlet instanceof Launcher);
    }

    /** Leaves through the game's own exit, unless it has ended already, and waits for the end. */
    void exit() {
        if (running()) {
            BubblesCanvas.exit();
        }
        waitFor(() -> !running());
        // The launcher that follows is shown and painted by queued events, which must have run
        // before a new start replaces the device display that they measure.
        waitFor(() -> access() != null && access().getCurrent() != null);
        AtomicBoolean drained = new AtomicBoolean();
        access().getDisplay().callSerially(() -> drained.set(true));
        waitFor(drained::get);
    }

    /** Holds the game loop at the top of its next frame, as hideNotify does, without the hiding. */
    static void freeze() {
        set(BubblesCanvas.getInstance(), "requestedState", BubblesCanvas.STATE_PAUSED);
        waitFor(() -> (Integer) get(BubblesCanvas.getInstance(), "currentState") == BubblesCanvas.STATE_PAUSED);
    }

    static void thaw() {
        set(BubblesCanvas.getInstance(), "requestedState", BubblesCanvas.STATE_RUNNING);
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (crash != null) {
                throw new AssertionError("the game crashed", crash);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a field that the game keeps private; a class as owner reads a static field. */
    static Object get(Object owner, String name) {
        Object instance = owner instanceof Class ? null : owner;
        for (Class<?> type = instance == null ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
