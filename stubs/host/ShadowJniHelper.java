package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.JniHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library (the C++ side): a Robolectric shadow of JniHelper's native
 * methods that prints each call with its arguments and keeps it in {@link #calls}.
 */
@Implements(JniHelper.class)
public class ShadowJniHelper {
	/** Every call into the native side so far, as name(arguments). */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void call(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(sb.append(')').toString());
		System.out.println("native: " + sb);
	}

	@Implementation protected static void OnPositive() { call("OnPositive"); }
	@Implementation protected static void OnNegative() { call("OnNegative"); }
	@Implementation protected static void UpdateBaiDu(double longitude, double latitude) { call("UpdateBaiDu", longitude, latitude); }
	@Implementation protected static void nativeShowToolBar() { call("nativeShowToolBar"); }
	@Implementation protected static void nativeHideToolBar() { call("nativeHideToolBar"); }
	@Implementation protected static void nativeInitPlugins() { call("nativeInitPlugins"); }
	@Implementation protected static void nativeExitPlugins() { call("nativeExitPlugins"); }
	@Implementation protected static void nativeStartSession() { call("nativeStartSession"); }
	@Implementation protected static void nativeStopSession() { call("nativeStopSession"); }
	@Implementation protected static void setVersionName(String versionName) { call("setVersionName", versionName); }
	@Implementation protected static void playFinish() { call("playFinish"); }
}
