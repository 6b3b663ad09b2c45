/*
 * Contract for a named adapter held in HeavenAdapterRegistry by its id.
 */
package com.caldanor.jujutsukaisenzone.heaven.adapter;

public interface HeavenAdapter {
    String id();

    String description();
}
