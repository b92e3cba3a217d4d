package com.mivorio.dev315366.app339868;

/** State of a playlist store or expander job; the managers set CANCELLED from the main thread. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
