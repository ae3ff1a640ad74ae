package com.dravalix.scs.scscommunicationsdk

/*
 * The steps of a store hours write after StoreHoursIdleState (the request's requestState): write
 * the next queued register, take the cooler's answer, and end when the queue is empty.
 */

object StoreHoursWriteState : BleState()

/**
 * This step takes the cooler's answer to the register just written.
 */
object StoreHoursStepTwo : BleState()

object StoreHoursDone : BleState()
