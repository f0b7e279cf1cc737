package ru.jalvitia.konvent.activity;

/**
 * A fragment that may take the back press itself; true when it did.
 */
public interface IBackPressedListener {
    boolean handleBackPressed();
}
