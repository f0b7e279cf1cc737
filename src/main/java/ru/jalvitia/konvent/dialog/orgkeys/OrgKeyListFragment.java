/*
 * Dialog listing the stored org keys. onCreateView loads them, sorted by id, into
 * OrgKeyRecyclerViewAdapter and attaches swipe-to-delete. It also wires an add button and an
 * add-from-clipboard button; both open EditOrgKeyFragment with this fragment as target, which
 * reports saves back through onOrgKeyChanged. The clipboard button is shown only while the
 * clipboard holds plain text that matches no listed key; updatePasteButton rechecks this whenever
 * the window regains focus, after each save and after each swipe delete. When the dialog is
 * removed while a SettingsFragment is its target, onStop starts a konvent reload for that screen.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.TheApplication;
import ru.jalvitia.konvent.databinding.FragmentOrgkeyListBinding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.dialog.FixCloseDialogFragment;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.manager.ResultCallback;
import ru.jalvitia.konvent.offline.UpdateWishesTaskListener;
import ru.jalvitia.konvent.adapters.DividerFilterItemDecoration;

public class OrgKeyListFragment extends FixCloseDialogFragment {
    public FragmentOrgkeyListBinding binder;
    public OrgKeyRecyclerViewAdapter adapter;

    /**
     * Returns the first clip item's text only when the primary clip is described as plain text,
     * has at least one item and that text is non-empty. Every other case gives null, including a
     * fragment whose binding is not yet set.
     */
    public String getClipText() {
        if (binder != null) {
            final Context context = binder.getRoot().getContext();
            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.getPrimaryClipDescription() != null
                    && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                if (clipboard.getPrimaryClip().getItemCount() > 0) {
                    final String clipText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    if (clipText.length() > 0) {
                        return clipText;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binder = FragmentOrgkeyListBinding.inflate(inflater, container, false);
        final Context context = binder.getRoot().getContext();

        binder.list.setLayoutManager(new LinearLayoutManager(context));

        adapter = new OrgKeyRecyclerViewAdapter(this);
        binder.list.setAdapter(adapter);

        new ItemTouchHelper(new SwipeToDeleteCallback(adapter)).attachToRecyclerView(binder.list);

        binder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passing null makes the editor start with a new empty key; with this fragment as
                // target, the saved key comes back through onOrgKeyChanged.
                final EditOrgKeyFragment editOrgKeyFragment = EditOrgKeyFragment.newInstance(null);
                editOrgKeyFragment.setTargetFragment(OrgKeyListFragment.this, 0);
                editOrgKeyFragment.show(getParentFragmentManager(), "dialog2");
            }
        });

        binder.addFromClipButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String clipText = getClipText();
                // A null clip text does nothing; otherwise a new OrgKey carries the clip text into
                // the editor as its initial key.
                if (clipText != null) {
                    final OrgKey orgKey = new OrgKey();
                    orgKey.setKey(clipText);
                    final EditOrgKeyFragment editOrgKeyFragment = EditOrgKeyFragment.newInstance(orgKey);
                    editOrgKeyFragment.setTargetFragment(OrgKeyListFragment.this, 0);
                    editOrgKeyFragment.show(getParentFragmentManager(), "dialog2");
                }
            }
        });

        // Keys come from list(false) and are sorted by ascending id, so ids 7, 2, 5 show as 2, 5,
        // 7. The list is replaced, not merged, each time the view is created.
        final List<OrgKey> orgKeys = Db.getInstance(binder.list.getContext()).getOrgKeyDao().list(false);
        adapter.mValues.clear();
        adapter.mValues.addAll(orgKeys);
        Collections.sort(adapter.mValues, new Comparator<OrgKey>() {
            @Override public int compare(final OrgKey o1, final OrgKey o2) {
                return Long.compare(o1.getId(), o2.getId());
            }
        });
        adapter.notifyDataSetChanged();

        Drawable horizontalDivider = ContextCompat.getDrawable(context, R.drawable.h_spacer_material);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerFilterItemDecoration(horizontalDivider);
        binder.list.addItemDecoration(dividerItemDecoration);

        return binder.getRoot();
    }

    /**
     * Finds the entry by id and replaces it; if there is no match, the key is appended. The
     * paste button is then refreshed, because the clip text may now match a listed key.
     */
    public void onOrgKeyChanged(final OrgKey orgKey) {
        // The match is by id only. A replaced row keeps its position, while an unmatched key goes
        // to the end without resorting.
        boolean found = false;
        for (int i = 0; i < adapter.mValues.size(); i++) {
            final OrgKey v = adapter.mValues.get(i);
            if (v.getId() == orgKey.getId()) {
                adapter.mValues.set(i, orgKey);
                adapter.notifyItemChanged(i);
                found = true;
                break;
            }
        }
        if (!found) {
            adapter.mValues.add(orgKey);
            adapter.notifyItemInserted(adapter.mValues.size() - 1);
        }
        updatePasteButton();
    }

    /**
     * Rechecks the paste button when the window gets focus back, since the clipboard may have
     * changed while another window was in front.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener focusChangedListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override public void onWindowFocusChanged(final boolean hasFocus) {
            if (hasFocus) {
                updatePasteButton();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            // Registered here and removed in onStop, so the listener is attached only between
            // start and stop.
            getView().getViewTreeObserver().addOnWindowFocusChangeListener(focusChangedListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // reload the konvents in the settings screen once the key list is closed
        if (isRemoving() && getTargetFragment() instanceof SettingsFragment) {
            final SettingsFragment settingsFragment = (SettingsFragment) getTargetFragment();
            // The context is taken from the settings activity, then from the fragment's own
            // context, then from the application context, so the reload can still start when the
            // settings fragment has no activity or context.
            Context context = settingsFragment.getActivity();
            if (context == null) {
                context = settingsFragment.getContext();
            }
            if (context == null) {
                context = TheApplication.context;
            }
            if (context != null) {
                // Captured before the reload starts, so the settings callback (ResultCallback kind
                // 1) receives the konvent that was current when this list closed; a failure shows
                // its message on the settings page (UpdateWishesTaskListener).
                final Konvent currentKonvent = EventManager.getCurrentKonvent();
                settingsFragment.conventsUpdated = false;
                KonventsManager.getInstance()
                        .updateKonvents(context,
                        new ResultCallback(settingsFragment, currentKonvent, 1),
                        new UpdateWishesTaskListener(settingsFragment, 1));
            }
        }

        if (getView() != null) {
            getView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangedListener);
        }
    }

    public void updatePasteButton() {
        final boolean visible;

        // Before onCreateView has run there is no binding or adapter, so the call does nothing.
        if (binder == null || adapter == null) {
            return;
        }

        final String clipText = getClipText();
        // Example: clip text "abc" with a listed key "abc" hides the button, "abd" shows it, and
        // an empty or non-text clip hides it.
        if (clipText != null && clipText.length() > 0) {
            boolean different = true;
            for (final OrgKey orgKey : adapter.mValues) {
                if (clipText.equals(orgKey.getKey())) {
                    different = false;
                    break;
                }
            }
            visible = different;
        } else {
            visible = false;
        }

        binder.addFromClipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
