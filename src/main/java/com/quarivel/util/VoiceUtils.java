/*
 * Wraps the iFlytek speech SDK to speak a message aloud and to fill an EditText by voice.
 * textToVoice builds a new synthesizer on each call, sets voice, speed, volume and the cloud
 * engine, then starts speaking. voiceToText opens a recognizer dialog whose results are joined by
 * parseIatResult and appended to the field; recognizer errors become toasts.
 */
package com.quarivel.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceUtils {
    /**
     * 文字转语音
     * @param context
     * @param msg
     */
    public static void textToVoice(Context context,String msg){

        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);
        mTts.setParameter("voice_name","xiaoyan");// 设置发音人
        mTts.setParameter("speed", "50");// 设置语速
        mTts.setParameter("volume", "80");// 设置音量
        mTts.setParameter("engine_type", "cloud"); //设置云端
        // 设置合成音频保存路径
        mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
        // 开始合成并播放
        mTts.startSpeaking(msg, null);
    }



    /**
     * 语言转文字
     * @param context
     * @param editText 语音识别完成之后，把转写内容添加到对应filed组件里面
     */
    public static void voiceToText(final Context context,final  EditText editText){
        // 创建带界面的识别对话框

        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        RecognizerDialog mDialog = new RecognizerDialog(context, null);
        mDialog.setParameter("language", "zh_cn");
        mDialog.setParameter("accent", "mandarin");//设置语言区域
        mDialog.setListener(new RecognizerDialogListener() {

            public void onResult(RecognizerResult results, boolean isLast) {
                String result = printResult(results);

                // The pattern also accepts the empty string, which appends nothing; text with
                // spaces, punctuation or Chinese characters is dropped, so "AB12" is appended but
                // "AB 12" is not.
                if (result.matches("[0-9a-zA-Z]{0,}")) { //数字或者字母
                    editText.append(result);
                }

            }

            public void onError(SpeechError error) {
                int errorCode = error.getErrorCode();
                // Three listed codes each get their own toast; any other code gets a generic one.
                switch (errorCode) {
                    case 20001:
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                        break;
                    case 10118:
                        Toast.makeText(context, "您好像没有说话", Toast.LENGTH_SHORT).show();
                        break;
                    case 20016:
                        Toast.makeText(context, "请允许程序获取录音权限", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        mDialog.show();
    }

    private static String printResult(RecognizerResult results) {
        return VoiceUtils.parseIatResult(results.getResultString());
    }

    /**
     * Takes w from the first cw item of each ws entry, so
     * {"ws":[{"cw":[{"w":"A"}]},{"cw":[{"w":"1"}]}]} returns "A1".
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
