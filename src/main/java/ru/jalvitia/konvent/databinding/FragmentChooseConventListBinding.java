/*
 * Holds the three views of the convent-choice layout as given to the constructor: the root, the
 * convent list and the title.
 */
package ru.jalvitia.konvent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of fragment_choose_convent_list: the root, the convent list and the title.
 */
public final class FragmentChooseConventListBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView list;
    public final TextView title;

    public FragmentChooseConventListBinding(ConstraintLayout rootView, RecyclerView list, TextView title) {
        this.rootView = rootView;
        this.list = list;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        // The root is the same ConstraintLayout passed to the constructor; ViewBinding requires it
        // as the top view.
        return rootView;
    }
}
