/*
 * Keeps the latest State per placement and lets a caller block until a placement reaches one of
 * several states. setState stores the state and notifies a snapshot of that placement's listeners
 * on the calling thread. waitForState registers a temporary listener, which is called at once with
 * any stored state, then waits on a latch up to the timeout. Both maps are concurrent, and
 * listener sets are synchronized, so adds and removes from different threads do not conflict.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class PlacementStateTracker {
    /**
     * Holds the last state set per placement; entries are overwritten but never removed here.
     */
    private Map<String, State> statesByPlacement = new ConcurrentHashMap<>();

    private Map<String, Set<StateListener>> listenersByPlacement = new ConcurrentHashMap<>();

    private void removeListener(String placement, StateListener stateListener) {
        Log.verbose(placement);

        Set<StateListener> stateListeners = listenersByPlacement.get(placement);
        if (stateListeners != null) {
            stateListeners.remove(stateListener);
        }
    }

    public interface StateListener {
        void onStateChanged(String placement, State state);
    }

    public State waitForState(String placement, long timeoutMillis, State... states) {
        Log.verbose("Waiting for placement: " + placement + " states: " + Arrays.toString(states));

        // Matching uses List.contains on the given states; with no states passed nothing matches,
        // and the call waits the full timeout and returns null.
        final List<State> stateList = Arrays.asList(states);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicReference<State> stateAtomicReference = new AtomicReference<>();

        StateListener stateListener = new StateListener() {
            @Override
            public void onStateChanged(String placement, State state) {
                if (stateList.contains(state)) {
                    stateAtomicReference.set(state);
                    countDownLatch.countDown();
                }
            }
        };

        try {
            addListener(placement, stateListener);

            // The await result is ignored: on timeout the reference is still empty, so null is
            // returned.
            countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.error("interrupted:", e);
            return null;
        } finally {
            // Removed on every path, including interruption, so states set after the wait never
            // reach this listener.
            removeListener(placement, stateListener);
        }

        return stateAtomicReference.get();
    }

    public void setState(String placement, State state) {
        Log.verbose(placement + " -> " + state);

        statesByPlacement.put(placement, state);

        Set<StateListener> stateListeners = listenersByPlacement.get(placement);
        if (stateListeners != null) {
            // Iterating a copy means listeners added or removed during notification, such as a
            // waiter removing itself, do not disturb the loop.
            for (StateListener stateListener : new HashSet<>(stateListeners)) {
                stateListener.onStateChanged(placement, state);
            }
        }
    }

    public void resetAllStates() {
        Log.traceCall();

        // Every known placement moves to NO_FILL, which also releases any waiter that accepts
        // NO_FILL.
        for (String placement : statesByPlacement.keySet()) {
            setState(placement, State.NO_FILL);
        }
    }

    /**
     * synchronized stops two threads from each creating a new set for the same placement with one
     * overwriting the other.
     */
    private synchronized void addListener(String placement, StateListener stateListener) {
        Log.verbose(placement);

        Set<StateListener> listeners = listenersByPlacement.get(placement);
        if (listeners == null) {
            listeners = Collections.synchronizedSet(new HashSet<StateListener>());
        }
        listeners.add(stateListener);
        listenersByPlacement.put(placement, listeners);

        //maybe we have a cached state we can call them with
        State state = statesByPlacement.get(placement);
        if (state != null) {
            // Called on the caller's thread before the wait starts, so a placement already in a
            // wanted state counts the latch down and await returns without blocking.
            stateListener.onStateChanged(placement, state);
        }
    }

    public enum State {
        LOADING,
        READY,
        NO_FILL
    }

}
