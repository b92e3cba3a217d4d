package com.mivorio.dev315366.app339868;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Looper;

import com.actionbarsherlock.app.SherlockListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does a device's part for the tests and the start example, and nothing of the app's: Robolectric
 * neither binds bound services nor runs started ones, and its MediaPlayer needs to be told about
 * each source. Bound services get their real binder, started intents go to the real services, and
 * every track of a station gets media info.
 */
final class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();

    /** Bind requests: Robolectric lists them among the started services too. */
    private final List<Intent> bindIntents = new ArrayList<>();

    /**
     * Creates the two services the screens bind and hands each one's binder to the bindService
     * calls the screens make: AudioService with its START action, AudioCacheService by class.
     */
    Device() {
        bind(new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, app,
                AudioService.class));
        bind(new Intent(app, AudioCacheService.class));
    }

    private void bind(Intent intent) {
        Class<? extends Service> type = serviceClass(intent);
        bindIntents.add(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service(type).onBind(intent));
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) services.computeIfAbsent(type,
                t -> Robolectric.buildService((Class<T>) t).create().get());
    }

    /**
     * Delivers every intent the app sent with startService to its service, as Android would, and
     * the broadcasts that follow, until nothing is left.
     */
    void run() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!isBindRequest(intent)) {
                deliver(intent);
            }
            idle();
        }
    }

    private boolean isBindRequest(Intent intent) {
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Intent intent) {
        try {
            Class<? extends Service> type = serviceClass(intent);
            Service service = service(type);
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
            else {
                service.onStartCommand(intent, 0, 1);
            }
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts a station screen as the launcher would, after giving its tracks media info, and lets
     * the services do what the screen asked of them.
     */
    SherlockListActivity launch(String station) throws Exception {
        knowTracks(station, 60000);
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "."
                + station).asSubclass(Activity.class);
        SherlockListActivity screen = (SherlockListActivity) Robolectric.buildActivity(type)
                .setup().get();
        run();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Media info for each track of a station: its asset, or its URL. */
    void knowTracks(String station, int durationMs) throws IOException {
        Resources res = app.getResources();
        String[] files = res.getStringArray(res.getIdentifier(station + "_track_files", "array",
                app.getPackageName()));
        for (String file : files) {
            if (file.startsWith("http")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file),
                        new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            }
            else {
                try (AssetFileDescriptor afd = app.getAssets().openFd(station + "/" + file)) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd),
                            new ShadowMediaPlayer.MediaInfo(durationMs, 0));
                }
            }
        }
    }
}
