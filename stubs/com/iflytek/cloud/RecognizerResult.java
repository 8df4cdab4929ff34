/* Stand-in for the cloud speech SDK's recognition result: its JSON text ({"ws":[{"cw":[{"w":...}]}]}). */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
