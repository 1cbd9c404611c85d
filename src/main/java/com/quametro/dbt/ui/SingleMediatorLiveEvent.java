/*
 * A MediatorLiveData that hands each set value to its observer at most once. setValue raises a
 * pending flag, and the wrapped observer clears it with compareAndSet before forwarding, so
 * re-observing does not replay the last value. With several observers, only the first to clear the
 * flag receives it.
 */
package com.quametro.dbt.ui;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {
        private static final String TAG = "SingleMediatorLiveEvent";

        /**
         * True from a setValue until the first wrapped observer consumes that value.
         */
        private final AtomicBoolean mPending = new AtomicBoolean(false);

        /**
         * Emits a null value, for events that carry no data.
         */
        public void call() {
            setValue(null);
        }

        // Wraps the observer so that onChanged() is only called once per value set
        @MainThread
        @Override
        public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

            // Only warns; the extra observer is still registered but competes for the single
            // pending flag.
            if (hasActiveObservers()) {
                Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
            }

            // Observe the internal MutableLiveData
            super.observe(owner, t -> {
                if (mPending.compareAndSet(true,false)) {
                    observer.onChanged(t);
                }
            });
        }

        @MainThread
        @Override
        public void setValue(@Nullable T t) {
            // The flag must be set before super.setValue, because the observers run inside that
            // call and check the flag.
            mPending.set(true);
            super.setValue(t);
        }

    }
