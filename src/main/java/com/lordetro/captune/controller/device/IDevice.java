/*
 * Joins the sound controls and the link operations so one object serves both.
 */
package com.lordetro.captune.controller.device;

public interface IDevice extends IAweSound, IRemoteDevice  {
}
