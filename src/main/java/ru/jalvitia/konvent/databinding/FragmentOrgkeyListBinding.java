/*
 * Abstract data binding for the org key list screen. It exposes the add button, the
 * add-from-clipboard button and the RecyclerView. inflate builds FragmentOrgkeyListBindingImpl
 * from the inflated layout with no binding component.
 */
package ru.jalvitia.konvent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalvitia.konvent.R;

public abstract class FragmentOrgkeyListBinding extends ViewDataBinding {
    public final AppCompatImageButton addButton;
    public final AppCompatImageButton addFromClipButton;
    public final RecyclerView list;

    public FragmentOrgkeyListBinding(Object bindingComponent, View view, AppCompatImageButton addButton, AppCompatImageButton addFromClipButton, RecyclerView list) {
        super(bindingComponent, view);
        this.addButton = addButton;
        this.addFromClipButton = addFromClipButton;
        this.list = list;
    }

    /**
     * attachToRoot is passed straight to LayoutInflater, and no variables are bound afterwards.
     */
    public static FragmentOrgkeyListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new FragmentOrgkeyListBindingImpl(null, inflater.inflate(R.layout.fragment_orgkey_list, root, attachToRoot));
    }
}
