import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's Headless mode, in this JVM, and drives it.
 *
 * The MIDlet and the canvas keep their state in static fields, so a JVM can hold one started
 * MIDlet only: start() starts it the first time and every later call returns the same canvas.
 * The tests of one class share it; surefire gives each test class a JVM of its own
 * (reuseForks=false), so each class starts from a fresh MIDlet.
 */
public final class GameHarness {
	static final String[] ARGS = { "--rms", "memory", "--appclassloader", "system",
			"--resizableDevice", "240", "320", "GameMidlet" };
	static final long TIMEOUT = 60000;
	private static GameCanvas game;

	private GameHarness() {
	}

	/**
	 * Starts the MIDlet once (Headless.main runs its constructor and startApp on this thread and
	 * returns), then waits until the splash has handed over to the game canvas.
	 */
	public static synchronized GameCanvas start() {
		if (game == null) {
			Headless.main(ARGS.clone());
			waitUntil("the game canvas", () -> GameMidlet.instance != null && GameMidlet.instance.canvas != null);
			game = GameMidlet.instance.canvas;
		}
		return game;
	}

	/** The game state, GameCanvas.gameState (1 main menu, 3 play, ...). */
	public static int state() {
		return ((Number) get(GameCanvas.class, "gameState")).intValue();
	}

	/** Starts the game if needed and waits until it is in the given state. */
	public static GameCanvas waitState(int state) {
		GameCanvas c = start();
		waitUntil("state " + state + " (now " + state() + ")", () -> state() == state);
		return c;
	}

	/**
	 * Presses and releases each key in turn as the device does: on MicroEmulator's event thread,
	 * the one that paints, waiting until each has been handled. (Called from the test thread
	 * instead, a key could unload images that a paint of the event thread is drawing.)
	 */
	public static void press(int... keyCodes) {
		for (int k : keyCodes)
			key(k, true, true);
	}

	/** Presses a key and keeps it down, as press does. */
	public static void down(int keyCode) {
		key(keyCode, true, false);
	}

	/** Releases a key held by down. */
	public static void up(int keyCode) {
		key(keyCode, false, true);
	}

	private static void key(int keyCode, boolean press, boolean release) {
		start();
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		if (press)
			display.keyPressed(keyCode);
		if (release)
			display.keyReleased(keyCode);
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(GameMidlet.instance).callSerially(done::countDown);
		try {
			if (!done.await(5, TimeUnit.SECONDS))
				throw new AssertionError("key " + keyCode + " not handled");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		waitUntil(what, condition, TIMEOUT);
	}

	public static void waitUntil(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a field, private or not; target is an object, or a Class for a static field. */
	public static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static int getInt(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	/** Writes a field, private or not; target is an object, or a Class for a static field. */
	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a method, private or not, by name and argument count; target as for get. */
	public static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments in " + c);
	}

	private static Field field(Object target, String name) {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + target);
	}
}
