/*
 * Shows a short text notice tied to a view. It climbs the view's parents to the nearest
 * CoordinatorLayout or, failing that, to the topmost ViewGroup ancestor, and looks there for the
 * view with id messagesView. If it finds one, it adds a small styled TextView stacked above the
 * previous notice and schedules its removal; otherwise it falls back to a Toast. Callers build a
 * Message with either a string resource id or text, may set bgColor, then call show().
 */
package ru.jalvitia.konvent.model;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.TransitionManager;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.view.MessagesView;
import ru.jalvitia.konvent.view.MessagesViewRunnable;

public final class Message {

    public Message(View anyView, int messageId) {
        this.anyView = anyView;
        this.messageId = messageId;
    }

    public Message(View anyView, CharSequence message) {
        this.anyView = anyView;
        this.message = message;
    }

    public final View anyView;
    /**
     * Zero means no resource id, so show() uses message instead.
     */
    public int messageId = 0;
    public CharSequence message = null;
    /**
     * ARGB value for setBackgroundColor: alpha 0x80 gives a half-transparent grey.
     */
    public int bgColor = 0x80808080;

    /**
     * A non-zero messageId takes precedence over message in both branches. The text goes into the
     * MessagesView of the view's window; without one (a dialog's view) it shows as a Toast.
     */
    public void show() {
        if (anyView != null) {
            View viewRoot = anyView;
            CoordinatorLayout coordinatorLayout = null;
            // The view itself is never tested, because the loop moves to the parent before
            // checking; it stops at the first CoordinatorLayout ancestor.
            while (viewRoot != null && viewRoot.getParent() instanceof ViewGroup) {
                viewRoot = (View) viewRoot.getParent();
                if (viewRoot instanceof CoordinatorLayout) {
                    coordinatorLayout = (CoordinatorLayout) viewRoot;
                    break;
                }
            }
            MessagesView messagesView = null;

            if (coordinatorLayout != null) {
                messagesView = coordinatorLayout.findViewById(R.id.messagesView);
            } else {
                // With no CoordinatorLayout above, the search covers the whole tree under the
                // topmost ViewGroup ancestor; the loop ends when a parent is not a ViewGroup.
                viewRoot = anyView;
                if (viewRoot != null) {
                    while ((viewRoot.getParent() instanceof ViewGroup)) {
                        viewRoot = (View) viewRoot.getParent();
                    }
                    // If anyView has no ViewGroup parent, viewRoot stays anyView and is searched
                    // only when it is itself a ViewGroup.
                    if (viewRoot instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) viewRoot;
                        messagesView = vg.findViewById(R.id.messagesView);
                    }
                }
            }

            if (messagesView != null) {
                TextView noti = new TextView(anyView.getContext());
                if (messageId != 0) {
                    noti.setText(messageId);
                } else {
                    noti.setText(message);
                }

                noti.setBackgroundColor(bgColor);
                noti.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                // 4 dp of padding converted to pixels; for example, density 2.0 gives 8 px.
                int px = (int) (4 * noti.getResources().getDisplayMetrics().density);
                noti.setPadding(px, px, px, px);

                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Id 0 is ConstraintLayout's parent id, so the notice is pinned to the parent's
                // right edge.
                lp.rightToRight = 0;

                int id;

                // stack the new message above the previously added one
                if (messagesView.getChildCount() == 0 || messagesView.topViewId == 0) {
                    // The first notice, or any notice after the id counter is back at 0, sits on
                    // the parent's bottom edge; later ones rest on the newest notice.
                    lp.bottomToBottom = 0;
                } else {
                    lp.bottomToTop = messagesView.topViewId;
                }

                // Ids start at 1000 and count up by one per notice (1000, 1001, 1002…), and
                // topViewId keeps the newest so the next notice can anchor to it.
                if (messagesView.topViewId == 0) {
                    id = 1000;
                } else {
                    id = messagesView.topViewId + 1;
                }

                noti.setId(id);
                messagesView.topViewId = id;

                // Animates the parent's layout change caused by the addView below; a null
                // transition uses the default one.
                if (messagesView.getParent() instanceof ViewGroup) {
                   TransitionManager.beginDelayedTransition((ViewGroup)(messagesView.getParent()), null);
                }
                messagesView.addView(noti, lp);

                // The message is removed by MessagesViewRunnable (kind 0) 1500 ms after it is added.
                messagesView.handler.postDelayed(new MessagesViewRunnable(messagesView, noti, 0), 1500);
                return;
            }

        }
        // Reached when no messagesView was found; a null anyView shows nothing at all.
        if (anyView != null) {
            if (messageId != 0) {
                Toast.makeText(anyView.getContext(), messageId, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(anyView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
