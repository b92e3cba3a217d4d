package com.mivorio.dev315366.app339868;

/**
 * TaskState under the name the Radio57116 and Radio57117 managers use when they cancel their
 * PlaylistStorage: StorageState.CANCELLED is TaskState.CANCELLED, the value of the store's state.
 */
final class StorageState {
    static final TaskState CANCELLED = TaskState.CANCELLED;

    private StorageState() {
    }
}
