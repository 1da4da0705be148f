// Stand-in for AgentWeb's com.just.agentweb.DefaultWebClient: only its OpenOtherPageWays setting.
package com.just.agentweb;

public class DefaultWebClient {
    /**
     * Only DISALLOW exists here, whereas AgentWeb also offers ASK.
     */
    public enum OpenOtherPageWays { DISALLOW }
}
