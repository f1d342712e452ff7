/*
 * Thread that locks the shared SyncronizedGetDLANFiles object and asks it to read the items for
 * one id and report them to the callback.
 */
package com.lordetro.captune.controller.dlna.proxy;

import android.content.Context;

/**
 * Thread Class which executed by
 * entering in the synchronized block
 *
 */
class GetDirectoryItemThread extends  Thread{

    private Context mContext;
    private String mId;
    private  BrowseDMSProxy.BrowseRequestCallback mCallback;
    private final SyncronizedGetDLANFiles mDlnaFilesObj;

    GetDirectoryItemThread(Context context , String id, final BrowseDMSProxy.BrowseRequestCallback callback, final SyncronizedGetDLANFiles obj){
        mContext=context;
        mId=id;
        mCallback=callback;
        mDlnaFilesObj=obj;
    }

    @Override
    public void run() {
        // The lock covers only starting the read: readFiles queues an AsyncTask on the thread pool
        // and returns, so fetches are not held one at a time.
        synchronized (mDlnaFilesObj){
            mDlnaFilesObj.readFiles(mContext,mId,mCallback);
        }
    }
}
