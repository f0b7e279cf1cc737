/*
 * Abstract data binding for the org key edit layout. It holds the comment and key fields, their
 * layout, the delete and OK buttons, and the bound OrgKey. inflate builds the concrete
 * FragmentEditOrgKeyBindingImpl from the inflated layout with no binding component.
 */
package ru.jalvitia.konvent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.OrgKey;

public abstract class FragmentEditOrgKeyBinding extends ViewDataBinding {
    /**
     * Set by setOrgkey and read in executeBindings to fill both edit texts.
     */
    public OrgKey mOrgkey;
    public final TextInputEditText commentEditText;
    public final Button deleteButton;
    public final Button okButton;
    public final TextInputLayout orgKeyEditLayout;
    public final TextInputEditText orgKeyEditText;

    public FragmentEditOrgKeyBinding(Object bindingComponent, View view, TextInputEditText commentEditText, Button deleteButton, Button okButton, TextInputLayout orgKeyEditLayout, TextInputEditText orgKeyEditText) {
        super(bindingComponent, view);
        this.commentEditText = commentEditText;
        this.deleteButton = deleteButton;
        this.okButton = okButton;
        this.orgKeyEditLayout = orgKeyEditLayout;
        this.orgKeyEditText = orgKeyEditText;
    }

    /**
     * The implementation stores the key and schedules a rebind.
     */
    public abstract void setOrgkey(OrgKey orgkey);

    public static FragmentEditOrgKeyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // attachToRoot is passed straight to LayoutInflater.
        return new FragmentEditOrgKeyBindingImpl(null, inflater.inflate(R.layout.fragment_edit_org_key, root, attachToRoot));
    }
}
