package com.sonyericsson.twitter;

import java.util.TimerTask;

/**
 * SendDataTask asks the APIHandler to send its pending data when the timer fires.
 */
class SendDataTask extends TimerTask {
    private final APIHandler apiHandler;

    SendDataTask(APIHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread, so sendData executes off the scheduling thread.
        apiHandler.sendData();
    }
}
