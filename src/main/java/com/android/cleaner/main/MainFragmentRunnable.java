/*
 * Runnable with an empty run method and a MainFragment field.
 */
package com.android.cleaner.main;

class MainFragmentRunnable implements Runnable {

    MainFragment mainFragment;

    MainFragmentRunnable() {}

    @Override
    public void run() {
    }
}
