/*
 * Fetches the items for one DLNA id through BrowseDMSProxy.getItems on a background thread and
 * passes the list to the callback on the main thread. Any exception is printed and leaves the
 * result null, so a callback must accept a null list.
 */
package com.lordetro.captune.controller.dlna.proxy;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Async task single instance of the Dlna Files and
 * renders the objects to the caller
 */
class GetDLNAItemOperation extends AsyncTask<Void, Void, List<Object>> {

    private Context context;
    private String id;
    private BrowseDMSProxy.BrowseRequestCallback callback;

    GetDLNAItemOperation(Context context , String id, BrowseDMSProxy.BrowseRequestCallback callback){
        this.context=context;
        this.id=id;
        this.callback=callback;
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        // Stays null when getItems throws.
        List<Object> items = null;
        try {
            items = BrowseDMSProxy.getItems(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<Object> arrayList) {
        // With no callback the fetched list is discarded.
        if(callback!=null){
            callback.onGetItems(arrayList);
        }
    }

}
