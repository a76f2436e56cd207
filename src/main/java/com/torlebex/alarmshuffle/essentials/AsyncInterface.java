/*
 * Callback that receives the chosen ringtone's path and name after a shuffle.
 */
package com.torlebex.alarmshuffle.essentials;

public interface AsyncInterface {
    public void updateList(String path, String name);
}
