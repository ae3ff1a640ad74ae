/*
 * Stand-in for the feedback screen of the Bugfender remote-logging service's SDK (the service
 * can't be had here; see Bugfender.java): the texts the app passes, a subject and a message field
 * and the send button. Send logs the feedback to logcat, as the stand-in does with every log, and
 * answers RESULT_OK; leaving without sending answers RESULT_CANCELED.
 */
package com.bugfender.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserFeedbackActivity extends Activity {
    private static final String TAG = "Bugfender";
    public EditText subject;
    public EditText message;
    public Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(22);
        TextView hint = new TextView(this);
        hint.setText(getIntent().getStringExtra("hint"));
        subject = new EditText(this);
        subject.setHint(getIntent().getStringExtra("subjectHint"));
        message = new EditText(this);
        message.setHint(getIntent().getStringExtra("messageHint"));
        send = new Button(this);
        send.setText(getIntent().getStringExtra("sendText"));
        send.setOnClickListener(v -> {
            Log.i(TAG, "User feedback: " + subject.getText() + ": " + message.getText());
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(title);
        layout.addView(hint);
        layout.addView(subject);
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }
}
