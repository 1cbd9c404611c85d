/*
 * Checks that a SingleMediatorLiveEvent hands each value to just one of its observers, one time:
 * with two observers a value lands once, an observer added later gets no replay, and call()
 * delivers null.
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleMediatorLiveEventTest {

    @Test
    public void eachValueReachesOneObserverOnce() {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return lifecycle;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        SingleMediatorLiveEvent<String> event = new SingleMediatorLiveEvent<>();
        List<String> seen = new ArrayList<>();
        event.observe(owner, seen::add);
        event.observe(owner, seen::add);

        event.setValue("first");
        assertEquals(Arrays.asList("first"), seen);
        event.observe(owner, seen::add);
        assertEquals(1, seen.size());
        event.call();
        assertEquals(Arrays.asList("first", null), seen);
    }
}
