/*
 * Removes an alias from the Umeng push agent on a background thread. No completion step is
 * defined, so the outcome is not reported anywhere.
 */
package com.selveno.utils;

import android.os.AsyncTask;

import com.umeng.message.PushAgent;

public class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {

    PushAgent mPushAgent;
    String alias;
    String aliasType;

    public RemoveAliasTask(PushAgent mPushAgent, String alias, String aliasType) {
        this.alias = alias;
        this.aliasType = aliasType;
        this.mPushAgent = mPushAgent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            // If the call throws, the stack trace is printed and the result stays false.
            ret = mPushAgent.removeAlias(this.alias, this.aliasType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
