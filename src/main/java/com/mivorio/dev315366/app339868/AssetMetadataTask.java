package com.mivorio.dev315366.app339868;

import android.content.res.AssetFileDescriptor;

/**
 * The name Radio57127 uses for {@link MetadataTask} (tags of a bundled asset). MetadataTask is
 * final, so this hands the work to one.
 */
public final class AssetMetadataTask implements MetadataSource {
    private final MetadataTask task;

    public AssetMetadataTask(InfoListener listener) {
        this.task = new MetadataTask(listener);
    }

    public void execute(AssetFileDescriptor... descriptors) {
        task.execute((Object[]) descriptors);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }
}
