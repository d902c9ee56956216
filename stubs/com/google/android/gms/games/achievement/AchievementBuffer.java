/*
 * Holds loaded achievements in a plain list, lacking the library buffer's get(int) and getCount().
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Games' achievement buffer (not the real library).
 */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements = new ArrayList<>();

    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
        achievements.clear();
    }

    void add(Achievement achievement) {
        achievements.add(achievement);
    }
}
