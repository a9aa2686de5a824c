/*
 * A plain mutable holder filled by AppGateClient.getAppAgentList, with public fields and no
 * checks.
 */
package app.gate;

/** One app-gate agent: the remote host:port and the local listen port (index, from 30000). */
public class AppGateAgent {
    public String host;
    public int port;
    public int index;
}
