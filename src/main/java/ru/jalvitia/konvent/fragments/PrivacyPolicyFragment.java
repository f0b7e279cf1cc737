/*
 * Shows the privacy policy by loading an HTML file bundled in the app's assets into a WebView, and
 * reports itself as the privacy policy page.
 */
package ru.jalvitia.konvent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.model.PageDescription;

public class PrivacyPolicyFragment extends Fragment implements IPageFragment{

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        WebView webView = root.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");

        return root;
    }

    @Override
    public final PageDescription getPage() {
        return new PageDescription(NavigationManager.CMD_SHOW_PRIVACY_POLICY);
    }
}
