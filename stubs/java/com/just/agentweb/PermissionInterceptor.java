/*
 * Stand-in for the AgentWeb library (com.just.agentweb): true takes a permission request away
 * from the agent.
 */
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
