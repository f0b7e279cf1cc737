/*
 * Lets a fragment report the PageDescription of the page it shows.
 */
package ru.jalvitia.konvent.fragments;

import ru.jalvitia.konvent.model.PageDescription;

public interface IPageFragment {
	PageDescription getPage();
}
