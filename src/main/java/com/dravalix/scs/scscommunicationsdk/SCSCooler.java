/*
 * Controls one cooler: connect, disconnect, read signal strength, set a utilities helper, and run
 * requests, which may throw SCSException.
 */
package com.dravalix.scs.scscommunicationsdk;

import com.torneren.thirdpartysdk.wellington.WellingtonUtils;

public interface SCSCooler {
    void connect();

    int getRssi();

    void setWellingtonUtils(WellingtonUtils wellingtonUtils);

    void disconnect();

    void executeCommand(RequestImpl request) throws SCSException;
}
