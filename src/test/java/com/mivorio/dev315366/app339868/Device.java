package com.mivorio.dev315366.app339868;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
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

    /** Creates the two services the screens bind and hands their binders to bindService. */
    Device() {
        bind(AudioService.class);
        bind(AudioCacheService.class);
    }

    /**
     * Robolectric keeps one binder for all binds plus one per exact intent: AudioService's is the
     * one for all binds (the screens bind it under several actions), AudioCacheService answers the
     * screens' plain intent for it.
     */
    private void bind(Class<? extends Service> type) {
        Service service = service(type);
        Intent intent = new Intent(app, type);
        if (type == AudioService.class) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    service.onBind(intent));
        }
        else {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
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
            // Robolectric lists bind intents with the started ones; the screens' plain intent for
            // AudioCacheService is only ever a bind.
            if (!intent.filterEquals(new Intent(app, AudioCacheService.class))) {
                deliver(intent);
            }
            idle();
        }
    }

    private void deliver(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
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
