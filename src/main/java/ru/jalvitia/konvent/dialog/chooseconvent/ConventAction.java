/*
 * A runnable that saves the given convent as the selection; a subclass can override run to do
 * something else with the same model and convent.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import ru.jalvitia.konvent.db.model.Konvent;

public class ConventAction implements Runnable {
    protected final ChooseConventModel model;
    protected final Konvent konvent;

    public ConventAction(ChooseConventModel model, Konvent konvent) {
        this.model = model;
        this.konvent = konvent;
    }

    @Override
    public void run() {
        model.saveKonventSelection(konvent);
    }
}
