/*
 * Abstract data binding for one org key row. It holds the comment and key text views and the bound
 * OrgKey. inflate builds the concrete FragmentOrgkeyBindingImpl from the inflated layout with no
 * binding component.
 */
package ru.jalvitia.konvent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.OrgKey;

public abstract class FragmentOrgkeyBinding extends ViewDataBinding {
    /**
     * Set by setOrgkey and read in executeBindings.
     */
    public OrgKey mOrgkey;
    public final TextView commentView;
    public final TextView orgKeyView;

    public FragmentOrgkeyBinding(Object bindingComponent, View view, TextView commentView, TextView orgKeyView) {
        super(bindingComponent, view);
        this.commentView = commentView;
        this.orgKeyView = orgKeyView;
    }

    /**
     * The implementation stores the key and schedules a rebind.
     */
    public abstract void setOrgkey(OrgKey orgkey);

    public static FragmentOrgkeyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new FragmentOrgkeyBindingImpl(null, inflater.inflate(R.layout.fragment_orgkey, root, attachToRoot));
    }
}
