package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;

import java.util.concurrent.Callable;

/**
 * Hands out a job scheduler id from the stored preference, advancing the stored value before
 * checking the range so each call moves the sequence on.
 */
public final class b implements Callable {
    public final IdGenerator idGenerator;
    public final int maxId;

    public b(IdGenerator idGenerator, int maxId) {
        this.idGenerator = idGenerator;
        this.maxId = maxId;
    }

    // Returns the stored id if it lies within [0, maxId]; otherwise returns 0 and restarts the sequence at 1.
    @Override
    public final Object call() {
        IdGenerator idGenerator = this.idGenerator;
        WorkDatabase workDatabase = idGenerator.a;
        Long storedValue = workDatabase.q().a("next_job_scheduler_id");
        int currentId = storedValue != null ? (int) storedValue.longValue() : 0;
        // Wraps to 0 instead of overflowing; a stored Integer.MAX_VALUE yields next value 0.
        int nextId = currentId == Integer.MAX_VALUE ? 0 : currentId + 1;
        workDatabase.q().b(new Preference("next_job_scheduler_id", (long) nextId));
        int result = 0;
        if (currentId < 0 || currentId > this.maxId) {
            // Out of range overwrites the value just written, so the next call returns 1 (e.g. maxId
            // = 100, stored 101 gives 0 now, 1 next).
            workDatabase.q().b(new Preference("next_job_scheduler_id", 1L));
        } else {
            result = currentId;
        }
        return Integer.valueOf(result);
    }
}
