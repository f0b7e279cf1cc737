/*
 * Drives a banner row, where the given parent is the row itself, that starts hidden and offers two
 * buttons: one opens the convention chooser dialog and the other closes the banner. Closing stores
 * the current time in the default shared preferences and shows a hint message. The row also gets a
 * swipe-dismiss touch listener with empty callbacks.
 */
package ru.jalvitia.konvent.viewholder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.fragments.ItemListFragment2;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.view.util.SwipeDismissTouchListener;

public final class OldKonventViewHolder extends MyItemRecyclerViewAdapter.ViewHolder implements View.OnClickListener {

    public final ViewGroup root;
    public final ActivityHolder activityHolder;

    public OldKonventViewHolder(ViewGroup parent, ActivityHolder activityHolder) {
        super(parent, 0);

        root = parent;
        View selectKonventButton = root.findViewById(R.id.buttonSelectKonvent);
        View closeButton = root.findViewById(R.id.closeButton);
        this.activityHolder = activityHolder;

        selectKonventButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        root.setVisibility(View.GONE);
        root.setOnTouchListener(new SwipeDismissTouchListener(root, new SwipeDismissTouchListener.DismissCallbacks() {
        }));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonSelectKonvent:
                // The activity holder must actually be an ItemListFragment2, or this cast throws;
                // the dialog is shown only when the host activity is an AppCompatActivity.
                Activity activity=((ItemListFragment2)activityHolder).getActivity();
                if (activity instanceof AppCompatActivity) {
                    FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                    ChooseConventFragment.newInstance(false, true, true).show(fm, "dialog");
                }
                break;
            case R.id.closeButton:
                root.setVisibility(View.GONE);
                onForceDismissed();
                break;
        }
    }

    /**
     * apply writes the timestamp asynchronously, so the hint message appears without waiting for
     * the preference to be saved.
     */
    public final void onForceDismissed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(root.getContext());
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("hideOldKonventTime", System.currentTimeMillis());
        e.apply();
        (new Message(root, R.string.canSelectKonventInPrefs))
                .show();
    }

    /**
     * Has no methods; it only serves as the type handed in, which onClick casts to
     * ItemListFragment2.
     */
    public interface ActivityHolder {
    }


}
