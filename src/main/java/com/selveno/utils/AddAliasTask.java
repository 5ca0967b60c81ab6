/*
 * Registers an alias with the Umeng push agent on a background thread. It writes a log line only
 * when the agent reports success.
 */
package com.selveno.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.umeng.message.PushAgent;

public class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

    PushAgent mPushAgent;
    String alias;
    String aliasType;

    public AddAliasTask(PushAgent mPushAgent, String alias, String aliasType) {
        this.alias = alias;
        this.aliasType = aliasType;
        this.mPushAgent = mPushAgent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            // If the push agent throws, the stack trace is printed and the task keeps its initial
            // false, so onPostExecute logs nothing.
            ret = mPushAgent.addAlias(alias, aliasType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Only a true result logs. A false result gives no output.
        if (Boolean.TRUE.equals(result)) {
            Log.i("", "alias was set successfully.");
        }
    }

}
