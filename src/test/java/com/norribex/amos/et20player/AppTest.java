package com.norribex.amos.et20player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.tool.SuperMeterApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import device.DeviceStandIn;

/**
 * The host's part for the tests and the start: what Android, the phone and the user do around the
 * app under Robolectric (storage permission, the Wi-Fi broadcast, a SurfaceTexture for each shown
 * TextureView, real time passing with the main looper's clock), and a guard that turns the app's
 * System.exit into a SecurityException. All tests share this one sandbox (the native player loads
 * into one class loader only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected DeviceStandIn device;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUpHost() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		// FileProvider keeps each authority's roots statically; every test has its own data dir.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SuperMeterApplication myApp() {
		return (SuperMeterApplication) app();
	}

	protected static void grantStorage() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		surfaces(controller.get().getWindow().getDecorView());
		return controller;
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return start(type, intent).get();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app(), type));
	}

	/** The activity that the app started last, brought up by the host. */
	protected Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	protected DeviceStandIn startDevice(int battery) throws Exception {
		device = DeviceStandIn.start(battery);
		return device;
	}

	/** Android's network-state broadcast: joined with the phone's own address, or left (null). */
	protected static void wifi(String ownAddress) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ownAddress != null) {
			shadowOf(info).setInetAddress(InetAddress.getByName(ownAddress));
		}
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		boolean up = ownAddress != null;
		NetworkInfo network = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets up to ms of real time pass, the main looper's clock with it; true once done holds. */
	protected static boolean runUntil(Activity shown, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			if (shown != null) {
				surfaces(shown.getWindow().getDecorView());
			}
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected static void run(Activity shown, long ms) throws InterruptedException {
		runUntil(shown, ms, () -> false);
	}

	/** What the compositor does at a shown TextureView's first draw on a device: a texture, its listener told. */
	private static void surfaces(View view) {
		if (view instanceof TextureView && view.getVisibility() == View.VISIBLE
				&& ((TextureView) view).getSurfaceTexture() == null) {
			TextureView texture = (TextureView) view;
			texture.setSurfaceTexture(new SurfaceTexture(0));
			if (texture.getSurfaceTextureListener() != null) {
				texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(),
						texture.getWidth(), texture.getHeight());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@After
	public void tearDownHost() {
		for (ActivityController<?> controller : started) {
			Activity activity = controller.get();
			if (activity instanceof AmosPlayer) {
				((AmosPlayer) activity).mTimer.cancel();
				((AmosPlayer) activity).stop();
			} else if (activity instanceof PlayBackActivity) {
				((PlayBackActivity) activity).playBackStop();
			}
			try {
				if (!activity.isDestroyed()) {
					controller.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// A screen that went through an exit path may not tear down cleanly; it is done.
			}
		}
		myApp().disConnectSock();
		if (device != null) {
			device.stop();
		}
		ImageLoader.getInstance().destroy();
		System.setSecurityManager(null);
	}
}
