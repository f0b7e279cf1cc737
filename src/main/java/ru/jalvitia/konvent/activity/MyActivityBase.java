package ru.jalvitia.konvent.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.TimeZone;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.view.SharedClickListener;

/**
 * Base activity that wires up the toolbar, navigation drawer and animated home/up arrow. Every
 * layout set on a subclass must contain the toolbar, drawer_layout and nav_view ids, because
 * onSetContentView looks them up after each setContentView.
 */
public abstract class MyActivityBase extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    public Toolbar toolbar;
    public DrawerLayout drawer;
    public NavigationView navigationView;
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;

    public DrawerArrowDrawable homeDrawable;
    public DrawerArrowDrawable collapseDrawable;
    public boolean isHomeAsUp = false;
    /**
     * Set on each back press and read by setHomeAsUp to choose the arrow's mirror direction. The
     * next setHomeAsUp clears it: midway through the up-to-up animation, at once otherwise.
     */
    public boolean isBackPressed;

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        TimeZone.getDefault();
        new WeakReference<>(this);
    }

    /**
     * Must run after the layout is inflated; the setContentView overrides call it right after
     * super.
     */
    public final void onSetContentView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        {
            homeDrawable = new DrawerArrowDrawable(toolbar.getContext());
            collapseDrawable = new DrawerArrowDrawable(toolbar.getContext());
            toolbar.setNavigationIcon(homeDrawable);
            // In up mode a tap goes through onBackPressed (so isBackPressed is set for both the
            // hardware key and the icon); otherwise it opens or closes the drawer.
            toolbar.setNavigationOnClickListener(new SharedClickListener(this, 1));
        }


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // If the reflective write fails, the error is only logged and the toolbar keeps its own
        // collapse icon; the rest of the setup has already happened.
        try {
            // the toolbar keeps its collapse icon in a private field
            Field collapseIconField = toolbar.getClass().getDeclaredField("mCollapseIcon");
            collapseIconField.setAccessible(true);
            collapseIconField.set(toolbar, collapseDrawable);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onSetContentView();
    }

    /**
     * On a mode change, animates between hamburger (progress 0) and arrow (progress 1) over 400
     * ms. If already in up mode and asked for up again, it plays a 600 ms flip instead, with
     * progress going 1 to 0 and back to 1. Asking for non-up while not in up mode does nothing but
     * forget a back press, as a mode change does.
     */
    public final void setHomeAsUp(boolean homeAsUp) {
        if (isHomeAsUp != homeAsUp) {
            homeDrawable.setVerticalMirror(false);
            isHomeAsUp = homeAsUp;
            isBackPressed = false;

            ValueAnimator anim;
            if (homeAsUp) {
                anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            } else {
                anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            }

            anim.addUpdateListener(valueAnimator -> {
                float slideOffset = (float) valueAnimator.getAnimatedValue();
                homeDrawable.setProgress(slideOffset);
                // The collapse icon follows the same progress so both icons stay in step.
                collapseDrawable.setProgress(slideOffset);
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(400);
            anim.start();
        } else if (homeAsUp){

            // The starting mirror direction depends on whether this change came from a back press.
            homeDrawable.setVerticalMirror(!isBackPressed);

            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, -1.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                boolean part1 = true;

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (float) valueAnimator.getAnimatedValue();
                    // The negative half is folded back, so -0.3 becomes 0.3 and progress climbs
                    // back to 1 after crossing zero.
                    if (slideOffset < 0) {
                        slideOffset = - slideOffset;
                        // The mirror flips only once, on the first negative frame, and
                        // isBackPressed is reset for the next call.
                        if (part1) {
                            homeDrawable.setVerticalMirror(isBackPressed);
                            isBackPressed = false;
                            part1 = false;
                        }
                    }
                    homeDrawable.setProgress(slideOffset);
                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(600);
            anim.start();
        } else {
            isBackPressed = false;
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onSetContentView();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onSetContentView();
    }

    public final Fragment getCurrentFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.contentMain);
    }
}
