package com.lordetro.captune.controller.audioplayer;

import java.util.Observable;

/**
 * Observable to notify all the listeners which observes the FFT data with 'fft_data_changed' key.
 * @see Observable
 */
public class FFTDataObserver extends Observable {

    private static FFTDataObserver sInstance;

    /**
     * Null until setFFTData is first called.
     */
    private float[] fftData;

    /**
     *  Get the singleton instance
     */
    public static FFTDataObserver getInstance(){
        if(sInstance == null){
            sInstance = new FFTDataObserver();
        }
        return sInstance;
    }

    /**
     * Send notification to all the registered observers with the given key
     *
     * @param key Key to receive one type of notification
     */
    private void triggerObservers(String key){
        // Observable.notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(key);
    }

    /**
     *  Get the FFT data
     */
    public float[] getFFTData(){
        return fftData;
    }

    /**
     *  Set the FFT data. Notify all the observers with key 'fft_data_changed'
     */
    void setFFTData(float[] fftData){
        // The array is kept by reference, so observers read the same instance through getFFTData.
        this.fftData = fftData;

        triggerObservers("fft_data_changed");
    }
}
