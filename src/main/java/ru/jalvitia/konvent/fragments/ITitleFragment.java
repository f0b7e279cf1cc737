/*
 * Lets a fragment supply the title text to show for it.
 */
package ru.jalvitia.konvent.fragments;

public interface ITitleFragment {
	String getTitle();
}
