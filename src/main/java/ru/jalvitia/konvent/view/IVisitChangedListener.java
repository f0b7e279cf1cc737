/*
 * Declares an empty interface; implementing it adds no methods or behavior.
 */
package ru.jalvitia.konvent.view;

public interface IVisitChangedListener {
}
