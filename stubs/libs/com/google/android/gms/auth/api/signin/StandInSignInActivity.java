package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Google's account picker: a plain screen, built in code, where an e-mail address is
 * typed. OK returns RESULT_OK with the address under {@link #EXTRA_EMAIL}; back cancels. The
 * field is {@code android.R.id.edit} and the button {@code android.R.id.button1}.
 */
public class StandInSignInActivity extends Activity {
    public static final String EXTRA_EMAIL = "standin_sign_in_email";

    EditText editEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView textTitle = new TextView(this);
        textTitle.setText("Sign in with an e-mail address");
        layout.addView(textTitle);

        editEmail = new EditText(this);
        editEmail.setId(android.R.id.edit);
        editEmail.setHint("name@example.com");
        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editEmail.setSingleLine(true);
        layout.addView(editEmail);

        Button btnOk = new Button(this);
        btnOk.setId(android.R.id.button1);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editEmail.getText().toString().trim();
                // Only the address's form is checked, with no password or account lookup, unlike
                // Google sign-in, which signs in to a real Google account; an entry that fails
                // keeps this screen open.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    editEmail.setError("Enter an e-mail address");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
                finish();
            }
        });
        layout.addView(btnOk);

        setContentView(layout);
    }
}
