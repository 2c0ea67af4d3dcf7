package org.pelrotec.minstory.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Keeps track of a history of objects.
 *
 * @param <E> the type of the objects being remembered.
 */
public class History<E> {
    /**
     * The default number of history objects to remember.
     */
    public static final int UNDO_LEVELS = 2;

    /**
     * items is ordered from oldest to newest; current indexes the moment now in use, or is -1
     * while the history is empty.
     */
    private List<E> items;
    private int capacity;
    private int current = -1;

    /**
     * Creates a History object with the given capacity.
     *
     * @param capacity the number of history objects to remember
     */
    public History(int capacity) {
        this.items = new ArrayList<>();
        this.capacity = capacity;
    }

    /**
     * Gets the number of moments to be remembered.
     *
     * @return the capacity of the history
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Moves current history object backwards in time.
     *
     * @return {@code true} if the current moment changed, {@code false} otherwise
     */
    public boolean moveBackward() {
        if (!isBackwardPossible()) {
            return false;
        }
        current--;
        return true;
    }

    /**
     * Moves current history object forward in time.
     *
     * @return {@code true} if the current moment changed, {@code false} otherwise
     */
    public boolean moveForward() {
        if (!isForwardPossible()) {
            return false;
        }
        current++;
        return true;
    }

    /**
     * Gets the current moment in history.
     *
     * @return an Optional with either the current moment, or an empty Optional if the history is empty.
     */
    public Optional<E> getCurrentMoment() {
        Optional<E> moment = Optional.empty();
        if (!items.isEmpty()) {
            // When items is not empty, current is kept within range by addMoment, prune and the
            // move checks.
            moment = Optional.of(items.get(current));
        }
        return moment;
    }

    /**
     * Adds a new moment.
     * <p>
     * Will also remove all later moments, if any, to have this moment added as current moment.
     * </p>
     * <p>
     * If the history exceeds the capacity, remove the earliest items.
     * </p>
     *
     * @param moment the moment to be added, cannot be {@code null}
     * @throws NullPointerException if the given object is {@code null}
     */
    public void addMoment(E moment) {
        if (moment == null) {
            throw new NullPointerException("Moment cannot be null");
        }

        // We are at an earlier point in the history, but moving to a new moment, delete all later items:
        if (current != -1 && current != items.size() - 1) {
            items.subList(current + 1, items.size()).clear();
        }

        items.add(moment);
        current = items.size() - 1;
        prune();
    }

    /**
     * If the size of the history exceeds its capacity, deletes the earliest items in the history until its size equals the capacity.
     */
    private void prune() {
        if (items.size() <= getCapacity()) {
            return; // Only delete the earliest items if the capacity is exceeded.
        }
        int excess = items.size() - getCapacity();
        // Keeps the newest capacity items. For example, with capacity 2, [a,b,c] becomes [b,c] and
        // current goes from 2 to 1.
        items.subList(0, excess).clear();
        current -= excess;
    }

    /**
     * Checks if the current-pointer can be moved forward.
     *
     * @return {@code true} if not at the end, {@code false} otherwise
     */
    public boolean isForwardPossible() {
        return current < items.size() - 1;
    }

    /**
     * Checks if the current pointer can be moved backward.
     *
     * @return {@code true} if not at the beginning, {@code false} otherwise
     */
    public boolean isBackwardPossible() {
        // Index 0 is the oldest kept moment, so there is no going back past it, and nothing
        // happens while the history is empty.
        return current > 0;
    }
}
