/*
 * Base for simple dialog-styled activities: onCreate inflates the shared dialog layout, exposes
 * its message view and routes clicks on the positive button to the subclass's
 * onPositiveButtonClick.
 */
package ru.jalvitia.konvent.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.jalvitia.konvent.R;

public abstract class DialogActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView messageView;

    /**
     * Subclasses must call this before touching messageView, which is null until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        messageView = findViewById(R.id.message);

        findViewById(R.id.positiveButton).setOnClickListener(this);
    }

    public abstract void onPositiveButtonClick();

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.positiveButton) {
            onPositiveButtonClick();
        }
    }
}
