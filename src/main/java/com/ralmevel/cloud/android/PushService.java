package com.ralmevel.cloud.android;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.datamanager.DataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The push receiver (named in the manifest): hands each message's data to the app's push handlers
 * and each new token to the app, which sends it with the login's subscription.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Data values arrive as text, so an object value (such as the payload) comes as its JSON.
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            String value = entry.getValue();
            data.put(entry.getKey(), value.startsWith("{") ? new Gson().fromJson(value, HashMap.class) : value);
        }
        RalmevelApp.getInstance().handlePush(data);
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("com.ralmevel.cloud.pref", MODE_PRIVATE).edit().putString(DataManager.PREFERENCES_PUSH_ID, token).apply();
        RalmevelApp.getInstance().setPushId(token);
    }
}
