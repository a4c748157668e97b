// Stand-in for Linphone's org.linphone.core.Call (the VoIP SDK is not served for the JVM): only the call states the app names.
package org.linphone.core;

public interface Call {
    enum State {
        Idle,
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        Connected,
        StreamsRunning,
        Paused,
        End,
        Released,
        Error
    }
}
