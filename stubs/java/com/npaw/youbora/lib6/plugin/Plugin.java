// Stand-in for com.npaw.youbora.lib6.plugin.Plugin of the NPAW Youbora analytics library (not
// served by any registry). A plain stand-in: it keeps its options, activity and player adapter and
// reports nothing. Given the application context it opens the library's offline event store
// (AppDatabaseSingleton), which EventDAOImpl reads and writes.
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.jwplayer.JWPlayerAdapter;
import com.npaw.youbora.lib6.persistence.AppDatabaseSingleton;

public class Plugin {
    private final Options options;
    private Activity activity;
    private JWPlayerAdapter adapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setApplicationContext(Context context) {
        AppDatabaseSingleton.init(context);
    }

    public void setAdapter(JWPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public Options getOptions() {
        return options;
    }

    public JWPlayerAdapter getAdapter() {
        return adapter;
    }
}
