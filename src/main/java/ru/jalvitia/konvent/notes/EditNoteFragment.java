/*
 * Lets the user edit the note attached to one event in a rich text editor. onCreate loads the
 * event by the page's item id and reloads its existing note from the database, and onCreateView
 * puts that note's text into the editor. save writes the editor text back, creating a note only
 * when there is text. The menu either saves and closes or deletes and closes, and a back press
 * saves only when the text is non-empty and has changed.
 */
package ru.jalvitia.konvent.notes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.richedit.RichEditText;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.IBackPressedListener;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.fragments.ITitleFragment;
import ru.jalvitia.konvent.fragments.PageViewFragment;
import ru.jalvitia.konvent.manager.EventManager;

public class EditNoteFragment extends PageViewFragment implements ITitleFragment, IBackPressedListener {
    public Event event;
    public EventNote note;
    public RichEditText richEdit;

    /**
     * Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
     * invoked.
     */
    public EditNoteFragment() {
        super();

        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        Context ctx = getContext();
        if (event != null && ctx != null) {
            return ctx.getString(R.string.note_) + " "+event.getName();
        }
        // This fallback is used when no event is loaded or the fragment is not attached to a
        // context.
        return "Note";
    }

    @Override
    public boolean handleBackPressed() {
        // richEdit is null until onCreateView has run, so a back press before that saves nothing.
        if (null != richEdit) {
            String s = richEdit.getText().toString();
            // Empty text is never saved from here, and neither is unchanged text: with a note
            // holding "abc" and the editor showing "abc", save is skipped. The method always
            // returns false, whether or not it saved.
            if (s.length() > 0 && (note == null || !s.equals(note.getText()))) {
                save();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getNote is called right after this, so the lookup must return an event for
        // pageDescription.itemId.
        event = EventManager.getInstance(getContext()).getEventById(pageDescription.itemId);

        if (event.getNote() != null) {
            note = event.getNote();
            // The note's fields are reloaded from the database before its text is shown in the
            // editor.
            Db.getInstance(getContext()).refresh(note);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.f_edit_note, container, false);

        richEdit = viewGroup.findViewById(R.id.editor);

        if (null != note) {
            richEdit.setText(note.getText());
        }


        return viewGroup;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit_note, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The more menu stays hidden until a note exists.
        if (null == note) {
            MenuItem mi = menu.findItem(R.id.action_more);
            if (null != mi) {
                mi.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
            case R.id.action_save2:
                // The fragment closes only if something was written. With no note and an empty
                // editor, save returns false and the fragment stays open.
                if (save()) {
                    mListener.closeCurrentFragment();
                }
                return true;
            case R.id.action_delete:
                if (null != note) {
                    Db.writer(getContext()).deleteEventNote(note, null);
                    // Clears the event's in-memory reference so it no longer points at the deleted
                    // note.
                    event.setNote(null);
                    mListener.closeCurrentFragment();
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * writes content of richEdit to db
     * @return true if writing was done, false otherwise
     */
    public boolean save() {
        if (null == richEdit) {
            return false;
        }
        CharSequence text = richEdit.getText();
        // A note is created only when there is text. An existing note whose text was cleared is
        // still written, with empty text.
        if (note == null && text.length() > 0) {
            note = new EventNote(event);
        }
        if (note != null) {
            note.setText(text.toString());

            Db.writer(getContext()).writeEventNote(event, note, null);

            event.setNote(note);
            return true;
        }
        return false;
    }
}
