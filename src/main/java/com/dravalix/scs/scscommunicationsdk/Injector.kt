package com.dravalix.scs.scscommunicationsdk

/**
 * Holds the Dagger components so that they are easily accessible throughout the SDK
 */
object Injector {
    /**
     * Get the [CommunicationComponent]
     */
    var communicationComponent: CommunicationComponent? = null
        /**
         * Only init can assign the component; it stays null until init is called, so callers must
         * handle null before then.
         */
        private set

    /**
     * Initialise the Dagger [CommunicationComponent]
     */
    fun init(commsComponent: CommunicationComponent) {
        // Calling init again replaces the previous component.
        communicationComponent = commsComponent
    }
}
