/*
 * Lazily created singleton Observable that holds an int track progress; each setTrackProgress call
 * stores the value and notifies observers with "track_progress_changed".
 */
package com.lordetro.captune.view.device;

import java.util.Observable;

public class TrackProgressObserver extends Observable {

  private static TrackProgressObserver sInstance= null;

  public static TrackProgressObserver getInstance() {
    if(sInstance == null) {
      sInstance= new TrackProgressObserver();
    }
    return sInstance;
  }

  public void triggerObservers(String message) {
    // setChanged is required because Observable.notifyObservers does nothing while the changed
    // flag is clear.
    setChanged();
    notifyObservers(message);
  }

  private int trackProgress;
  /**
   * @return the trackProgress
   */
  public int getTrackProgress() {
    return trackProgress;
  }

  /**
   * @param trackProgress the trackProgress to set
   */
  public void setTrackProgress(int trackProgress) {
    this.trackProgress= trackProgress;
    triggerObservers("track_progress_changed");
  }
}
