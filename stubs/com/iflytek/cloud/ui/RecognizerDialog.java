/*
 * Stand-in for the cloud speech SDK's recognizer dialog. No recognizer can be had here, so the
 * dialog asks for what was said as typed text: OK hands it to the listener in the SDK's JSON form
 * ({"ws":[{"cw":[{"w":...}]}]}); nothing typed is SpeechError 10118 (nothing said).
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {

    private final Context context;

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
    }

    public void setParameter(String key, String value) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText said = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("请说话")
                .setView(said)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = said.getText().toString();
                        if (text.isEmpty()) {
                            listener.onError(new SpeechError(10118));
                            return;
                        }
                        try {
                            JSONObject word = new JSONObject().put("w", text);
                            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
                            String json = new JSONObject().put("ws", new JSONArray().put(ws)).toString();
                            listener.onResult(new RecognizerResult(json), true);
                        } catch (JSONException e) {
                            listener.onError(new SpeechError(20001));
                        }
                    }
                })
                .show();
    }
}
