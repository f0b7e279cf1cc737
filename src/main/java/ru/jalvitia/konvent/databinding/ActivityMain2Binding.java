/*
 * Holds two views of the main activity layout. The CoordinatorLayout root is taken by the
 * constructor but not kept.
 */
package ru.jalvitia.konvent.databinding;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.navigation.NavigationView;

public final class ActivityMain2Binding {
    public final AppCompatImageView dbWriteStatusView;
    public final NavigationView navView;

    public ActivityMain2Binding(CoordinatorLayout coordinatorLayout, AppCompatImageView dbWriteStatusView, NavigationView navView) {
        this.dbWriteStatusView = dbWriteStatusView;
        this.navView = navView;
    }
}
