package com.lordetro.captune.controller.dlna.proxy;

import android.content.Context;
import android.os.AsyncTask;

/**
 * This class launches the async task
 * and renders the operations to
 * the call back function.
 */
class SyncronizedGetDLANFiles {

    void readFiles(Context context, String id, BrowseDMSProxy.BrowseRequestCallback mCallBack){
        // The thread pool lets several browses run at once instead of queuing serially, so results
        // may arrive in any order.
        new GetDLNAItemOperation(context,id,mCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
