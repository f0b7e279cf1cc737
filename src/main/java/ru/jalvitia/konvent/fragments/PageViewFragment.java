/*
 * Base fragment that carries a page description in its arguments and reports it back as the
 * current page. setPage stores the description under "pageDescr". onCreate unpacks the page kind,
 * filter request and time zone selection from it. getPage builds a new description when the
 * request has since been replaced. The host activity must implement IFragmentInteractionListener,
 * and it is held as mListener from attach to detach.
 */
package ru.jalvitia.konvent.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.jalvitia.konvent.activity.IFragmentInteractionListener;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.PageDescription;

public class PageViewFragment extends Fragment implements IPageFragment {

    public EventShowOptions request;
    public int page;
    /**
     * Defaults to 1; a selection of 0 in the arguments leaves this default unchanged.
     */
    public int timeZoneSelection = 1;

    public IFragmentInteractionListener mListener;
    public PageDescription pageDescription;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PageViewFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails right at attach, not at the first
        // click.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist, they are expected to hold a description under this key; page
            // and request are read from it directly.
            pageDescription = (PageDescription) getArguments().getSerializable("pageDescr");
            page = pageDescription.page;
            request = pageDescription.eventShowOptions;

            int ts = pageDescription.timeZoneSelection;
            if (ts != 0) {
                timeZoneSelection = ts;
            }
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public final PageViewFragment setPage(PageDescription pageDescription) {
        Bundle arguments;
        // An existing bundle is reused, so other arguments survive. The Fragment library rejects
        // setArguments once the fragment's state is saved, so this belongs before the fragment is
        // added.
        if (getArguments() == null) {
            arguments = new Bundle();
        } else {
            arguments = getArguments();
        }
        arguments.putSerializable("pageDescr", pageDescription);
        setArguments(arguments);
        return this;
    }

    @Override
    public final PageDescription getPage() {
        if (pageDescription == null) {
            // Before onCreate has run, the description is read straight from the arguments. With
            // no arguments the method returns null.
            if (getArguments() != null) {
                return (PageDescription) getArguments().getSerializable("pageDescr");
            }
        } else {
            // Reference comparison. Filters change only by replacing `request`, so a different
            // object means a new description is needed. Only event pages (4) carry a time zone
            // selection, which the new description keeps.
            if (pageDescription.eventShowOptions != request) {
                if (pageDescription.page == 4) {
                    return new PageDescription(request, pageDescription.itemId, pageDescription.timeZoneSelection);
                }
                return new PageDescription(pageDescription.page, request, pageDescription.itemId);
            } else {
                return pageDescription;
            }

        }
        return null;
    }
}
